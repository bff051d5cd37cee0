/*
 * Turns the server's init and policy responses into process-wide SDK settings. Each payload is
 * first decoded with SDKUtils.decodeSpecial and parsed as JSON. The init handler splits it into
 * sections: it rewrites endpoint URLs in ApiUrl, sets static flags in FTGameSDKConstant and
 * SDKConstant, stores the cdata flag and may open update or notice dialogs through MSDKManager.
 * The helper parsers catch their own JSON errors, so only faults in the top-level payload reach
 * the callback as failure code 211. Otherwise the callback gets an empty Bundle once every present
 * section is handled.
 */
package com.talroto.sdk.msdk.module.init;

import android.content.Context;
import android.os.Bundle;

import com.talroto.sdk.gamesdk.model.FTGameSDKConstant;
import com.talroto.sdk.http.api.ApiUrl;
import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.model.SDKConstant;
import com.talroto.sdk.msdk.model.init.SDKDataConfig;
import com.talroto.sdk.msdk.module.MSDKManager;
import com.talroto.sdk.msdk.utils.LogUtil;
import com.talroto.sdk.msdk.utils.SDKUtils;
import com.talroto.sdk.msdk.utils.ToastUtils;
import com.talroto.sdk.msdk.utils.app.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能： 初始化解析数据，保存回调
 */
public class MInitHandle {
    /**
     * 处理初始化返回数据、保存回调
     */
    public static void handleInitRsp(Context context, ResponseData repdata, SDKResultListener callback) {

        // A null response and a non-200 code take the same failure path: a toast, then onFail 211
        // with the server message, or an empty message when the response is null. On 200, sections
        // that are absent or JSON null are skipped. The api section runs before info, so endpoint
        // URLs are in place before any dialog the info section opens.
        if (repdata != null && repdata.getCode() == 200) {
            //请求成功
            try {
                // decodeSpecial turns the raw data field into JSON text, and the decoded text is
                // logged in full at warn level.
                String fineData = new SDKUtils(context).decodeSpecial(repdata.getData());
                LogUtil.w("MInitHandle" + " data == >" + fineData);
                JSONObject data = new JSONObject(fineData);
                if (!data.isNull("api")) {
                    // getString coerces a nested object to its JSON text, so api works whether the
                    // server sends an object or an already-encoded string; parseRequestUrl parses
                    // it again.
                    String api = data.getString("api");
                    parseRequestUrl(api);
                }
                if (!data.isNull("info")) {
                    JSONObject info = data.getJSONObject("info");
                    infoHandle(context, info);
                }
                if (!data.isNull("cdata")) {
                    JSONObject cadata = data.getJSONObject("cdata");
                    // flag is required here: a cdata object without it throws and makes the whole
                    // init fail, even though earlier sections were already applied.
                    String flag = cadata.getString("flag");
                    SDKDataConfig.setCdata(context, flag);
                }
                if (!data.isNull("other")) {
                    // other is handled last, and its own errors are swallowed, so a bad toutiao
                    // entry does not fail init.
                    JSONObject other = data.getJSONObject("other");
                    otherHandle(context, other);
                }
                // Reached even when a helper hit bad JSON, since those helpers swallow their
                // exceptions and leave settings partly applied.
                callback.onSuccess(new Bundle());
            } catch (JSONException e) {
                callback.onFail(211, "初始化数据解析失败！！");
                e.printStackTrace();
            }
        } else {
            //请求失败
            ToastUtils.showToast(context, "接口返回错误，请联系服务器人员！！");
            callback.onFail(211, repdata != null ? repdata.getMsg() : "");
        }
    }

