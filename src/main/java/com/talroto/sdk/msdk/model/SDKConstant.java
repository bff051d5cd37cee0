/*
 * Holds the SDK's shared constants and a few runtime settings, all static. Most members are final
 * String keys: names for game config entries, stored items, role-report fields and SDK stage tags.
 * A smaller group is non-final (app id and name, the privacy dialog switches, prompt text and page
 * addresses, and the event codes), so any code in the process can overwrite them and every later
 * reader sees the new value. Nothing here runs logic; other classes read these members by name.
 */
package com.talroto.sdk.msdk.model;

/**
 * Every member is static and read through the class name. The final String fields with literal
 * values are compile-time constants, so the compiler copies them into the classes that use them; a
 * changed value only reaches a caller once that caller is recompiled.
 */
public class SDKConstant {

    /************************************系统常量key (start)*****************************************/

    public static int TT_APPID = 0;
    /**
     * Neither TT_APPNAME nor TT_APPID above it is final. Code that reads them before anything
     * assigns them sees their initial values, and any later assignment replaces them for the whole
     * process.
     */
    public static String TT_APPNAME = "";
    /**
     * 是否在应用中自定义隐私弹窗
     */
    public static boolean isShowPolicy = false;
    /**
     * 是否申请权限
     */
    public static boolean applyPermission = true;
    /**
     * 自定义隐私弹窗的提示文案
     */
    public static String policyTips = "感谢您信任并使用本游戏！本游戏服务需联网，申请储存限于读取或储存照片和文件、申请电话状态（读取设备标识信息）权限用于管理用户账号和提供游戏道具购买等服务。点击“同意”即表示您同意上述内容及《隐私政策》与《用户服务协议》。";
    /**
     * 隐私政策地址
     */
    public static String policyUrl = "";
    /**
     * 用户协议页面地址
     */
    public static String userUrl = "";
    //==========设备属性相关==========
    // the OAID for the SDK
    public static final String OAID = "oaid";

    //==========事件相关==========
    /**
     * 上报使用的事件编号
     */
    public static String EVENT_INIT_FAIL = "1010";               // 初始化失败
    /**
     * Where a stage has both outcomes, the failure code ends in 0 and the success code ends in 1:
     * 1010/1011 for init, 1060/1061 for login and 1120/1121 for pay. Every other code in this
     * block also ends in 1. The codes are non-final Strings, so they can be reassigned at runtime.
     */
    public static String EVENT_INIT_SUCCESS = "1011";            // 初始化成功
    public static String EVENT_SHOW_USERREGVIEW = "1021";        // 显示用户注册界面
    public static String EVENT_SHOW_PHONEREGVIEW = "1031";       // 显示手机注册界面
    public static String EVENT_SHOW_LOGINVIEW = "1041";          // 显示登录界面
    public static String EVENT_LOGIN_ENTER = "1051";             // 登录进入界面，用户开始登录
    public static String EVENT_CLICK_FLOAT = "1081";             // 点击浮动窗口和悬浮球
    /**
     * This code is lower than the 1081 listed above it, so the block is not in numeric order.
     * Check every code here for a clash before adding a new one.
     */
    public static String EVENT_ENTER_GAME = "1071";              // 进入游戏
    public static String EVENT_LOGIN_FAIL = "1060";              // 登录失败
    public static String EVENT_LOGIN_SUCCESS = "1061";           // 登录成功
    public static String EVENT_PAY_ENTER = "1091";               // 点击充值进入充值页面
    public static String EVENT_ORDER_SUCCESS = "1101";           // 查询订单号成功
    public static String EVENT_EXIT_ENTER = "1131";              // 进入退出界面
    public static String EVENT_PAY_FAIL = "1120";                // 充值失败
    public static String EVENT_PAY_SUCCESS = "1121";             // 充值成功


    //==============游戏相关===================
    public static final String GAME_APPID = "appid";              // 应用appid
    /**
     * These hold key names, not the values themselves. GAME_APPCCHID ("app_cch_id") and GAME_CCHID
     * ("cchid") are different keys, so swapping them looks up a different entry.
     */
    public static final String GAME_APPKEY = "appkey";            // appkey
    public static final String GAME_MDID = "mdid";                // 终端mdid
    public static final String GAME_APPCCHID = "app_cch_id";      // 游戏渠道号
    public static final String GAME_CCHID = "cchid";              // 渠道号

    /*****************************************系统常量key (end)*****************************************/


    /*****************************************FT key (start)******************************************/
    public static final String FT_PREFS = "simgame_prefs";
    /**
     * Each FT key matches only by its exact string. Renaming a value changes which entry a lookup
     * finds.
     */
    public static final String FT_GAME_SCUT = "scut";
    public static final String FT_GAME_TIME = "time";
    public static final String FT_GAME_SVERSION = "sversion";
    public static final String FT_GAME_SIGN = "sign";
    /**
     * Unlike the other FT_GAME keys, its value carries a "login_" prefix. That puts it next to the
     * LOGIN_* keys below rather than the game keys.
     */
    public static final String FT_GAME_CDATA = "login_cdata";
    public static final String FT_GAME_DEV = "dev";
    public static final String FT_GAME_VERSION = "version";
    public static final String FT_VERSION_CONFIG = "SDKgame_info";
    public static final String MULTI_CONFIG_FILE = "SDKmulti_info";

    /**
     * This is the only config name here with a file extension. FT_VERSION_CONFIG and
     * MULTI_CONFIG_FILE above hold bare names.
     */
    public static final String FT_GAME_CONFIG = "SDKGame_config.xml";

