/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding; both entry points build a
 * fresh Cipher through cipher(). Key and IV are the UTF-8 bytes of the given strings, and any
 * failure prints its stack trace and returns null instead of throwing.
 */
package com.sp.sdk.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding of the protocol: key and iv are UTF-8 strings, cipher text is Base64 (NO_WRAP).
 */
public class AESEncryptor {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static String encrypt(String key, String iv, String plain) {
        try {
            // A null plain text throws inside the try, so it also comes back as null; NO_WRAP
            // keeps the Base64 text on one line.
            byte[] out = cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String decrypt(String key, String iv, String data) {
        try {
            // Input must be NO_WRAP Base64 of the cipher text; a wrong key or IV usually fails the
            // padding check and ends as null.
            byte[] out = cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(data, Base64.NO_WRAP));
            return new String(out, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Cipher cipher(int mode, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // AES needs a key of 16, 24 or 32 bytes and CBC an IV of 16 bytes, counted after UTF-8
        // encoding: 16 ASCII characters give 16 bytes, but multibyte characters lengthen it, and a
        // wrong length throws here.
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }
}
