/*
 * Encrypts and decrypts UTF-8 strings. Every call hashes the password again and builds a new
 * Cipher through getCipher, so nothing is kept between calls. The Base64 IV from getIV must be
 * stored together with the cipher text, because decryptText needs the same IV and password that
 * encryptText used.
 */
package com.torberio.encryptionaes256;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 (CBC, PKCS5 padding) for short texts. The 256-bit key is the SHA-256 of the password;
 * IVs and cipher texts travel as Base64 text.
 */
public class EncryptAES256 {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * A fresh random 16-byte IV, as Base64 text.
     */
    public static String getIV() {
        // 16 bytes is the AES block size and the IV length CBC needs. An IV of any other length
        // makes cipher.init throw, so both text methods then return "".
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        return Base64.encodeToString(iv, Base64.NO_WRAP);
    }

    /**
     * Returns the Base64 cipher text, or "" if the text cannot be encrypted.
     */
    public static String encryptText(String plainText, String iv, String password) {
        try {
            Cipher cipher = getCipher(Cipher.ENCRYPT_MODE, iv, password);
            return Base64.encodeToString(cipher.doFinal(plainText.getBytes(UTF8)), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Needs the IV and password the text was encrypted with; returns "" if it cannot be decrypted.
     */
    public static String decryptText(String cipherText, String iv, String password) {
        try {
            Cipher cipher = getCipher(Cipher.DECRYPT_MODE, iv, password);
            // A wrong password usually fails the padding check in doFinal and returns "". A wrong
            // IV changes only the first 16-byte block in CBC, so it can return altered text
            // instead of "".
            return new String(cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP)), UTF8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    private static Cipher getCipher(int mode, String iv, String password) throws Exception {
        // SHA-256 always gives 32 bytes, so the AES key is 256 bits whatever the length of the
        // password.
        byte[] key = MessageDigest.getInstance("SHA-256").digest(password.getBytes(UTF8));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(Base64.decode(iv, Base64.NO_WRAP)));
        return cipher;
    }
}