    public static final String FT_GAME_MAC = "device_mac";
    public static final String FT_GAME_IMEI = "device_imei";
    public static final String FT_USER_AGENT = "user_agent";

    public static final String FT_SAVE_IMG = "save_img";

    /**
     * The flag is the String "1", not a boolean or int, so it must be compared with equals. Being
     * final, it cannot be switched at runtime.
     */
    public static final String FT_HTTP_DEBUG = "1";  // 是否开启HTTP 调试功能

    /**
     * The USER_* keys and the LOGIN_* keys below are separate sets with different prefixes. An
     * account name stored under USER_ACCOUNTNAME is never found through LOGIN_USERNAME.
     */
    public static final String USER_ACCOUNTNAME = "user_accountname";             // 用户登录账号
    public static final String USER_PASSWORD = "user_accountpwd";              // 用户登录密码
    public static final String USER_ISLOGIN = "user_islogin";              // 用户 是否登录

    public static final String LOGIN_USERNAME = "login_username";             // 登录用户名
    public static final String LOGIN_USERID = "login_userid";              // 登录用户id
    public static final String LOGIN_UTYPE = "login_utype";              // 用户类型
    public static final String LOGIN_TOKEN = "login_token";              // Token
    public static final String LOGIN_UINFO = "login_uinfo";              // UInfo

    /****************************************FT key (end)********************************************/


    /*****************************************SDK标记符 (start)******************************************/
    public static final String SDK_INIT = "init";
    /**
     * SDK_LOGIN and SDK_PAY, together with SDK_INIT just above, are short lowercase tags naming
     * the three SDK stages.
     */
    public static final String SDK_LOGIN = "login";
    public static final String SDK_PAY = "pay";
    /*****************************************SDK标记符 (end)******************************************/


    /*****************************************上传的字段Key (start)******************************************/
    public static final String SUBMIT_SERVER_ID = "serverId";                       // 服务器ID
    /**
     * The role-report field keys are camelCase strings. Each constant's value, not its Java name,
     * is the key that gets used.
     */
    public static final String SUBMIT_SERVER_NAME = "serverName";                       // 服务器名称
    public static final String SUBMIT_ROLE_ID = "roleId";                       // 角色id
    public static final String SUBMIT_ROLE_NAME = "roleName";                       // 角色名称

    public static final String SUBMIT_EXTRA = "extra";                       // 额外参数
    public static final String SUBMIT_ROLE_LEVEL = "roleLevel";                     // 角色等级
    public static final String SUBMIT_ROLE_TYPE = "roleType";                       // 角色类型
    public static final String SUBMIT_VIP = "vip";                             // 角色vip等级

    public static final String SUBMIT_POINT = "point";                            // 游戏点数
    public static final String SUBMIT_TIME_LEVELUP = "timeLevelUp";                   // 角色升级时间
    public static final String SUBMIT_TIME_CREATE = "timeCreate";                     // 角色创建时间
    /**
     * The three SUBMIT_ACTION_* values are lowercase words ("create", "up_level", "enter") rather
     * than camelCase field keys. SUBMIT_ACTION_TYPE below holds the key "action".
     */
    public static final String SUBMIT_ACTION_CREATE = "create";
    public static final String SUBMIT_ACTION_UPGRADE = "up_level";
    public static final String SUBMIT_ACTION_ENTER = "enter";
    public static final String SUBMIT_ACTION_TYPE = "action";
    public static final String SUBMIT_ROLE_SEX = "roleSex";                       // 角色性别
    public static final String SUBMIT_POWER = "power";                          // 角色体力

    public static final String SUBMIT_PARTY_POSITION = "partyPosition";
    public static final String SUBMIT_PARTY_RANK = "partyRank";
    public static final String SUBMIT_PARTY_ID = "partyId";               // 角色帮会id
    public static final String SUBMIT_PARTY_NAME = "partyName";             // 角色帮会名称

    public static final String SUBMIT_BALANCE = "balance";                      // 角色余额
    public static final String SUBMIT_CARRER_LEVEL = "careerLevel";                 // 角色职业等级
    public static final String SUBMIT_CAMP_NAME = "campName";                    // 角色阵营名称
    public static final String SUBMIT_CAMP_ID = "campId";                      // 角色阵营id
    public static final String SUBMIT_PREFECTURE_NAME = "prefectureName";              // 服务器分区名称
    public static final String SUBMIT_PREFECTURE_ID = "prefectureId";                // 服务器分区id
    public static final String SUBMIT_CURRENCY_TOTAL = "currencyTotal";                // 游戏货币总量
    /*****************************************上传的字段Key (end)******************************************/

    /**
     * 注册验证码
     */
    public static final String REG_PHONE_VCODE = "1";

    /**
     * 绑定手机验证码
     */
    public static final String BIND_PHONE_VCODE = "2";

    /**
     * 找回密码验证码
     */
    public static final String FIND_PWD_VCODE = "3";

    /**
     * 修改密码验证码
     */
    public static final String CHANGE_PWD_VCODE = "4";
    /**
     * 手机登录验证码
     */
    public static final String LOGIN_BY_PHONE_VCODE = "6";


    /**
     * 游戏上报时需包含该标识。
     */
    public static final String REPORT_DATA_FLAG = "META-INF/9IENP2B76U-";
    public static final String REPORT_DATA_FLAG_JRTT = "JRTT";

}
