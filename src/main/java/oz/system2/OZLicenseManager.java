/*
 * Runs LicenseChecker for a fixed product name and version. It turns the section's USE-EFORM and
 * USE-DIALOGUEFLOW strings into booleans by matching them against "true" ignoring case.
 */
package oz.system2;

import android.content.Context;

public class OZLicenseManager {

	private static boolean _licenseOK = false;
	private static boolean _useEform = false;
	private static boolean _useDialogFlow = false;

	/**
	 * check license
	 */
	public int checkLicense(Context context) {
		// An exception from checkLicense leaves the result at RESULT_NOT_FOUND.
		int result = LicenseChecker.RESULT_NOT_FOUND;
		try {
			LicenseChecker checker = new LicenseChecker();
			String prod = "OZ-VIEWER-ANDROID";
			String ver = "8.0";	
			
			result = checker.checkLicense(context, prod, ver);
			// The flags are read whatever the result, so they hold whatever LicenseChecker last
			// stored in its static fields.
			_useEform = LicenseChecker.getUseEform().equalsIgnoreCase("true");
			_useDialogFlow = LicenseChecker.getUseDialogFlow().equalsIgnoreCase("true");						
			
		} catch (Exception e) {
			e.printStackTrace();
		}		

		return result;
	}
	
	public boolean getUseDialogFlow() {
		return _useDialogFlow;
	}

	public boolean getUseEform() {
		return _useEform;
	}

	public boolean isLicenseOK() {
		return _licenseOK;
	}
}
