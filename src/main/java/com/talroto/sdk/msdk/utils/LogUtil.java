/*
 * Writes Android log messages under one tag, and the e, i, d and w methods print only while
 * isShowLog is true.
 */
package com.talroto.sdk.msdk.utils;

import android.util.Log;

/**
 * 输出调试信息
 */
public class LogUtil {
    private static String FT_TAG = "talroto_sdk";

    /**
     * Off by default, so the level methods stay silent until this is set.
     */
    public static boolean isShowLog = false;

    public static void e(String msg) {
        if (isShowLog)
            Log.e(FT_TAG, msg);
    }

    public static void i(String msg) {
        if (isShowLog)
            Log.i(FT_TAG, msg);
    }

    public static void d(String msg) {
        if (isShowLog)
            Log.d(FT_TAG, msg);
    }

    public static void w(String msg) {
        if (isShowLog)
            Log.w(FT_TAG, msg);
    }
    /**
     * Logs at warning level regardless of isShowLog.
     */
    public static void noDebug(String msg){
        Log.w(FT_TAG, msg);
    }

    /**
     * Uses a separate "eventLog" tag and is also unconditional.
     */
    public static void eventLog(String msg){
        Log.w("eventLog", msg);
    }
}
