package com.talroto.sdk.msdk.model.init;

import android.content.Context;

import com.talroto.sdk.msdk.model.SDKConstant;
import com.talroto.sdk.msdk.utils.SharePrefController;

/**
 * SDK配置及设备信息的本地保存
 */
public class SDKDataConfig {
    /**
     * These keys share the FT_PREFS file with the SDKConstant keys, so their names must not
     * collide.
     */
    private static final String IS_POLICY = "is_policy";
    private static final String IS_SHOW_POPUP_GAME = "is_show_popup_game";
    /**
     * Per-permission key prefix, e.g. "permission_time_android.permission.CAMERA".
     */
    private static final String PERMISSION_TIME = "permission_time_";

    /**
     * Unset keys read back as "", the default passed here, so the getters below return "" rather
     * than null.
     */
    private static String get(Context context, String key) {
        return SharePrefController.getStringData(SDKConstant.FT_PREFS, context, key, "");
    }

    private static void put(Context context, String key, String value) {
        SharePrefController.putStringData(SDKConstant.FT_PREFS, context, key, value);
    }

    public static String getAppID(Context context) {
        return get(context, SDKConstant.GAME_APPID);
    }

    public static void putAppId(Context context, String appId) {
        put(context, SDKConstant.GAME_APPID, appId);
    }

    public static String getAppKey(Context context) {
        return get(context, SDKConstant.GAME_APPKEY);
    }

    public static void putAppKey(Context context, String appKey) {
        put(context, SDKConstant.GAME_APPKEY, appKey);
    }

    public static String getCCHID(Context context) {
        return get(context, SDKConstant.GAME_CCHID);
    }

    public static void putCCHID(Context context, String cchid) {
        put(context, SDKConstant.GAME_CCHID, cchid);
    }

    public static String getMDID(Context context) {
        return get(context, SDKConstant.GAME_MDID);
    }

    public static void putMDID(Context context, String mdid) {
        put(context, SDKConstant.GAME_MDID, mdid);
    }

    public static String getAPPCCHID(Context context) {
        return get(context, SDKConstant.GAME_APPCCHID);
    }

    public static void putAPPCCHID(Context context, String appCchId) {
        put(context, SDKConstant.GAME_APPCCHID, appCchId);
    }

    public static String getCdata(Context context) {
        return get(context, SDKConstant.FT_GAME_CDATA);
    }

    public static void setCdata(Context context, String flag) {
        put(context, SDKConstant.FT_GAME_CDATA, flag);
    }

    public static String getDeviceID(Context context) {
        return get(context, SDKConstant.FT_GAME_DEV);
    }

    public static void putDeviceID(Context context, String deviceId) {
        put(context, SDKConstant.FT_GAME_DEV, deviceId);
    }

    public static String getDeviceMac(Context context) {
        return get(context, SDKConstant.FT_GAME_MAC);
    }

    public static void putDeviceMac(Context context, String mac) {
        put(context, SDKConstant.FT_GAME_MAC, mac);
    }

    public static String getDeviceIMEI(Context context) {
        return get(context, SDKConstant.FT_GAME_IMEI);
    }

    public static void putDeviceIMEI(Context context, String imei) {
        put(context, SDKConstant.FT_GAME_IMEI, imei);
    }

    public static String getUA(Context context) {
        return get(context, SDKConstant.FT_USER_AGENT);
    }

    public static void setUA(Context context, String ua) {
        put(context, SDKConstant.FT_USER_AGENT, ua);
    }

    public static String getOAID(Context context) {
        return get(context, SDKConstant.OAID);
    }

    public static void putOAID(Context context, String oaid) {
        put(context, SDKConstant.OAID, oaid);
    }

    /**
     * Stays false until consent is recorded.
     */
    public static boolean getIsPolicy(Context context) {
        return SharePrefController.getBooleanData(SDKConstant.FT_PREFS, context, IS_POLICY, false);
    }

    public static void setIsPolicy(Context context, boolean isPolicy) {
        SharePrefController.putBooleanData(SDKConstant.FT_PREFS, context, IS_POLICY, isPolicy);
    }

    public static boolean getIsShowPopouGame(Context context) {
        return SharePrefController.getBooleanData(SDKConstant.FT_PREFS, context, IS_SHOW_POPUP_GAME, false);
    }

    public static void setIsShowPopupGame(Context context, boolean isShow) {
        SharePrefController.putBooleanData(SDKConstant.FT_PREFS, context, IS_SHOW_POPUP_GAME, isShow);
    }

    /**
     * 上次申请该权限的时间（毫秒），未申请过为 "0"
     */
    public static String getLastPermissionTimestamp(Context context, String permission) {
        // The value is a string, so callers must parse it before comparing it with
        // System.currentTimeMillis().
        return SharePrefController.getStringData(SDKConstant.FT_PREFS, context, PERMISSION_TIME + permission, "0");
    }

    public static void setLastPermissionTimestamp(Context context, String permission) {
        // Records wall-clock time, so changing the device clock can make the elapsed time
        // negative.
        put(context, PERMISSION_TIME + permission, String.valueOf(System.currentTimeMillis()));
    }
}
