/*
 * Abstract base for the channel adapters. It stores the init parameters, context and result
 * listeners, runs the server steps every channel shares, and leaves channel work to the abstract
 * initPlatform, loginPlatform and payPlatform hooks. Login goes through loginPlatform, whose
 * result is handed to loginSuccessCallback; that method posts it with HttpManager.mLogin and
 * passes the response to MLoginHandle. Pay first creates an order on the server, then sends it
 * either to SIMGame or to payPlatform, chosen by a flag the server returns. Context and the
 * listeners are static, so all instances share whatever values were assigned last.
 */
package com.talroto.sdk.msdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talroto.sdk.gamesdk.api.SIMGame;
import com.talroto.sdk.http.api.HttpManager;
import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.http.api.client.FTHttpClient;
import com.talroto.sdk.msdk.api.callback.MLoginListener;
import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.model.SDKConstant;
import com.talroto.sdk.msdk.model.init.InitParams;
import com.talroto.sdk.msdk.model.login.LoginDataConfig;
import com.talroto.sdk.msdk.model.pay.MPayInfo;
import com.talroto.sdk.msdk.module.login.MLoginHandle;
import com.talroto.sdk.msdk.module.views.SDKPrivacyPolicyDialog;
import com.talroto.sdk.msdk.utils.LogUtil;
import com.talroto.sdk.msdk.utils.SDKUtils;
import com.talroto.sdk.msdk.utils.ToastUtils;

import java.util.HashMap;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract Platform
 */
public abstract class Platform implements GameSDKInterface {

    /**
     * Assigned only by initYQSDK; pay and the subclasses call SIMGame.getInstance() directly
     * instead of reading this field.
     */
    protected static SIMGame game;
    protected static String TAG_PLATFORM = "talroto_platform";
    //相关回调
    protected static Context context;
    /**
     * Starts empty. pay sends it with the order request and, on success, copies it into payinfo
     * with setExt.
     */
    protected String ext = "";//透传参数
    /**
     * Static, so each field holds the listener passed most recently through any instance. The
     * on*Fail helpers below report through these fields, so each must already be set when its
     * helper runs.
     */
    protected static SDKResultListener initListener;//初始化回调
    protected static SDKResultListener loginListener;//登录回调
    protected static SDKResultListener payListener;//支付
    protected static SDKResultListener backToLoginListener;//返回登录
    protected static InitParams initParams;

    /**
     * One HttpManager per instance, built in the constructor before initPlatform runs, so the
     * hooks can use it.
     */
    protected HttpManager httpManager = null;
    /**
     * Cleared once an order request starts and set again in both of its callbacks. While it is
     * false, pay returns at once and calls no listener.
     */
    protected boolean isPay = true;//防止多次充值

    /**
     * Assigns params, context and listener before calling initPlatform so the hook can read them.
     * Because the hook runs inside the super constructor, a subclass's own instance fields are not
     * yet initialised when it executes.
     */
    public Platform(Context context, InitParams initParams, SDKResultListener initListener) {
        LogUtil.w("Platform--->init");
        this.initParams = initParams;
        this.context = context;
        this.initListener = initListener;
        this.httpManager = new HttpManager(context);
        initPlatform(context, initListener);
    }

    protected abstract void initPlatform(Context context, SDKResultListener initListener);

    /**
     * The listener is stored statically before the hook runs, so channel callbacks and onLoginFail
     * can reach it.
     */
    @Override
    public void login(Context context, SDKResultListener loginListener) {
        LogUtil.w("Platform--->login");
        //调取渠道登录
        this.loginListener = loginListener;
        loginPlatform(context, loginListener);
    }

    protected abstract void loginPlatform(Context context, SDKResultListener loginListener);

    /**
     * android登录方法调用
     *
     * @param cxt
     * @param param
     * @param loginListener
     * @param callBack
     */
    protected void loginSuccessCallback(final Context cxt, String param, final SDKResultListener loginListener, final MLoginListener callBack) {
        // Posts the channel's login payload to the server. A network failure reaches the game as
        // code 211 with the error text. Any response, whatever its code, is passed to
        // MLoginHandle.loginData together with both the game's listener and callBack.
        httpManager.mLogin(param, new FTHttpClient.OpenCallBack() {
            @Override
            public void onFail(int code, String error) {
                //登录失败给个回调
                loginListener.onFail(211, error);
            }

            @Override
            public void onSuccess(ResponseData responseData) {
                MLoginHandle.loginData(cxt, responseData, loginListener, callBack);
            }
        });
    }

