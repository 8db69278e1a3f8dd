/*
 * Provides static helpers for checking login input and for deriving credentials and content keys.
 * The validators accept only what StringUtil.isHankaku allows, plus '-' and '_'. The combined
 * validators run every check and throw one IllegalArgumentException carrying all failure messages.
 * Zip passwords are the upper-cased MD5 hash of idm joined to a content id or URI. The encryption
 * helpers wrap the library AES routines and turn checked crypto exceptions into
 * ABVRuntimeException, while getEncriptPassword picks salted MD5 or AES according to a cached
 * service option.
 */
package jp.ralnovio.abook.abv.bl.common.util;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import jp.ralnovio.abook.abv.bl.common.exception.ABVRuntimeException;
import jp.ralnovio.abook.abv.bl.data.ABVDataCache;
import jp.ralnovio.adf.security.cryptography.AES;
import jp.ralnovio.adf.security.cryptography.MD5;
import jp.ralnovio.adf.util.StringUtil;

import org.apache.commons.codec.binary.Base64;

public class SecurityUtil {

    /**
     * Symbols that all three validators pass to isHankaku as allowed in addition to the characters
     * it already accepts.
     */
    private static final String[] RegexAllowSymbols = new String[] { "-", "_" };

    public static void validateLoginId(String loginId)
            throws IllegalArgumentException {
        if (!StringUtil.isHankaku(loginId, true, true, RegexAllowSymbols)) {
            throw new IllegalArgumentException(
                    "argument loginId must be hankaku, '_' or '-'. ");
        }
    }

    public static void validatePassword(String password)
            throws IllegalArgumentException {
        if (!StringUtil.isHankaku(password, true, true, RegexAllowSymbols)) {
            throw new IllegalArgumentException(
                    "argument password must be hankaku, '_' or '-'. ");
        }
    }

    @Deprecated
    public static void validateUdid(String udid)
            throws IllegalArgumentException {
        if (!StringUtil.isHankaku(udid, true, true, RegexAllowSymbols)) {
            throw new IllegalArgumentException(
                    "argument udid must be hankaku, '_' or '-'. ");
        }
    }

    @Deprecated
    public static void validateLoginInformation(String loginId,
            String password, String udid) throws IllegalArgumentException {
        // Starts empty, so a non-empty result means at least one check failed. Messages are
        // appended in the order loginId, password, udid, and each one ends with ". ", which
        // separates them.
        String errorMessage = "";

        try {
            validateLoginId(loginId);
        } catch (Exception e) {
            errorMessage += e.getMessage();
        }
        try {
            validatePassword(password);
        } catch (Exception e) {
            errorMessage += e.getMessage();
        }
        try {
            validateUdid(udid);
        } catch (Exception e) {
            errorMessage += e.getMessage();
        }

        if (!StringUtil.isNullOrEmpty(errorMessage)) {
            throw new IllegalArgumentException(errorMessage);
        }
    }

    public static void validateLoginInformation(String loginId, String password)
            throws IllegalArgumentException {
        // Same accumulation as the deprecated overload but without the udid check, so a bad
        // loginId and a bad password both appear in one exception message.
        String errorMessage = "";

        try {
            validateLoginId(loginId);
        } catch (Exception e) {
            errorMessage += e.getMessage();
        }
        try {
            validatePassword(password);
        } catch (Exception e) {
            errorMessage += e.getMessage();
        }

        if (!StringUtil.isNullOrEmpty(errorMessage)) {
            throw new IllegalArgumentException(errorMessage);
        }
    }

    public static String encryptPassword(String password, String key) {

        // A null or empty password or key returns null instead of encrypting, so callers must
        // handle a null result.
        if (StringUtil.isNullOrEmpty(password)
                || StringUtil.isNullOrEmpty(key)) {
            return null;
        }

        try {
            // The ciphertext bytes are turned into a String with the platform default charset.
            return new String(AES.encrypt(password, AES.generateKey(key)));
        } catch (InvalidKeyException e) {
            throw new ABVRuntimeException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new ABVRuntimeException(e);
        } catch (NoSuchPaddingException e) {
            throw new ABVRuntimeException(e);
        } catch (IllegalBlockSizeException e) {
            throw new ABVRuntimeException(e);
        } catch (BadPaddingException e) {
            throw new ABVRuntimeException(e);
        }
    }

