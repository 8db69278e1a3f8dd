/*
 * Verifies a license section against a certificate chain. setCertificatePem stores the root, CA
 * and issuer certificates in static fields during parsing. verifyLicense builds a canonical text
 * from the sorted attributes. It checks that the root signs itself and the CA and that the CA
 * signs the issuer. It then checks KEY1 with the issuer key and KEY2 with the CA key, and finally
 * compares two fixed byte values with fields of the root certificate. All three certificates must
 * be set before verifyLicense runs.
 */
package oz.system2;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Vector;

import oz.util.OZBase64;

public class LicenseVerifier {
	static String rootPem;
	static String caPem;
	static String issuerPem;

	/**
	 * Wraps the base64 body in PEM header and footer lines; names other than ROOT, CA and ISSUER
	 * are ignored, and a repeated name replaces the earlier value.
	 */
	public static void setCertificatePem(String name, String value) {
		if ("ROOT".equals(name)) {
			rootPem = "-----BEGIN CERTIFICATE-----" + "\n";
			rootPem = rootPem + value + "\n";
			rootPem = rootPem + "-----END CERTIFICATE-----\n";
		} else if ("CA".equals(name)) {
			caPem = "-----BEGIN CERTIFICATE-----" + "\n";
			caPem = caPem + value + "\n";
			caPem = caPem + "-----END CERTIFICATE-----\n";
		} else if ("ISSUER".equals(name)) {
			issuerPem = "-----BEGIN CERTIFICATE-----" + "\n";
			issuerPem = issuerPem + value + "\n";
			issuerPem = issuerPem + "-----END CERTIFICATE-----\n";
		}
	}

	/**
	 * verifies the certificate chain and both license signatures
	 */
	public static boolean verifyLicense(String product, Vector attributes,
			String key1, String key2) throws InvalidKeyException,
			NoSuchAlgorithmException, NoSuchProviderException,
			SignatureException, CertificateException {
		boolean result = false;
		// Sorting by name in place makes the signed text independent of attribute order in the
		// XML, and leaves the caller's vector sorted.
		Collections.sort(attributes, new LicenseNameComparator());

		StringBuffer buffer = new StringBuffer();
		// The text is OZ-LICENSE/ and the product, then ::NAME=VALUE per attribute except KEY1 and
		// KEY2; e.g. attributes A=1 and B=2 for product P give OZ-LICENSE/P::A=1::B=2.
		buffer.append("OZ-LICENSE/" + product);
		for (int i = 0; i < attributes.size(); i++) {
			LicenseAttribute attribute = (LicenseAttribute) attributes
					.elementAt(i);
			if ((attribute.getName().compareTo("KEY1") == 0)
					|| (attribute.getName().compareTo("KEY2") == 0))
				continue;
			buffer.append("::");
			buffer.append(attribute.getName());
			buffer.append("=");
			buffer.append(attribute.getValue());
		}

		String text = buffer.toString();

		X509Certificate[] certs = loadCertificates();
		X509Certificate c0 = certs[0];
		X509Certificate c1 = certs[1];
		X509Certificate c2 = certs[2];

		// Each verify throws on a mismatch rather than returning false, so a broken chain surfaces
		// as an exception from this method.
		c0.verify(c0.getPublicKey());
		c1.verify(c0.getPublicKey());
		c2.verify(c1.getPublicKey());

		result = verifySignature(c2.getPublicKey(), text, key1);
		if (!result)
			return false;

		// KEY2 covers the first text with KEY1 appended after <<<, chaining the two signatures.
		text = text + "<<<" + key1;
		result = verifySignature(c1.getPublicKey(), text, key2);
		if (!result)
			return false;

		byte[] x666 = OZBase64.decode("uRhNSfdUeaVpbcNdFMcrzWV9BB0=");
		byte[] y666 = c0.getExtensionValue("2.5.29.14");
		// The encoded extension bytes for that identifier, from index 4 to the end, must equal the
		// decoded constant in both length and content.
		result = matchBytesAt(x666, 0, y666, 4);
		if (!result)
			return false;

		byte[] x075 = OZBase64.decode("K6cCSw==");
		byte[] y075 = c0.getSerialNumber().toByteArray();
		// The serial number's two's-complement bytes must equal the decoded constant exactly.
		result = matchBytesAt(x075, 0, y075, 0);

		return result;
	}

	private static boolean verifySignature(PublicKey key, String text,
			String value) {
		// Any exception here is printed and reported as false rather than thrown; verification
		// runs over the UTF-8 bytes of the text.
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			byte[] bytes = text.getBytes("UTF-8");
			sig.update(bytes);
			return sig.verify(OZBase64.decode(value));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	private static boolean matchBytesAt(byte[] pattern, int offset1,
			byte[] text, int offset2) {
		boolean result = false;
		int ret = 0;
		// The lengths past the offsets must be equal; e.g. a 20-byte pattern at offset 0 needs a
		// 24-byte text at offset 4.
		if (pattern.length - offset1 != text.length - offset2)
			return false;

		// ret counts the leading bytes that match
		for (int i = 0; i < pattern.length; i++) {
			if (pattern[i + offset1] != text[i + offset2])
				break;
			ret = i + 1;
		}

		// True only when the matching run covers the whole compared length.
		if (ret == (pattern.length - offset1)) {
			result = true;
		}

		return result;
	}

	/**
	 * loads root, CA and issuer certificates, preferring the AndroidOpenSSL provider
	 */
	private static X509Certificate[] loadCertificates()
			throws CertificateException {
		CertificateFactory cf = null;

		Provider[] providers = Security.getProviders();
		Provider mSbProvider = null;

		// The first provider whose name matches ignoring case is taken; if none is found or it
		// cannot supply X.509, the default factory is used and the choice is logged.
		for (int i = 0; i < providers.length; i++) {
			String name = providers[i].getName();
			if ("AndroidOpenSSL".equalsIgnoreCase(name)) {
				mSbProvider = providers[i];
				break;
			}
		}

		if (mSbProvider != null) {
			try {
				cf = CertificateFactory.getInstance("X.509", mSbProvider);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (cf == null) {
			Log.e("OZViewer",
					"AndroidOpenSSL "
							+ (mSbProvider == null ? "not found"
									: "not support X.509")
							+ ", use default certificate provider");

			cf = CertificateFactory.getInstance("X.509");

			Log.i("OZViewer",
					"Provider == " + cf.getProvider().getName());
		}

		// Index 0 is root, 1 is CA and 2 is issuer, the order verifyLicense relies on for the
		// chain checks.
		X509Certificate[] certs = new X509Certificate[3];
		certs[0] = (X509Certificate) cf
				.generateCertificate(new ByteArrayInputStream(rootPem
						.getBytes()));
		certs[1] = (X509Certificate) cf
				.generateCertificate(new ByteArrayInputStream(caPem
						.getBytes()));
		certs[2] = (X509Certificate) cf
				.generateCertificate(new ByteArrayInputStream(issuerPem
						.getBytes()));

		return certs;
	}
}
