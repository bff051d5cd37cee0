/*
 * Wraps SharedPreferences to read or write one value at a time. Each call opens the named file in
 * private mode, and every put edits one key and commits synchronously, so the value is on disk
 * when the method returns but the calling thread blocks until then. Getters return defValue when
 * the key is absent. Reading a key stored with another type throws ClassCastException, so each key
 * must always be written and read through the same typed pair.
 */
package com.talroto.sdk.msdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences的使用工具方法
 *
 */
public class SharePrefController {

    public static void putStringData(String fileName, Context context,String key, String value) {
        SharedPreferences settings = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        // The commit result is not checked, so a failed write goes unreported to the caller.
        editor.commit();
    }


    public static String getStringData(String fileName, Context context,String key,
                                       String defValue) {
        // The platform caches one instance per file name within the process, so repeated lookups
        // don't reload the file on each call.
        SharedPreferences preferences = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        return preferences.getString(key, defValue);
    }

    public static void putBooleanData(String fileName, Context context,String key, boolean value) {
        SharedPreferences settings = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }


    public static boolean getBooleanData(String fileName,Context context, String key,
                                         boolean defValue) {
        SharedPreferences preferences = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defValue);
    }

    public static void putIntData(String fileName,Context context, String key, int value) {
        SharedPreferences settings = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static int getIntData(String fileName, Context context, String key, int defValue) {
        SharedPreferences preferences = context.getSharedPreferences(fileName,
                Context.MODE_PRIVATE);
        return preferences.getInt(key, defValue);
    }

    public static long getLongData(String fileName,Context context,String key, long defValue){
        SharedPreferences pref = context.getSharedPreferences(fileName,Context.MODE_PRIVATE);
        return pref.getLong(key,defValue);
    }
    public static void putLongData(String fileName,Context context,String key, long value){
        SharedPreferences pref = context.getSharedPreferences(fileName,Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putLong(key,value);
        edit.commit();
    }

}