    @Override
    public void logout(Context context, SDKResultListener logoutListener) {
        LogUtil.w("Platform--->logout");
    }

    @Override
    public void setBackToLoginListener(SDKResultListener backToLoginListener) {
        LogUtil.w("Platform--->setBackToLoginListener");
        this.backToLoginListener = backToLoginListener;
    }
    /**
     * payListener is saved before the guards. The guards then run in order: a call made while an
     * order is in flight is dropped, and a call with no stored login token is refused with a
     * toast.
     */
    @Override
    public void pay(final Context context, final MPayInfo payinfo, final SDKResultListener payListener) {
        LogUtil.w("Platform--->pay");
        this.payListener = payListener;
        if (!isPay) {
            return;
        }
        if (LoginDataConfig.getLoginToken(context).equals("")) {
            ToastUtils.showToast(context, "请登录之后再发起支付");
            return;
        }
        // Cleared only after both guards pass, so a refused call never leaves pay locked.
        isPay = false;
        // Only an empty access token is replaced with the stored login token; a non-empty one from
        // the caller is kept.
        if ("".equals(payinfo.getAccess_token())) {
            payinfo.setAccess_token(LoginDataConfig.getLoginToken(context));
        }
        httpManager.payOrderRequest(payinfo, ext, new FTHttpClient.OpenCallBack() {
            @Override
            public void onFail(int code, String error) {
                // Reset first in both callbacks, so any later failure still lets the next pay call
                // through.
                isPay = true;
                payListener.onFail(208, error);
            }

            @Override
            public void onSuccess(ResponseData responseData) {
                isPay = true;
                // Only code 200 goes on to routing. Any other code shows the server message as a
                // toast and fails with 208.
                if (responseData.getCode() == 200) {
                    try {
                        // data must carry m_order_no, cch_data and cdata. A missing key throws
                        // JSONException, which the catch below reports as 208 "支付异常".
                        JSONObject jsonData = new JSONObject(responseData.getData());
                        String m_order_no = jsonData.getString("m_order_no");
                        String cchData = jsonData.getString("cch_data");

                        payinfo.setMoid(m_order_no);
                        payinfo.setExt(ext);

                        // cdata is decoded with SDKUtils.decodeSpecial, and the result must parse
                        // as JSON containing a flag key.
                        String decodeData = new SDKUtils(context).decodeSpecial(jsonData.getString("cdata"));
                        LogUtil.i("cdata:" + decodeData);
                        JSONObject objjson = new JSONObject(decodeData);
                        // 根据 flag 判断走通用支付还是渠道支付
                        String pcode = objjson.getString("flag");
                        LogUtil.w("pcode = " + pcode);
                        // Flag "1" sends payinfo to SIMGame. Any other value, for example "2",
                        // goes to the channel's payPlatform with cch_data still unparsed. Either
                        // way the result is relayed to payListener.
                        if ("1".equals(pcode)) {
                            SIMGame.getInstance().pay(context, payinfo, new SDKResultListener() {
                                @Override
                                public void onSuccess(Bundle data) {
                                    payListener.onSuccess(data);
                                }

                                @Override
                                public void onFail(int code, String message) {
                                    payListener.onFail(code, message);
                                }
                            });
                        } else {
                            payPlatform(context, payinfo, cchData, new SDKResultListener() {
                                @Override
                                public void onSuccess(Bundle data) {
                                    payListener.onSuccess(data);
                                }

                                @Override
                                public void onFail(int code, String message) {
                                    payListener.onFail(code, message);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        payListener.onFail(208, "支付异常");
                    }
                } else {
                    ToastUtils.showToast(context, responseData.getMsg());
                    payListener.onFail(208, responseData.getMsg());
                }
            }
        });

    }

    /**
     * Receives cch_data as a raw string; each subclass parses it in its own format.
     */
    protected abstract void payPlatform(Context applicationContext, MPayInfo payinfo, String cchData, SDKResultListener payListener);

    @Override
    public void exit(Context context, SDKResultListener exitListener) {
        LogUtil.w("Platform--->exit");
    }

    @Override
    public void onStart(Context context) {
        LogUtil.w("Platform--->onStart");
    }

    @Override
    public void onRestart(Context context) {
        LogUtil.w("Platform--->onRestart");
    }

    @Override
    public void onResume(Context context) {
        LogUtil.w("Platform--->onResume");
    }

    @Override
    public void onPause(Context context) {
        LogUtil.w("Platform--->onPause");
    }

    @Override
    public void onStop(Context context) {
        LogUtil.w("Platform--->onStop");
    }

    @Override
    public void onDestroy(Context context) {
        LogUtil.w("Platform--->onDestroy");
    }

    @Override
    public void onNewIntent(Context context, Intent intent) {
        LogUtil.w("Platform--->onNewIntent");
    }

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        LogUtil.w("Platform--->onActivityResult");
    }

    @Override
    public void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.w("Platform--->onRequestPermissionsResult");
    }

    /**
     * Role reports send the map to the server under a fixed action constant. infos must be
     * non-null, because toString is called on it for the log.
     */
    @Override
    public void enterGameInfo(Context context, HashMap<String, String> infos) {
        LogUtil.w("Platform--->进入游戏接口：" + infos.toString());
        httpManager.roleInfoPost(SDKConstant.SUBMIT_ACTION_ENTER, infos);
    }

    @Override
    public void createRoleInfo(Context context, HashMap<String, String> infos) {
        LogUtil.w("Platform--->创建角色接口：" + infos.toString());
        httpManager.roleInfoPost(SDKConstant.SUBMIT_ACTION_CREATE, infos);
    }

    @Override
    public void upgradeRoleInfo(Context context, HashMap<String, String> infos) {
        LogUtil.w("Platform--->角色升级接口：" + infos.toString());
        httpManager.roleInfoPost(SDKConstant.SUBMIT_ACTION_UPGRADE, infos);
    }

    /**
     * Unlike the three methods above, the action is read from the map's SUBMIT_ACTION_TYPE entry.
     */
    @Override
    public void subMitRoleInfo(Activity activity, HashMap<String, String> infos) {
        httpManager.roleInfoPost(infos.get(SDKConstant.SUBMIT_ACTION_TYPE), infos);
    }

    public synchronized static void initYQSDK() {
        game = SIMGame.getInstance();
    }

    /**
     * Notifies the static listener first (209 here, 207 for login, 208 for pay) and then posts the
     * error to the server under the matching SDK constant.
     */
    public void onInitFail(final String error) {
        LogUtil.w("Platform--->初始化失败：" + error);
        initListener.onFail(209, error);
        //上报到服务端
        httpManager.sdkErrorLogPost(SDKConstant.SDK_INIT, error);
    }

    public void onLoginFail(final String error) {
        LogUtil.w("Platform--->登陆失败：" + error);
        loginListener.onFail(207, error);
        //上报到服务端
        httpManager.sdkErrorLogPost(SDKConstant.SDK_LOGIN, error);
    }

    public void onPayFail(final String error) {
        LogUtil.w("Platform--->支付失败：" + error);
        payListener.onFail(208, error);
        //上报到服务端
        httpManager.sdkErrorLogPost(SDKConstant.SDK_PAY, error);
    }

    /**
     * Reads MULTI_CONFIG_FILE again on every call. Returns null when the properties cannot be read
     * or the key is absent.
     */
    public static String getChannelConfig(Context context, String key) {
        Properties properties = SDKUtils.readProperties(context, SDKConstant.MULTI_CONFIG_FILE);
        return properties == null ? null : properties.getProperty(key);
    }

    /**
     * 加载隐私政策的UI控制
     *
     * @param ctx
     * @param appKey
     * @param callback
     */
    @Override
    public void showPolicyView(Context ctx, String appKey, SDKResultListener callback) {
        // The dialog reports its outcome to callback.
        SDKPrivacyPolicyDialog dialog = new SDKPrivacyPolicyDialog(ctx,callback);
        dialog.show();
    }
}
