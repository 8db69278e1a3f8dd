package jp.ralnovio.adf.security.cryptography;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import jp.ralnovio.adf.util.StringUtil;

public class MD5 {

	/**
	 * Returns 32 characters of MD5 hash string for input string
	 * 
	 * @param inputText
	 *            String to be MD5 hashed
	 * @return Return an empty string if inputText is null or empty, otherwise return 32
	 *         characters of MD5 hash string
	 */
	public static String getMd5Hash(String inputText)
			throws NoSuchAlgorithmException {

		final StringBuffer digestText = new StringBuffer();

		if (!StringUtil.isNullOrEmpty(inputText)) {
			MessageDigest messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			// getBytes uses the platform default charset, so non-ASCII text can hash differently
			// on other platforms.
			byte[] digest = messageDigest.digest(inputText.getBytes());

			if (digest != null && digest.length > 0) {
				for (byte b : digest) {
					// Adding 0x100 forces three hex digits, and substring(1, 3) keeps the low two,
					// so byte 0x0A becomes "0a" with its zero kept.
					digestText.append(Integer
							.toHexString(0x0100 + (b & 0x00FF)).substring(1, 3));
				}
			}
		}

		return digestText.toString();
	}

	/**
	 * Verify MD5 hash with given text
	 * 
	 * @param inputText
	 *            Input text
	 * @param verifyHash
	 *            32 characters
	 * @return Return true if the MD5 hash of the input text matches verifyHash,
	 *         ignoring case
	 */
	public static boolean verifyMd5Hash(String inputText,
			String verifyHash) throws NoSuchAlgorithmException {

		return verifyMd5Hash(inputText, verifyHash, true);
	}

	/**
	 * Verify MD5 hash with given text
	 * 
	 * @param inputText
	 *            Input text
	 * @param verifyHash
	 *            32 characters
	 * @param treatUpperAndLowerCaseEqually
	 *            If true then no difference between UPPER and lower characters
	 * @return Return true if the MD5 hash of the input text matches verifyHash
	 */
	public static boolean verifyMd5Hash(String inputText,
			String verifyHash, boolean treatUpperAndLowerCaseEqually)
			throws NoSuchAlgorithmException {

		boolean isEqual = false;

		String Md5HashResult = "";

		// Null or empty input leaves the hash as "", so it matches only an empty verifyHash; a
		// null verifyHash never matches.
		if (!StringUtil.isNullOrEmpty(inputText)) {
			Md5HashResult = getMd5Hash(inputText);
		}

		if (treatUpperAndLowerCaseEqually) {
			isEqual = Md5HashResult.equalsIgnoreCase(verifyHash);

		} else {
			isEqual = Md5HashResult.equals(verifyHash);
		}

		return isEqual;
	}

    public static String getMD5Hash(File file) throws IOException {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new RuntimeException(e);
        }
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            byte[] buffer = new byte[4096];
            int read = 0;
            while ((read = is.read(buffer, 0, buffer.length)) >= 0) digest.update(buffer, 0, read);
        } catch (IOException e) {
            throw e;
        } finally {
            try {
                if (is != null) is.close();
            } catch (IOException e) {}
        }
        byte[] d = digest.digest();
        final StringBuffer digestText = new StringBuffer();
        if (d != null && d.length > 0) {
            for (byte b : d) digestText.append(Integer.toHexString(0x0100 + (b & 0x00FF)).substring(1, 3));
        }
        return digestText.toString();
    }
}
