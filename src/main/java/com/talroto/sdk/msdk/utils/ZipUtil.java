package com.talroto.sdk.msdk.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * 带密钥的编解码：UTF-8 字节与密钥循环异或后做 Base64
 */
public class ZipUtil {

    /**
     * XOR is its own inverse, so Encode and Decode share one xor step around Base64.
     */
    public static String Encode(String text, String key) {
        if (text == null) {
            return "";
        }
        return Base64.encodeToString(xor(text.getBytes(StandardCharsets.UTF_8), key), Base64.NO_WRAP);
    }

    /**
     * 可解码去掉了末尾 '=' 的内容；无法解码时返回空字符串
     */
    public static String Decode(String text, String key) {
        if (text == null) {
            return "";
        }
        StringBuilder padded = new StringBuilder(text.trim());
        // Restores stripped padding, e.g. a 10-character input gets "==" to reach 12.
        while (padded.length() % 4 != 0) {
            padded.append('=');
        }
        try {
            return new String(xor(Base64.decode(padded.toString(), Base64.NO_WRAP), key), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private static byte[] xor(byte[] data, String key) {
        // A null or empty key leaves the bytes unchanged, so the result is plain Base64.
        byte[] keyBytes = key == null ? new byte[0] : key.getBytes(StandardCharsets.UTF_8);
        if (keyBytes.length == 0) {
            return data;
        }
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // The key repeats: with a 3-byte key, data byte 4 uses key byte 1 (4 % 3).
            out[i] = (byte) (data[i] ^ keyBytes[i % keyBytes.length]);
        }
        return out;
    }
}
