/*
 * Checks the app's bundled license. checkLicense reads the asset License/ozlicense.xml and has
 * LicenseParser pick out the product's section. It then has LicenseVerifier check the certificate
 * chain and the KEY1/KEY2 signatures, and only after that runs checkProduct on version,
 * application id and expiry. Results are the int constants declared at the top. checkProduct also
 * stores the section's USE-EFORM, USE-DIALOGUEFLOW and expiry values in static fields, which the
 * static getters return, so those reflect the latest section that got past the app-id check.
 */
package oz.system2;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateException;

public class LicenseChecker {
	public static int RESULT_OK = 1;
	public static int RESULT_NOT_FOUND = 2;
	public static int RESULT_EXPIRED = 0;
	public static int RESULT_UNVERIFIED = 3;
	public static int RESULT_TAMPERED = 4;
	public static int RESULT_VERSION_MISMATCH = 5;
	public static int RESULT_BAD_SIGNATURE = 6;
	public static int RESULT_APP_MISMATCH = 7;
	public static int RESULT_RESERVED = 8;
	public static int RESULT_READ_ERROR = 9;

	public static boolean LICENSED_FLAG = false;
	public static int LAST_RESULT = 0;

	public static String LICENSE_BASE_NAME = "ozlicense";

	private static String expireDate;
	/**
	 * Hold the string FALSE until a checkProduct call passes the app-id check and copies the
	 * section's values.
	 */
	private static String useEform = "FALSE";
	private static String useDialogFlow = "FALSE";

	/**
	 * Set from the context at the start of checkLicense; checkProduct compares APP-ID entries
	 * against it, so it must be set before that call.
	 */
	public String packageName;

	/**
	 * checks product, version, application id and expiry date of the section
	 */
	private int checkProduct(LicenseSection ls, String product, String version) {
		LicenseSection system2 = LicenseSection.createDefault(product, version);
		StringBuffer reason = new StringBuffer();
		if (!ls.getName().startsWith(product))
			return RESULT_NOT_FOUND;
		// A differing version still passes when the parts before the first dot match and the parts
		// from two characters after the dot match; e.g. section "8.1" against "8.0" gives "8" and
		// "8" with empty tails and passes, while "7.0" fails, and a missing attribute reads as ""
		// and fails.
		if (!version.equals(ls.getAttribute("PRODUCT-VERSION"))) {
			String x01 = ls.getAttribute("PRODUCT-VERSION");
			int index1 = x01.indexOf(".");
			int index2 = version.indexOf(".");
			if ((index1 > 0) && (index2 > 0)) {
				String xmx = x01.substring(0, index1);
				String ymx = version.substring(0, index2);
				String xmy = x01.substring(index1 + 2);
				String ymy = version.substring(index2 + 2);
				if ((!xmx.equals(ymx) || !xmy.equals(ymy)))
					return RESULT_VERSION_MISMATCH;
			} else {
				return RESULT_VERSION_MISMATCH;
			}
		}

		boolean match = false;
		String app_id = ls.getAttribute("APP-ID");
		// The literal "any" accepts every package; otherwise APP-ID is a comma-separated list
		// matched case-insensitively, with empty entries skipped.
		if (app_id.equals("any")) {
			match = true;
		} else {
			String[] apps = app_id.split(",");
			for (int i = 0; i < apps.length; i++) {
				if (apps[i] != null && !apps[i].isEmpty()) {
					if (packageName.equalsIgnoreCase(apps[i])) {
						match = true;
						break;
					}
				}
			}
		}

		if (!match)
			return RESULT_APP_MISMATCH;

		useEform = ls.getAttribute("USE-EFORM");
		useDialogFlow = ls.getAttribute("USE-DIALOGUEFLOW");

		String date1 = ls.getAttribute("EXPIRE-DATE");
		// Dates are compared as strings against today's yyyy-MM-dd from createDefault, so a
		// section date sorting before it is expired; the exact value Unlimited skips the check.
		if (!date1.equals("Unlimited")) {
			String date2 = system2.getAttribute("EXPIRE-DATE");
			if (date1.compareTo(date2) < 0) {
				return RESULT_EXPIRED;
			}
		}

		expireDate = date1;

		return RESULT_OK;
	}

	public static String getUseEform() {
		return useEform;
	}

	public static String getUseDialogFlow() {
		return useDialogFlow;
	}

	/**
	 * check license XML file
	 */
	public int checkLicense(Context context, String product, String version)
			throws InvalidKeyException, NoSuchAlgorithmException,
			NoSuchProviderException, SignatureException, CertificateException {
		if (context == null) {
			throw new RuntimeException("Context is null");
		}
		int result = RESULT_OK;

		packageName = context.getPackageName();

		InputStream is = null;
		LicenseParser parser = new LicenseParser();
		LicenseSection ls = null;
		try {
			is = context.getResources().getAssets()
					.open("License/ozlicense.xml");
			ls = parser.parse2(is, product, version);
		} catch (IOException e) {
			e.printStackTrace();
			// Only opening the asset can land here; parse2 catches its own failures and returns
			// null, which ends as RESULT_NOT_FOUND.
			return RESULT_READ_ERROR;
		} catch (Exception e) {
			e.printStackTrace();
			return RESULT_READ_ERROR;
		}

		if (ls == null)
			return RESULT_NOT_FOUND;

		String keys = ls.getAttribute("KEY1");
		String keys2 = ls.getAttribute("KEY2");

		// The security exceptions verifyLicense throws propagate to the caller, and a false result
		// stops before checkProduct, so a bad signature stores none of the section's flags.
		if (!LicenseVerifier.verifyLicense(product, ls.getAttributes(), keys,
				keys2))
			result = RESULT_BAD_SIGNATURE;

		if (result == RESULT_OK)
			result = checkProduct(ls, product, version);

		return result;
	}
}
