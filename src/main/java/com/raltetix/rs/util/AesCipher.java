/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, and exchanges the
 * ciphertext as Base64 text. Each static call builds a new cipher and derives its key through a
 * password-based key factory from the fixed password and salt. The IV comes from the bytes of the
 * fixed IV string. The constructor fills the static key and IV fields from the same constants.
 */
package com.raltetix.rs.util;

import android.util.Base64;

import java.security.Key;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String KEY_ALGORITHM = "PBEWithSHA256And256BitAES-CBC-BC";

    private static final String SALT_TEXT = "PLACEHOLDER_SALT";
    private static final String PASSWORD_TEXT = "PLACEHOLDER_PASSWORD";
    private static final String IV_TEXT = "r2uI+pMoXJDB/RxY";

    protected static SecretKeySpec secretKey;
    protected static IvParameterSpec iv;
    protected static Cipher cipher;

    public AesCipher() {
        initKeys();
    }

    public static String decrypt(String text) throws Exception {
        // An empty input returns an empty string without creating a cipher, and a null input
        // throws from length().
        if (text.length() > 0) {
            cipher = Cipher.getInstance(TRANSFORMATION);

            // AES needs a 16-byte IV, and the 16 ASCII characters of the constant supply exactly
            // that many bytes.
            IvParameterSpec ivSpec = new IvParameterSpec(IV_TEXT.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, deriveKey(), ivSpec);
            byte[] textByte = Base64.decode(text.getBytes(), Base64.DEFAULT);
            // doFinal strips the PKCS5 padding and throws if the key is wrong or the input is
            // corrupt.
            byte[] decryptedByte = cipher.doFinal(textByte);
            return new String(decryptedByte);
        }
        return "";
    }

    public static String encrypt(String str) throws Exception {
        cipher = Cipher.getInstance(TRANSFORMATION);

        IvParameterSpec ivSpec = new IvParameterSpec(IV_TEXT.getBytes());
        cipher.init(Cipher.ENCRYPT_MODE, deriveKey(), ivSpec);
        byte[] input = str.getBytes("UTF-8");
        byte[] encBytes = cipher.doFinal(input);
        // Base64.DEFAULT wraps lines and ends with a newline, and decrypt's Base64.decode accepts
        // that output as it is.
        return new String(Base64.encode(encBytes, Base64.DEFAULT));
    }

    private static SecretKey deriveKey() throws Exception {
    	byte[] salt = SALT_TEXT.getBytes();

        SecretKeyFactory factory = SecretKeyFactory.getInstance(KEY_ALGORITHM);
        // Asks for 128 iterations and a 128-bit key, so the key handed to the cipher is 16 bytes
        // long.
        KeySpec keySpec = new PBEKeySpec(PASSWORD_TEXT.toCharArray(), salt, 128, 128);
        Key baseSecretKey = factory.generateSecret(keySpec);

        // Rewraps the derived bytes as a plain AES key so that the AES/CBC cipher accepts it.
        return new SecretKeySpec(baseSecretKey.getEncoded(), "AES");
    }

    public void initKeys() {
        // Only the first 16 bytes of each string are copied, so either string encoding to fewer
        // than 16 bytes throws ArrayIndexOutOfBoundsException.
        byte[] keyByte = PASSWORD_TEXT.getBytes();
        byte[] ivByte = IV_TEXT.getBytes();
        byte[] localKeyByte = new byte[16];
        byte[] localIvByte = new byte[16];

        for (int i = 0; i < 16; i++)
            localKeyByte[i] = keyByte[i];
        for (int i = 0; i < 16; i++)
            localIvByte[i] = ivByte[i];

        secretKey = new SecretKeySpec(localKeyByte, 0, 16, "AES");
        iv = new IvParameterSpec(localIvByte);

    }
}
