package com.talroto.sdk.msdk.utils;

import android.util.Base64;

/**
 * Base64 编解码（不换行）
 */
public class EncodeUtil {

    public static String base64Encode(byte[] data) {
        // NO_WRAP keeps the output on one line with no trailing newline.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static byte[] base64Decode(String data) {
        return Base64.decode(data, Base64.NO_WRAP);
    }
}
