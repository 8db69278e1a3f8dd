/*
 * Derives a 128-bit AES key from a keyword and encrypts UTF-8 text with it in CBC or ECB mode,
 * both with PKCS5 padding. generateKey must run first to produce the Key that both encrypt methods
 * take. The same keyword always gives the same key, since the key is just the MD5 digest of the
 * keyword bytes. CBC uses a fixed IV, so equal text and key give equal output. Only raw ciphertext
 * bytes are returned, with no IV or text encoding added.
 */
package jp.ralnovio.adf.security.cryptography;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES暗号化ユーティリティ。
 * 鍵はキーワード(UTF-8)のMD5ダイジェスト(128bit)、CBCモードのIVは0で埋めた16byte。
 */
public class AES {
	private static final String Algorithm = "AES";
	private static final String CBC = "AES/CBC/PKCS5Padding";
	private static final String ECB = "AES/ECB/PKCS5Padding";
	private static final String Charset = "UTF-8";

	/**
	 * キーワードからAES鍵を生成する。
	 */
	public static Key generateKey(String keyword) throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		// MD5 gives 16 bytes, which SecretKeySpec accepts as an AES-128 key.
		return new SecretKeySpec(md.digest(getBytes(keyword)), Algorithm);
	}

	/**
	 * CBCモードで暗号化する。
	 */
	public static byte[] encrypt(String text, Key key) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
		Cipher cipher = Cipher.getInstance(CBC);
		try {
			cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(new byte[16]));
		} catch (InvalidAlgorithmParameterException e) {
			// An IV rejection is reported as InvalidKeyException, so callers need not catch
			// InvalidAlgorithmParameterException.
			throw new InvalidKeyException(e);
		}
		// Padding rounds output up to the next multiple of 16 bytes: 5 bytes of text give 16, and
		// exactly 16 give 32.
		return cipher.doFinal(getBytes(text));
	}

	/**
	 * ECBモードで暗号化する。
	 */
	public static byte[] encryptECB(String text, Key key) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException, IllegalBlockSizeException, BadPaddingException {
		Cipher cipher = Cipher.getInstance(ECB);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return cipher.doFinal(getBytes(text));
	}

	private static byte[] getBytes(String text) {
		try {
			return text.getBytes(Charset);
		} catch (UnsupportedEncodingException e) {
			// Java requires UTF-8 support, so this platform-charset fallback only satisfies the
			// checked exception.
			return text.getBytes();
		}
	}
}