    /**
     * 处理初始化返回政策审核成功、保存回调
     */
    public static void handlePolicyRsp(Context context, ResponseData repData, SDKResultListener callback) {
        // repData is dereferenced directly, so callers must pass a response. On 200 the decoded
        // payload may hold a notice object and a top-level flag, and both are optional. Inside
        // notice the four keys are required, and a missing one fails the call with code 211.
        if (repData.getCode() == 200) {
            try {
                String fineData = new SDKUtils(context).decodeSpecial(repData.getData());
                LogUtil.w("handlePolicyRsp" + " data == >" + fineData);
                JSONObject policy = new JSONObject(fineData);
                if (!policy.isNull("notice")) {
                    JSONObject notice = policy.getJSONObject("notice");
                    // getInt accepts a number or a numeric string; anything else throws and fails
                    // the call.
                    int policyFlag = notice.getInt("flag");
                    // flag 1 turns the policy prompt on; any other value leaves isShowPolicy as it
                    // was rather than clearing it.
                    if (policyFlag == 1) SDKConstant.isShowPolicy = true;
                    SDKConstant.policyTips = notice.getString("notice");
                    SDKConstant.userUrl = notice.getString("user_agreement");
                    SDKConstant.policyUrl = notice.getString("privacy_policy");
                }
                if (!policy.isNull("flag")) {
                    int permiFlag = policy.getInt("flag");
                    // Example: flag 0 sets applyPermission true; flag 1 or any other number sets
                    // it false.
                    SDKConstant.applyPermission = permiFlag == 0;
                }
                callback.onSuccess(new Bundle());

            } catch (JSONException e) {
                e.printStackTrace();
                callback.onFail(211, "初始化数据解析失败！！");
            }
        } else {
            callback.onFail(211, repData.getMsg());
        }
    }

