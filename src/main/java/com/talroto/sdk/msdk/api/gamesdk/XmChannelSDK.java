/*
 * Adapter from the Platform flow to the MiCommplatform channel SDK. Init records the user's
 * agreement with the channel, starts OAID retrieval and reports success at once. Login maps the
 * channel's result codes to game codes and sends uid and session to the server through
 * loginSuccessCallback. Pay builds a MiBuyInfo from the server's cch_data plus role fields of
 * MPayInfo, then maps the channel's pay codes. Entering the game is reported to both the server
 * and the channel, and exit ends the process once the channel confirms. Most calls cast the
 * Context to Activity, so callers must pass an Activity.
 */
package com.talroto.sdk.msdk.api.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.talroto.sdk.msdk.api.Platform;
import com.talroto.sdk.msdk.api.callback.MLoginListener;
import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.model.init.InitParams;
import com.talroto.sdk.msdk.model.init.SDKDataConfig;
import com.talroto.sdk.msdk.model.pay.MPayInfo;
import com.talroto.sdk.msdk.utils.LogUtil;
import com.talroto.sdk.msdk.utils.app.GameUtils;
import com.wksdk.oaid.OaidFactory;
import com.wksdk.oaid.OaidListener;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.RoleData;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class XmChannelSDK extends Platform {

    public XmChannelSDK(Context context, InitParams initParams, SDKResultListener initListener) {
        super(context, initParams, initListener);
    }

    private static final String TAG = "mi ----------------> ";

    @Override
    protected void initPlatform(final Context context, SDKResultListener initListener) {
        // Casts to Activity; any other Context fails here with ClassCastException.
        MiCommplatform.getInstance().onUserAgreed((Activity) context);
        // OAID arrives asynchronously and is stored through SDKDataConfig.putOAID whenever the
        // listener fires.
        OaidFactory.getDefault().initOaid(context, new OaidListener() {
            @Override
            public void OnIdsAvalid(String oaid, String vaid, String aaid) {
                SDKDataConfig.putOAID(context, oaid);//保存OAID
            }
        });
        // Success is reported straight away, without waiting for the OAID callback.
        initListener.onSuccess(new Bundle());
    }

    @Override
    protected void loginPlatform(Context context, final SDKResultListener loginListener) {
        this.loginListener = loginListener;
        LogUtil.noDebug(TAG + "开始调用渠道SDK的登录");
        MiCommplatform.getInstance().miLogin((Activity) context, new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(int code, MiAccountInfo miAccountInfo) {
                Log.i(TAG, "login code:" + code);
                // Code 0 leads to server verification. -12 becomes 205 "取消登录", -18006 calls no
                // listener at all, and every other code becomes 207.
                switch (code) {
                    case 0: {
                        String uid = miAccountInfo.getUid();
                        String session = miAccountInfo.getSessionId();
                        //uid session
                        loginToServer(uid, session);
                    }
                    break;
                    case -12: {
                        loginListener.onFail(205, "取消登录");
                    }
                    break;
                    case -18006:
                        // 此返回码不做处理
                        break;

                    default: {
                        loginListener.onFail(207, "登录失败");
                    }
                    break;
                }
            }
        });
    }

    // uid, sessionId
    private void loginToServer(final String uid, final String session) {

        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread of the static context from the constructor, not the
                // context passed to login. uid and session become two map entries, turned into the
                // payload string by GameUtils.mapToJson.
                HashMap<String, String> data = new HashMap<>();
                data.put("uid", uid);
                data.put("session", session);
                String content = GameUtils.mapToJson(data);
                // This callBack only logs; the static loginListener receives the result through
                // MLoginHandle.
                loginSuccessCallback(context, content, loginListener, new MLoginListener() {
                    @Override
                    public void data(String data, String uinfo) {
                        LogUtil.noDebug(TAG + "小米 渠道SDK登陆成功之后与服务端验证" + " data : " + data + "\n uinfo : " + uinfo);
                    }
                });
            }
        });
    }


    /**
     * No channel call is made, and logoutListener must be non-null.
     */
    @Override
    public void logout(final Context context, final SDKResultListener logoutListener) {
        super.logout(context, logoutListener);
        LogUtil.noDebug(TAG + "开始调用SDK的登出 ");
        // 小米这边无回调，这里直接返回成功
        logoutListener.onSuccess(new Bundle());
    }

    @Override
    public void pay(Context context, MPayInfo payinfo, SDKResultListener payListener) {
        // Nothing is added; the base order request runs and, for any flag other than "1", ends in
        // payPlatform below.
        super.pay(context, payinfo, payListener);
    }

    @Override
    protected void payPlatform(final Context applicationContext, MPayInfo mPayInfo, String cchData, final SDKResultListener payResultListener) {
        // The appid config value is only read for this log line.
        LogUtil.noDebug(TAG + "支付" + getChannelConfig(applicationContext, "appid"));

        try {
            // cch_data must hold a string cpOrderId and an integer amount, for example
            // {"cpOrderId":"A1","amount":6}. On JSONException only the stack trace is printed and
            // payResultListener gets no call.
            JSONObject objectJson = new JSONObject(cchData);
            final String cpOrderId = objectJson.getString("cpOrderId"); //从我们服务器以订单号形式获取
            int amount = objectJson.getInt("amount");
            //传递Cp订单号
            MiBuyInfo miBuyInfo = new MiBuyInfo();
            miBuyInfo.setCpOrderId(cpOrderId);
            // The MPayInfo dext value is passed to the channel as the CP user info.
            miBuyInfo.setCpUserInfo(mPayInfo.getDext());
            miBuyInfo.setAmount(amount); //金额只能为整数

            Bundle mBundle = new Bundle();
            // balance and vip are sent empty. lv is the role level turned into a string, so level
            // 30 is sent as "30".
            mBundle.putString("balance", "");//当前余额
            mBundle.putString("vip", "");//vip等级
            mBundle.putString("lv", String.valueOf(mPayInfo.getDrlevel()));//角色等级
            mBundle.putString("partyName", mPayInfo.getPartyName());//工会、帮派
            mBundle.putString("roleName", mPayInfo.getDrname());//角色名为必填字段
            mBundle.putString("roleId", mPayInfo.getDrid());//游戏中角色id
            mBundle.putString("serverName", mPayInfo.getDsname());//所在服务器

            miBuyInfo.setExtraInfo(mBundle);//支付参数扩展信息

            MiCommplatform.getInstance().miUniPay((Activity) applicationContext, miBuyInfo, new OnPayProcessListener() {
                @Override
                public void finishPayProcess(int code) {
                    // 0 becomes success with an empty Bundle, -18004 becomes 206 "取消支付", -18006
                    // gets no callback, and any other code fails with 208 and includes the channel
                    // code in the message.
                    switch (code) {
                        case 0:
                            payResultListener.onSuccess(new Bundle());
                            break;
                        case -18004:
                            payResultListener.onFail(206, "取消支付");
                            break;
                        case -18006:
                            // 此返回码不做处理
                            break;
                        default:
                            payResultListener.onFail(208, "支付失败, 渠道Code :" + code);
                            break;
                    }
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void exit(final Context context, final SDKResultListener exitResultListener) {
        super.exit(context, exitResultListener);
        LogUtil.noDebug(TAG + "开始调用SDK的退出游戏 ");
        MiCommplatform.getInstance().miAppExit((Activity) context, new OnExitListner() {
            @Override
            public void onExit(int code) {
                Log.i(TAG, "code:" + code);
                // Only 10001 reports success and then kills the process, so the listener runs
                // before the kill. Other codes produce no callback.
                if (code == 10001) {
                    exitResultListener.onSuccess(new Bundle());
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        });
    }

    private SDKResultListener mLogoutListener;
    /**
     * 设置返回登录监听，用于账号切换
     *
     * @param logoutListener
     */
    @Override
    public void setBackToLoginListener(SDKResultListener logoutListener) {
        super.setBackToLoginListener(logoutListener);
        // Kept in this field as well as in the base class; nothing reads mLogoutListener.
        mLogoutListener = logoutListener;
    }

    /**
     * 角色数据上报接口  --->场景1：进入游戏
     *
     * @param context
     * @param infos
     */
    @Override
    public void enterGameInfo(Context context, HashMap<String, String> infos) {
        // The base server post runs first, then the channel gets a RoleData whose fields come from
        // the roleLevel, roleId, roleName, serverId and serverName keys; an absent key yields
        // null.
        super.enterGameInfo(context, infos);
        // 场景：1
        LogUtil.noDebug(TAG + "enterGameInfo进服上报");
        RoleData data = new RoleData();
        data.setLevel(infos.get("roleLevel"));
        data.setRoleId(infos.get("roleId"));
        data.setRoleName(infos.get("roleName"));
        data.setServerId(infos.get("serverId"));
        data.setServerName(infos.get("serverName"));
        MiCommplatform.getInstance().submitRoleData((Activity) context, data);
    }

    /**
     * 角色数据上报接口  --->场景2：创建角色
     *
     * @param infos
     */
    @Override
    public void createRoleInfo(Context context, HashMap<String, String> infos) {
        // Only the base server report and a log run; the channel receives nothing for role
        // creation.
        super.createRoleInfo(context, infos);
        // 场景：2
        LogUtil.noDebug(TAG + "enterGameInfo创角上报");
    }

    /**
     * 角色数据上报接口  --->场景3：提交角色升级
     *
     * @param context
     * @param infos
     */
    @Override
    public void upgradeRoleInfo(Context context, HashMap<String, String> infos) {
        // Like creation, a level-up is posted to the server only, not to the channel.
        super.upgradeRoleInfo(context, infos);
        // 场景：3
        LogUtil.noDebug(TAG + "enterGameInfo升级上报");
    }

    @Override
    public void onDestroy(Context context) {
        // These lifecycle overrides only add a channel-tagged log beside the base log; none of
        // them calls the channel SDK.
        LogUtil.noDebug(TAG + "onDestroy");
        super.onDestroy(context);
    }

    @Override
    public void onResume(Context context) {
        super.onResume(context);
        LogUtil.noDebug(TAG + "onResume");
    }

    @Override
    public void onPause(Context context) {
        super.onPause(context);
        LogUtil.noDebug(TAG + "onPause");
    }

    @Override
    public void onRestart(Context context) {
        super.onRestart(context);
        LogUtil.noDebug(TAG + "onRestart");
    }

    @Override
    public void onStop(Context context) {
        super.onStop(context);
        LogUtil.noDebug(TAG + "onStop");
    }

    @Override
    public void onStart(Context context) {
        super.onStart(context);
        LogUtil.noDebug(TAG + "onStart");
    }

    @Override
    public void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
    }
}
