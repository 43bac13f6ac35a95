/*
 * Encrypts text for the server: its UTF-8 bytes go through AES in CBC mode with PKCS5 padding
 * under a fixed key and IV.
 */
package com.garvilix.santamaria.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with the key shared with the server, Base64 without line breaks.
 */
public class AEScrypt {
    private static final String KEY = "garvilixSantaMar";
    private static final String IV = "santamariaGarvil";

    public static String encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Both strings are 16 bytes in UTF-8, which gives AES-128 and the 16-byte IV that CBC
        // requires.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
