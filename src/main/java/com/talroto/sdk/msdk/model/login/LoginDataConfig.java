package com.talroto.sdk.msdk.model.login;

import android.content.Context;

import com.talroto.sdk.msdk.model.SDKConstant;
import com.talroto.sdk.msdk.utils.SharePrefController;

/**
 * 登录信息的本地保存
 */
public class LoginDataConfig {
    /**
     * Own-account token key, kept apart from the channel LOGIN_TOKEN so both can be stored at
     * once.
     */
    private static final String WK_LOGIN_TOKEN = "wk_login_token";

    /**
     * Unset keys read back as "".
     */
    private static String get(Context context, String key) {
        return SharePrefController.getStringData(SDKConstant.FT_PREFS, context, key, "");
    }

    private static void put(Context context, String key, String value) {
        SharePrefController.putStringData(SDKConstant.FT_PREFS, context, key, value);
    }

    /**
     * 游戏登录token（渠道登录验证后下发）
     */
    public static String getLoginToken(Context context) {
        return get(context, SDKConstant.LOGIN_TOKEN);
    }

    public static void setLoginToken(Context context, String token) {
        put(context, SDKConstant.LOGIN_TOKEN, token);
    }

    /**
     * 自有账号登录token
     */
    public static String getWkLoginToken(Context context) {
        return get(context, WK_LOGIN_TOKEN);
    }

    public static void setWKLoginToken(Context context, String token) {
        put(context, WK_LOGIN_TOKEN, token);
    }

    public static String getLoginUinfo(Context context) {
        return get(context, SDKConstant.LOGIN_UINFO);
    }

    public static void setLoginUinfo(Context context, String uinfo) {
        put(context, SDKConstant.LOGIN_UINFO, uinfo);
    }

    /**
     * uid and utype are only written here; this class has no getter for them.
     */
    public static void setLoginUid(Context context, String uid) {
        put(context, SDKConstant.LOGIN_USERID, uid);
    }

    public static String getLoginUname(Context context) {
        return get(context, SDKConstant.LOGIN_USERNAME);
    }

    public static void setLoginUname(Context context, String uname) {
        put(context, SDKConstant.LOGIN_USERNAME, uname);
    }

    public static void setLoginUtype(Context context, String utype) {
        put(context, SDKConstant.LOGIN_UTYPE, utype);
    }

    public static String getAccountUname(Context context) {
        return get(context, SDKConstant.USER_ACCOUNTNAME);
    }

    public static void setAccountUname(Context context, String uname) {
        put(context, SDKConstant.USER_ACCOUNTNAME, uname);
    }

    /**
     * Returns exactly what setAccountPwd stored, or "" if it was never set.
     */
    public static String getAccountPwd(Context context) {
        return get(context, SDKConstant.USER_PASSWORD);
    }

    public static void setAccountPwd(Context context, String pwd) {
        put(context, SDKConstant.USER_PASSWORD, pwd);
    }

    /**
     * Defaults to false. This flag is stored on its own, so changing it leaves the tokens and user
     * info untouched.
     */
    public static boolean getIsLogin(Context context) {
        return SharePrefController.getBooleanData(SDKConstant.FT_PREFS, context, SDKConstant.USER_ISLOGIN, false);
    }

    public static void setIsLogin(Context context, boolean isLogin) {
        SharePrefController.putBooleanData(SDKConstant.FT_PREFS, context, SDKConstant.USER_ISLOGIN, isLogin);
    }
}