    public static String getZipPassword(long contentId, String idm)
            throws NoSuchAlgorithmException {
        // A null or whitespace idm yields null. Otherwise the content id is appended as text, so
        // idm "X" with id 42 hashes the string "X42".
        if (StringUtil.isNullOrWhiteSpace(idm)) {
            return null;
        }
        return MD5.getMd5Hash((idm + StringUtil.toString(contentId))).toUpperCase();
    }

    public static String getZipPassword(String contentUri, String idm)
            throws NoSuchAlgorithmException {
        if (StringUtil.isNullOrWhiteSpace(idm)) {
            return null;
        }
        // Same scheme keyed by URI: the URI is appended directly after idm before hashing.
        return MD5.getMd5Hash((idm + contentUri)).toUpperCase();
    }

    public static byte[] encrypt(String text, String keyword) {
        try {
            // Unlike encryptPassword, this returns raw bytes, does not return early on empty
            // input, and wraps any exception.
            return AES.encrypt(text, AES.generateKey(keyword));
        } catch (Exception e) {
            throw new ABVRuntimeException(e);
        }
    }

    public static String getOutZipPassword(String contentUri, String idm)
            throws NoSuchAlgorithmException {
        if (StringUtil.isNullOrWhiteSpace(idm)) {
            return null;
        }
        // Same hash input as getZipPassword(String, String), except that contentUri first passes
        // through StringUtil.toString.
        return MD5.getMd5Hash((idm + StringUtil.toString(contentUri)))
                .toUpperCase();
    }

    public static byte[] encryptECB(String text, Key key) {
        try {
            return AES.encryptECB(text, key);
        } catch (InvalidKeyException e) {
            throw new ABVRuntimeException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new ABVRuntimeException(e);
        } catch (NoSuchPaddingException e) {
            throw new ABVRuntimeException(e);
        } catch (IllegalBlockSizeException e) {
            throw new ABVRuntimeException(e);
        } catch (BadPaddingException e) {
            throw new ABVRuntimeException(e);
        }
    }

    public static Key generateKey(String keyword) {
        try {
            return AES.generateKey(keyword);
        } catch (NoSuchAlgorithmException e) {
            throw new ABVRuntimeException(e);
        }
    }

    public static String getMd5Hash(String input) {
        try {
            return MD5.getMd5Hash(input);
        } catch (NoSuchAlgorithmException e) {
            throw new ABVRuntimeException(e);
        }
    }

    /**
     * Derives an AES key from ses, encrypts str in ECB mode and Base64-encodes the bytes. When
     * isEncode is true, it also URL-encodes the result as UTF-8, so characters such as '+', '/'
     * and '=' survive in a URL.
     */
    public static String getEncryptString(String ses, String str, boolean isEncode) {
        Key aesKey = SecurityUtil.generateKey(ses);
        byte[] encryptBytes = SecurityUtil.encryptECB(str, aesKey);
        String encodedStr = new String(Base64.encodeBase64(encryptBytes));

        if (isEncode) {
            return StringUtil.urlEncode(encodedStr, "UTF-8");
        } else {
            return encodedStr;
        }

    }

    /**
     * ユーザーパスワードを暗号化する。
     * 
     * @param password
     * @param salt
     * @return
     */
    public static String getEncriptPassword(String password, String salt) {

        // The cached service option picks the scheme. With salting on, the result is the MD5 of
        // the password followed by the hashed salt. Otherwise the password is AES-encrypted with a
        // fixed keyword, and salt is not used.
        if (ABVDataCache.getInstance().serviceOption.isAddUserPasswordSalt()) {

            String hashedSalt = getHashedSalt(salt);

            try {
                return MD5.getMd5Hash(password + hashedSalt);
            } catch (NoSuchAlgorithmException e) {
                throw new ABVRuntimeException(e);
            }

        }
        return SecurityUtil.encryptPassword(password, "ENCRYPT_SALT_PLACEHOLDER");
    }

    /**
     * Hashes salt with SHA-256 using the platform default charset and writes each byte as two hex
     * digits, giving 64 upper-case characters; a digest that starts with byte 0x0a begins "0A". A
     * null salt throws NullPointerException at getBytes.
     */
    private static String getHashedSalt(String salt) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
        md.update(salt.getBytes());
        byte[] mb = md.digest();
        StringBuilder sb = new StringBuilder(64);
        for (byte b : mb) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString().toUpperCase();
    }
}
