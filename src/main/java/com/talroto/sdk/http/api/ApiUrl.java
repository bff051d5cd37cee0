package com.talroto.sdk.http.api;

import java.util.HashMap;

/**
 * 接口地址：启动时由域名生成，初始化接口返回后按 urls 中的 key 替换
 */
public class ApiUrl {
    private static final String RELEASE_DOMAIN = "https://sdkhost.example";
    private static final String TEST_DOMAIN = "https://test.sdkhost.example";

    /**
     * The last applied bases. The apply methods skip the rebuild when the value is unchanged.
     */
    private static String doMain;
    private static String talroToServer;
    /**
     * 由 Config 指定过的地址不再被 setEnv 替换
     */
    private static boolean isDoMainSet = false;
    private static boolean isServerSet = false;

    //SDK服务端
    public static String SDK_POLICY_CONFIG;
    public static String SDK_INIT;
    public static String SDK_DEVICE_INIT;
    public static String SDK_ROLE_INFO;
    public static String SDK_USERDATA_TRACK;
    public static String SDK_ERROR;
    public static String SDK_LOG;
    public static String SDK_LOGIN_VAREFY_TOKEN;
    public static String SDK_PAY_ORDER;
    public static String SDK_PRODUCT;

    //自有账号服务端
    public static String SDK_ML_INIT;
    public static String FTSDK_LOGIN;
    public static String FTSDK_TOKEN_LOGIN;
    public static String FTSDK_LOGIN_PHONE;
    public static String FTSDK_ACCOUNT_REG;
    public static String FTSDK_PHONE_REG;
    public static String FTSDK_CREATE_ACCOUNT_LOGIN;
    public static String FTSDK_GET_PHONE_VCODE;
    public static String FTSDK_BIND_PHONE;
    public static String FTSDK_FIND_PASSWORD;
    public static String FTSDK_PERSONAL_CERT;
    public static String FTSDK_PAY;
    public static String FTSDK_PAY_REFERER;
    public static String FTSDK_WINDOWS_USER;
    public static String FTSDK_WINDOWS_GIFT;
    public static String FTSDK_WINDOWS_GS;
    public static String FTSDK_WINDOWS_MORE;
    public static String FTSDK_USER_AGREEMENT;
    public static String H5_GAME_URL = "";

    /**
     * 初始化接口返回的地址 key
     */
    public static HashMap<String, String> urls = new HashMap<>();

    static {
        String[] keys = {"dev_init", "role_info", "sdk_runlog", "sdk_errlog", "sdk_log",
                "login", "channel_login", "acount_reg", "mobile_reg", "create_account", "mobile_vcode",
                "bind_mobile", "find_pwd", "certificate", "mobile_verify_login", "token_login",
                "order_center", "pay_center", "pay_referer",
                "gifts_center", "user_center", "service_center", "more_info",
                "user_agreement", "game_url"};
        for (String key : keys) {
            urls.put(key, key);
        }
        // Release defaults are set at class load, so no URL is null before setEnv or init.
        applyDoMain(RELEASE_DOMAIN);
        applyServer(RELEASE_DOMAIN);
    }

    public static void setDoMain(String domain) {
        // Never cleared, so after this call setEnv leaves the SDK_ URLs alone.
        isDoMainSet = true;
        applyDoMain(domain);
    }

    public static void setTalroToServer(String server) {
        isServerSet = true;
        applyServer(server);
    }

    /**
     * 切换测试/正式环境，只替换未由 Config 指定的地址
     */
    public static void setEnv(boolean isTest) {
        // A host set through setDoMain or setTalroToServer is kept even when switching to test.
        String domain = isTest ? TEST_DOMAIN : RELEASE_DOMAIN;
        if (!isDoMainSet) {
            applyDoMain(domain);
        }
        if (!isServerSet) {
            applyServer(domain);
        }
    }

    private static void applyDoMain(String domain) {
        // domain must be non-null. The same value again is a no-op.
        if (domain.equals(doMain)) {
            return;
        }
        doMain = domain;
        SDK_POLICY_CONFIG = domain + "/sdk/policy";
        SDK_INIT = domain + "/sdk/init";
        SDK_DEVICE_INIT = domain + "/log/dev_init";
        SDK_ROLE_INFO = domain + "/log/role_info";
        SDK_USERDATA_TRACK = domain + "/log/runlog";
        SDK_ERROR = domain + "/log/errlog";
        SDK_LOG = domain + "/log/sdk_log";
        SDK_LOGIN_VAREFY_TOKEN = domain + "/user/channel_login";
        SDK_PAY_ORDER = domain + "/pay/order";
        // Ends with "cchid=" so the caller appends the id.
        SDK_PRODUCT = domain + "/pay/product?cchid=";
    }

    private static void applyServer(String server) {
        if (server.equals(talroToServer)) {
            return;
        }
        talroToServer = server;
        SDK_ML_INIT = server + "/sdk/ml_init";
        FTSDK_LOGIN = server + "/user/login";
        FTSDK_TOKEN_LOGIN = server + "/user/token_login";
        FTSDK_LOGIN_PHONE = server + "/user/mobile_login";
        FTSDK_ACCOUNT_REG = server + "/user/account_reg";
        FTSDK_PHONE_REG = server + "/user/mobile_reg";
        FTSDK_CREATE_ACCOUNT_LOGIN = server + "/user/create_account";
        FTSDK_GET_PHONE_VCODE = server + "/user/mobile_vcode";
        FTSDK_BIND_PHONE = server + "/user/bind_mobile";
        FTSDK_FIND_PASSWORD = server + "/user/find_pwd";
        FTSDK_PERSONAL_CERT = server + "/user/certificate";
        FTSDK_PAY = server + "/pay/center";
        // The referer is the bare server address, with no path.
        FTSDK_PAY_REFERER = server;
        FTSDK_WINDOWS_USER = server + "/ball/user";
        FTSDK_WINDOWS_GIFT = server + "/ball/gift";
        FTSDK_WINDOWS_GS = server + "/ball/service";
        FTSDK_WINDOWS_MORE = server + "/ball/more";
        FTSDK_USER_AGREEMENT = server + "/page/agreement";
    }
}
