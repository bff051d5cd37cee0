package com.talroto.sdk.gamesdk.model;

/**
 * 初始化及登录接口下发的运行时配置
 */
public class FTGameSDKConstant {
    //初始化成功时间（秒）
    public static String initSuccessTime = "";

    //开关："0" 关闭
    public static String isShowBindPhoneView = "0";
    /**
     * Switches are compared as strings. "0" means off, and other values such as "1" or "2" pick a
     * mode where the switch is read.
     */
    public static String isShowCertView = "0";
    public static String isShowFloatView = "0";
    public static String isShowFloatLogoutBt = "0";
    public static String isShowAutoLoginView = "0";
    public static String isShowPureUI = "0";
    public static String loginNoticeFlag = "0";
    public static String popup_game_flag = "0";

    //地址
    public static String exitImgUrl = "";
    public static String exitToUrl = "";
    public static String loginNoticeUrl = "";
    public static String popop_game_url = "";
    public static String popop_game_gift_code = "";

    //客服信息
    public static String keFuMessage = "";
    public static String keFuQQ = "";
    public static String keFuPhone = "";

    //用户信息
    public static String userNickName = "";
    public static String userQQ = "";
    /**
     * Set to true after a successful phone bind. Phone login reads it to decide whether to show
     * the bind screen.
     */
    public static boolean isPhoneBind = false;
    public static boolean isCertificate = false;
    public static boolean is_adult = false;
    public static boolean minors_login = false;
    public static boolean isLoginYQSDK = false;
}