    /**
     * 解析请求地址
     */
    private static void parseRequestUrl(String str) {

        try {

            // Only keys present in ApiUrl.urls are looked up, and each one is checked in the six
            // sections logs, user, pay, ball, other and h5. optJSONObject yields null for a
            // missing or non-object section, which is then skipped. A key changes a URL only in
            // the section that lists it, so login under logs is ignored.
            JSONObject apiJSOB = new JSONObject(str);
            JSONObject logJSOB = apiJSOB.optJSONObject("logs");
            JSONObject userJSOB = apiJSOB.optJSONObject("user");
            JSONObject payJSOB = apiJSOB.optJSONObject("pay");
            JSONObject ballJSOB = apiJSOB.optJSONObject("ball");
            JSONObject otherJSOB = apiJSOB.optJSONObject("other");
            JSONObject h5JSOB = apiJSOB.optJSONObject("h5");


            // Example: if ApiUrl.urls has the key pay_center and the pay section maps it to u1,
            // FTSDK_PAY becomes u1. A key missing from the section, or set to JSON null, leaves
            // the current URL unchanged.
            for (String key : ApiUrl.urls.keySet()) {
                //解析日志相关
                if (logJSOB != null && !logJSOB.isNull(key)) {
                    String api = logJSOB.getString(key);
                    if (api != null) {
                        //添加配置
                        if ("dev_init".equals(key)) {
                            ApiUrl.SDK_DEVICE_INIT = api;
                            LogUtil.w("dev_init" + " == >" + api);
                        }
                        if ("role_info".equals(key)) {
                            ApiUrl.SDK_ROLE_INFO = api;
                            LogUtil.w("role_info" + " == >" + api);
                        }
                        if ("sdk_runlog".equals(key)) {
                            ApiUrl.SDK_USERDATA_TRACK = api;
                            LogUtil.w("sdk_runlog" + " == >" + api);
                        }
                        if ("sdk_errlog".equals(key)) {
                            ApiUrl.SDK_ERROR = api;
                            LogUtil.w("sdk_errlog" + " == >" + api);
                        }
                        if ("sdk_log".equals(key)) {
                            ApiUrl.SDK_LOG = api;
                            LogUtil.w("sdk_log" + " == >" + api);
                        }
                    }
                }

                //解析账号相关
                if (userJSOB != null && !userJSOB.isNull(key)) {
                    String api = userJSOB.getString(key);
                    if (api != null) {
                        //添加配置
                        if ("login".equals(key)) {
                            ApiUrl.FTSDK_LOGIN = api;
                            LogUtil.w("login" + " == >" + api);
                        }
                        if ("channel_login".equals(key)) {
                            ApiUrl.SDK_LOGIN_VAREFY_TOKEN = api;
                            LogUtil.w("third_login" + " == >" + api);
                        }
                        if ("acount_reg".equals(key)) {
                            ApiUrl.FTSDK_ACCOUNT_REG = api;
                            LogUtil.w("acount_reg" + " == >" + api);
                        }
                        if ("mobile_reg".equals(key)) {
                            ApiUrl.FTSDK_PHONE_REG = api;
                            LogUtil.w("mobile_reg" + " == >" + api);
                        }
                        if ("create_account".equals(key)) {
                            ApiUrl.FTSDK_CREATE_ACCOUNT_LOGIN = api;
                            LogUtil.w("create_account" + " == >" + api);
                        }
                        if ("mobile_vcode".equals(key)) {
                            ApiUrl.FTSDK_GET_PHONE_VCODE = api;
                            LogUtil.w("mobile_vcode" + " == >" + api);
                        }
                        if ("bind_mobile".equals(key)) {
                            ApiUrl.FTSDK_BIND_PHONE = api;
                            LogUtil.w("bind_mobile" + " == >" + api);
                        }
                        if ("find_pwd".equals(key)) {
                            ApiUrl.FTSDK_FIND_PASSWORD = api;
                            LogUtil.w("find_pwd" + " == >" + api);
                        }
                        if ("certificate".equals(key)) {
                            ApiUrl.FTSDK_PERSONAL_CERT = api;
                            LogUtil.w("certificate" + " == >" + api);
                        }
                    }
                }

                //解析支付相关
                if (payJSOB != null && !payJSOB.isNull(key)) {
                    String api = payJSOB.getString(key);
                    if (api != null) {
                        //添加配置
                        if ("order_center".equals(key)) {
                            ApiUrl.SDK_PAY_ORDER = api;
                            LogUtil.w("order_center" + " == >" + api);
                        }
                        if ("pay_center".equals(key)) {
                            ApiUrl.FTSDK_PAY = api;
                            LogUtil.w("pay_center" + " == >" + api);
                        }
                        if ("pay_referer".equals(key)) {
                            ApiUrl.FTSDK_PAY_REFERER = api;
                            LogUtil.w("pay_referer" + " == >" + api);
                        }
                    }
                }

                //解析windows相关
                if (ballJSOB != null && !ballJSOB.isNull(key)) {
                    String api = ballJSOB.getString(key);
                    if (api != null) {
                        //添加配置
                        if ("gifts_center".equals(key)) {
                            ApiUrl.FTSDK_WINDOWS_GIFT = api;
                            LogUtil.w("gifts_center" + " == >" + api);
                        }
                        if ("user_center".equals(key)) {
                            ApiUrl.FTSDK_WINDOWS_USER = api;
                            LogUtil.w("user_center" + " == >" + api);
                        }
                        if ("service_center".equals(key)) {
                            ApiUrl.FTSDK_WINDOWS_GS = api;
                            LogUtil.w("service_center" + " == >" + api);
                        }
                        if ("more_info".equals(key)) {
                            ApiUrl.FTSDK_WINDOWS_MORE = api;
                            LogUtil.w("more_info" + " == >" + api);
                        }
                    }
                }

                //解析其他相关
                if (otherJSOB != null && !otherJSOB.isNull(key)) {
                    String api = otherJSOB.getString(key);
                    if (api != null) {
                        //添加配置
                        if ("user_agreement".equals(key)) {
                            ApiUrl.FTSDK_USER_AGREEMENT = api;
                            LogUtil.w("user_agreement" + " == >" + api);
                        }
                    }
                }

                //解析h5相关
                if (h5JSOB != null && !h5JSOB.isNull(key)) {
                    String api = h5JSOB.getString(key);
                    if (api != null) {
                        //添加配置
                        if ("game_url".equals(key)) {
                            ApiUrl.H5_GAME_URL = api;
                            LogUtil.w("game_url" + " == >" + api);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // If str is not valid JSON nothing changes; an error later in the loop stops it but
            // keeps the URLs already assigned.
            e.printStackTrace();
        }
    }

    /**
     * 初始化接口返回数据处理
     */
    private static void infoHandle(Context context, JSONObject info) {
        // All sections share this one try, so a missing required key in any section, for example
        // tips under update, skips every section after it while the earlier ones stay applied.
        try {

            /*软件更新数据------------------->*/
            if (!info.isNull("update")) {
                JSONObject updata = info.getJSONObject("update");
                String apkUpdateFlag = updata.getString("flag");
                String apkUrl = updata.getString("apk_url");
                String apkText = updata.getString("tips");
                String apkVersion = updata.getString("apk_ver");

                //获取当前游戏版本号
                String nowApkVersion = AppUtils.getVersionName(context);

                LogUtil.w("当前游戏版本 = " + nowApkVersion);
                LogUtil.w("update = " + apkUpdateFlag + "");
                LogUtil.w("apk_ver = " + apkVersion);
                LogUtil.w("apk_url = " + apkUrl);

                //判断新版本
                int check_result = SDKUtils.VersionComparison(apkVersion, nowApkVersion);
                boolean isestablish;
                if (check_result == 1) {
                    isestablish = true;
                } else {
                    isestablish = false;
                }

                //是否强制更新 2=强制  1=非强制更新
                if ("2".equals(apkUpdateFlag) && isestablish) {
                    // Passes true for the forced case along with the tips text, apk url and server
                    // version.
                    MSDKManager.showUpdateDialog(context, true, apkText, apkUrl, apkVersion);
                } else if ("1".equals(apkUpdateFlag) && isestablish) {
                    MSDKManager.showUpdateDialog(context, false, apkText, apkUrl, apkVersion);
                }
            }
				/*<--------------------软件更新数据*/

            /*游戏退出Icon修改*/
            if (!info.isNull("exit")) {
                JSONObject quit = info.getJSONObject("exit");
                //0使用原样式 1 自定义样式
                quit.getInt("flag");
                String url = quit.getString("img");
                String quit_url = quit.getString("url");
                FTGameSDKConstant.exitImgUrl = url;
                FTGameSDKConstant.exitToUrl = quit_url;
            }

	       /*活动公告数据------------------->*/
            if (!info.isNull("active")) {
                JSONObject activity = info.getJSONObject("active");
                String flag = activity.getString("flag1");
                String flag2 = activity.getString("flag2");
                String url = activity.getString("url1");
                String notice_url = activity.getString("url2");


                // flag1 of 1 opens a normal notice and 2 a forced one, but only with a non-empty
                // url1; flag2 and url2 are stored for the login notice whatever flag1 is.
                if (flag.equals("1") && !url.equals("")) {//普通公告
                    MSDKManager.showNoticeDialog(context, url, false);
                } else if (flag.equals("2") && !url.equals("")) {//强制公告
                    MSDKManager.showNoticeDialog(context, url, true);
                }
                FTGameSDKConstant.loginNoticeFlag = flag2;
                FTGameSDKConstant.loginNoticeUrl = notice_url;
            }
					/*<-------------------活动公告数据*/

            /*游戏主页弹窗---------------------->*/
            if (!info.isNull("popup_game")) {
                JSONObject popup = info.getJSONObject("popup_game");
                // flag and url are required; a missing one throws and skips the remaining
                // sections.
                FTGameSDKConstant.popup_game_flag = popup.getString("flag");
                FTGameSDKConstant.popop_game_url = popup.getString("url");
                // giftCode is optional and falls back to a fixed code when absent.
                FTGameSDKConstant.popop_game_gift_code = popup.optString("giftCode","dalao666");
            }
/*---------------------<游戏主页弹窗*/

		   /*其他配置------------------->*/
            //开启绑定手机号码界面
            if (!info.isNull("bind_mobile")) {
                JSONObject bindJSOB = info.getJSONObject("bind_mobile");
                // These flags are kept as the server's strings, not parsed to booleans, and
                // getString makes flag required in each present object.
                FTGameSDKConstant.isShowBindPhoneView = bindJSOB.getString("flag");
                LogUtil.w("isShowBindPhoneView = " + FTGameSDKConstant.isShowBindPhoneView);
            }
            //开启实名认证界面
            if (!info.isNull("certificate")) {
                JSONObject certJSOB = info.getJSONObject("certificate");
                FTGameSDKConstant.isShowCertView = certJSOB.getString("flag");
                LogUtil.w("isShowcertificateView = " + FTGameSDKConstant.isShowCertView);
            }
            //开启浮窗界面
            if (!info.isNull("float_view")) {
                JSONObject floatViewJSOB = info.getJSONObject("float_view");
                FTGameSDKConstant.isShowFloatView = floatViewJSOB.getString("flag");
                // logout_flag is optional; when it is absent or JSON null the previous
                // isShowFloatLogoutBt value is kept.
                if (!floatViewJSOB.isNull("logout_flag")){
                    FTGameSDKConstant.isShowFloatLogoutBt = floatViewJSOB.getString("logout_flag");
                }
                LogUtil.w("isShowFloatView = " + FTGameSDKConstant.isShowFloatView);
            }
            //开启自动登录界面
            if (!info.isNull("auto_login")) {
                JSONObject autoLoginJSOB = info.getJSONObject("auto_login");
                FTGameSDKConstant.isShowAutoLoginView = autoLoginJSOB.getString("flag");
                LogUtil.w("isShowAutoLoginView = " + FTGameSDKConstant.isShowAutoLoginView);
            }
            //游戏客服信息
            if (!info.isNull("kf_info")) {
                JSONObject kfInfoJSOB = info.getJSONObject("kf_info");
                // optString does not throw here: missing keys give empty strings, so kf_info
                // cannot abort the sections after it.
                FTGameSDKConstant.keFuMessage = kfInfoJSOB.optString("desc");
                FTGameSDKConstant.keFuQQ = kfInfoJSOB.optString("qq");
                FTGameSDKConstant.keFuPhone = kfInfoJSOB.optString("mobile");
                LogUtil.w("keFuQQ = " + FTGameSDKConstant.keFuQQ);
            }
            //悬浮窗透明UI显示配置
            if (!info.isNull("sdk_ui")) {
                JSONObject sdkUiJSOB = info.getJSONObject("sdk_ui");
                FTGameSDKConstant.isShowPureUI = sdkUiJSOB.getString("flag");
                LogUtil.w("isShowPureUI = " + FTGameSDKConstant.isShowPureUI);
            }

		   /*<-------------------其他配置*/
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the toutiao app id and name. app_id must convert to an int, and if it does not, the
     * stack trace is only printed and TT_APPNAME is left unchanged.
     */
    private static void otherHandle(Context context, JSONObject other) {
        try {
            if (!other.isNull("toutiao")) {
                JSONObject toutiaoJSOB = other.getJSONObject("toutiao");
                SDKConstant.TT_APPID = toutiaoJSOB.getInt("app_id");
                SDKConstant.TT_APPNAME = toutiaoJSOB.getString("app_name");
                LogUtil.w("TT_APPID = " + SDKConstant.TT_APPID);
                LogUtil.w("TT_APPNAME = " + SDKConstant.TT_APPNAME);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
