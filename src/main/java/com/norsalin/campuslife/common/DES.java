/*
 * Encrypts and decrypts protocol text with DES in ECB mode with PKCS5 padding, using UTF-8 for
 * plain text and Base64 for cipher text. Each call builds a fresh Cipher from the key, so calls
 * share no mutable state.
 */
package com.norsalin.campuslife.common;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 服务器协议的加密: DES, 密文以 Base64 文本传送.
 * 密钥是与服务器共用的设置 (系统属性 campuslife.des.key), 在普通 JVM 上也可运行.
 */
public class DES {
    private static final String KEY = System.getProperty("campuslife.des.key", "campus01");

    public static String encryptDES(String text) throws Exception {
        byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(data);
    }

    public static String decryptDES(String text) throws Exception {
        // The MIME decoder skips line breaks and other characters outside the Base64 alphabet in
        // the incoming text.
        byte[] data = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getMimeDecoder().decode(text));
        return new String(data, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode) throws Exception {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // DESKeySpec uses the first 8 key bytes and throws InvalidKeyException when there are
        // fewer.
        cipher.init(mode, factory.generateSecret(new DESKeySpec(KEY.getBytes(StandardCharsets.UTF_8))));
        return cipher;
    }
}
