/*
 * Drives a game SDK's startup and then forwards every game call to one platform implementation
 * held in the static sdkapi. initSDK stores the context, listener and config, blocks emulators
 * with an exit-only dialog, fetches the policy config, may show a privacy dialog, and then hands
 * off to a PermissionsManager. handleInitFlow later runs the manager's init, an optional splash,
 * and initPlatformSDK, which picks GameSDK or the subclass's getPlatform and starts device
 * activation. Login, pay, role reports and lifecycle calls check sdkapi and skip or fail while it
 * is null, and most are posted to the main looper.
 */
package com.talroto.sdk.msdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.snail.antifake.jni.EmulatorDetectUtil;
import com.talroto.sdk.gamesdk.api.SIMGame;
import com.talroto.sdk.gamesdk.model.FTGameSDKConstant;
import com.talroto.sdk.gamesdk.module.login.TipsDialog;
import com.talroto.sdk.http.api.HttpManager;
import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.http.api.client.FTHttpClient;
import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.api.gamesdk.GameSDK;
import com.talroto.sdk.msdk.model.SDKConstant;
import com.talroto.sdk.msdk.model.init.InitParams;
import com.talroto.sdk.msdk.model.init.SDKDataConfig;
import com.talroto.sdk.msdk.model.login.LoginDataConfig;
import com.talroto.sdk.msdk.model.pay.MPayInfo;
import com.talroto.sdk.msdk.module.easypermissions.PermissionsManager;
import com.talroto.sdk.msdk.module.init.GetGameConfig;
import com.talroto.sdk.msdk.module.init.MSDKInitManager;
import com.talroto.sdk.msdk.module.views.SDKPrivacyPolicyDialog;
import com.talroto.sdk.msdk.module.views.SDKSplashDialog;
import com.talroto.sdk.msdk.utils.LogUtil;
import com.talroto.sdk.msdk.utils.ToastUtils;

import java.util.HashMap;

/**
 * 主要 API 类
 */
public abstract class BaseGameApi implements GameSDKInterface {
    /**
     * SDK 初始化的实体实例
     */
    public static GameSDKInterface sdkapi;
    /**
     * 全联的平台参数
     */
    public static InitParams initParams;
    /**
     * Set by initSDK and given the final init result, including failures raised later in
     * handleInitFlow and initPlatformSDK.
     */
    public SDKResultListener baseInitListener;
    /**
     * Kept so that a listener set before sdkapi exists can still be applied once initPlatformSDK
     * creates the platform.
     */
    public SDKResultListener backToLoginListener;
    public Context mContext;

    private HttpManager httpManager;
    private GetGameConfig gameConfig = null;
    private PermissionsManager permissionsManager;
    private String appKey;
    /**
     * Time of the last throttled call in milliseconds; it starts at 0, so the first call always
     * passes isQuickClick.
     */
    private long clickTime;
    /**
     * Retry counter shared by all deviceInit attempts; nothing in this class resets it.
     */
    private int devInitTime = 1;

    /**
     * SDK的初始化代码入口
     * @param context 上下文
     * @param appKey appkey
     * @param initListener SDK初始化接口监听
     */
    public void initSDK(Context context,String appKey,final SDKResultListener initListener) {
        LogUtil.w("初始化接口");
        this.mContext = context;
        this.baseInitListener = initListener;
        this.appKey = appKey;
        // Loaded first because showSplash and exit read the static initParams later.
        initParams = MSDKInitManager.getInstance().getMultiConfig(mContext);
        gameConfig = new GetGameConfig(context,baseInitListener);
        // On an emulator, init never reaches the policy or permission steps. The dialog's listener
        // only ends the process and never reports to initListener.
        if (EmulatorDetectUtil.isEmulator()) {
            TipsDialog dialog = new TipsDialog(context, new SDKResultListener() {
                @Override
                public void onSuccess(Bundle bundle) {
                    // Exits the JVM, then kills the process by pid.
                    System.exit(0);
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
                @Override
                public void onFail(int code, String msg) {
                }
            }, "本游戏禁止模拟器运行，为了保证游戏的正常运行，请使用手机真机进行游玩！感谢您的理解与支持！！");
            dialog.show();
            // Set after show so the blocking dialog cannot be dismissed.
            dialog.setCancelable(false);
        } else {
            MSDKInitManager.getInstance().requestPolicyConfig(context, appKey, new SDKResultListener() {
                @Override
                public void onSuccess(Bundle bundle) {
                    // The dialog appears only when the user has not yet accepted and the
                    // SDKConstant flag enables it; otherwise init goes straight to permissions.
                    if (!SDKDataConfig.getIsPolicy(mContext) && SDKConstant.isShowPolicy){
                        showPolicyView(mContext, new SDKResultListener() {
                            @Override
                            public void onSuccess(Bundle bundle) {
                                SDKDataConfig.setIsPolicy(mContext, true);
                                // The cast requires mContext to be an Activity; any other Context
                                // throws ClassCastException here.
                                permissionsManager = new PermissionsManager(BaseGameApi.this, (Activity) mContext);
                                permissionsManager.requestPermission(mContext);
                            }
                            @Override
                            public void onFail(int code, String msg) {
                                LogUtil.w("用户不同意隐私政策");
                                // A refusal reaches the caller as 209, not the 212 that the
                                // private dialog helper reports.
                                baseInitListener.onFail(209,"初始化失败！！");
                            }
                        });
                    }else {
                        permissionsManager = new PermissionsManager(BaseGameApi.this, (Activity) mContext);
                        permissionsManager.requestPermission(mContext);
                    }
                }
                @Override
                public void onFail(int code, String msg) {
                    // A failed policy-config request is passed to the caller unchanged, so no
                    // dialog or permission request follows.
                    initListener.onFail(code,msg);
                }
            });
        }
    }

    @Override
    public void showPolicyView(final Context context, String appKey, final SDKResultListener listener) {
        LogUtil.w("显示隐私弹窗");
        initParams = MSDKInitManager.getInstance().getMultiConfig(context);
        gameConfig = new GetGameConfig(context, baseInitListener);
        MSDKInitManager.getInstance().requestPolicyConfig(context, appKey, new SDKResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                if (!SDKDataConfig.getIsPolicy(context) && SDKConstant.isShowPolicy){
                    // Resolves to the private two-argument overload that shows the dialog.
                    showPolicyView(context,listener);
                }else {
                    listener.onSuccess(new Bundle());
                }
            }
            @Override
            public void onFail(int code, String msg) {
                listener.onFail(code,msg);
            }
        });
    }

    /**
     * 显示隐私弹窗
     * @param context
     */
    private void showPolicyView(final Context context,final SDKResultListener listener){
        SDKPrivacyPolicyDialog dialog = new SDKPrivacyPolicyDialog(context, new SDKResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                // Storing acceptance makes every later check skip the dialog.
                SDKDataConfig.setIsPolicy(context,true);
                listener.onSuccess(new Bundle());
            }
            @Override
            public void onFail(int code, String msg) {
                LogUtil.w("用户不同意隐私政策");
                // A declined policy is reported with code 212.
                listener.onFail(212,"拒绝接收隐私协议");
            }
        });
        dialog.show();
    }

    /**
     * SDK的初始化流程的处理
     * @param context 上下文
     */
    public void handleInitFlow(Context context) {
        // Uses the mContext stored by initSDK, not the context argument, so initSDK must have run
        // first.
        MSDKInitManager.getInstance().getGameConfig(mContext);
        MSDKInitManager.getInstance().init(mContext, new SDKResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                LogUtil.w("初始化完成");
                // Stored as whole seconds in a string; for example 1700000000123 ms becomes
                // "1700000000".
                FTGameSDKConstant.initSuccessTime = "" + System.currentTimeMillis() / 1000;
                // The value "1" skips the splash entirely.
                if ("1".equals(FTGameSDKConstant.isShowPureUI)) {
                    initPlatformSDK(baseInitListener);
                } else {
                    showSplash();
                }
            }

            @Override
            public void onFail(int code, String msg) {
                baseInitListener.onFail(code, msg);
            }
        });
    }

    /**
     * 显示闪屏界面
     */
    private void showSplash() {
        // The splash appears only when initParams was loaded and its splash flag is 1; a null
        // initParams continues without it.
        if (initParams != null && initParams.getIsSplashShow() == 1) {
            SDKSplashDialog splashDialog = new SDKSplashDialog(mContext);
            splashDialog.setSplashListener(new SDKSplashDialog.SplahListener() {
                @Override
                public void afterSplash() {
                    // Platform init waits until the splash finishes.
                    initPlatformSDK(baseInitListener);
                }
            });
            splashDialog.setCancelable(false);
            splashDialog.show();
        } else {
            initPlatformSDK(baseInitListener);
        }
    }

    /**
     * 此接口留给各平台去实现
     * 渠道的 SDK Api 实体类
     *
     * @param context 上下文
     * @return 渠道的 SDK 实体
     */
    public abstract GameSDKInterface getPlatform(Context context, InitParams initParams, final SDKResultListener listener);

    /**
     * 初始化平台
     */
    private synchronized void initPlatformSDK(final SDKResultListener listener) {
        // A cdata of "1" builds GameSDK with the caller's listener, so GameSDK reports init
        // itself, and activation starts at once. Any other value asks the subclass for a platform
        // through a wrapper that activates the device before reporting success.
        LogUtil.w("cdata = "+SDKDataConfig.getCdata(mContext));
        if ("1".equals(SDKDataConfig.getCdata(mContext))){ //表示是全联的
            sdkapi = new GameSDK(mContext, initParams, listener);
            deviceInit();
        }else {
            sdkapi = getPlatform(mContext, initParams, new SDKResultListener() {
                @Override
                public void onSuccess(Bundle bundle) {
                    deviceInit(); //平台初始化完成后调用设备激活接口
                    listener.onSuccess(new Bundle());
                }
                @Override
                public void onFail(int code, String msg) {
                    listener.onFail(code,msg);
                }
            });
        }
        // Reapplies a listener that setBackToLoginListener stored before sdkapi existed.
        if (backToLoginListener != null){
            sdkapi.setBackToLoginListener(backToLoginListener);
        }
    }

    @Override
    public void login(final Context context, final SDKResultListener loginListener) {
        LogUtil.w("登陆接口");
        // The 207 failure is checked before throttling, whereas pay checks throttling first.
        if (sdkapi == null){
            LogUtil.w("平台初始化未完成");
            loginListener.onFail(207,"SDK未初始化");
            return;
        }
        // A throttled login returns without calling loginListener at all.
        if (isQuickClick()) { //点击太快了，放慢一点
            LogUtil.e("点击太快了，请慢一点！！");
            return;
        }
        // Posted even when already on the main thread, so listener callbacks always arrive later.
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                sdkapi.login(context, new SDKResultListener() {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        loginListener.onSuccess(bundle);
                        LogUtil.w("<----登陆完成==={ "+bundle.toString()+"}");
                    }
                    @Override
                    public void onFail(int code, String msg) {
                        loginListener.onFail(code,msg);
                        LogUtil.w("<----登陆失败==={ code ："+code+"，msg : "+msg+" }");
                    }
                });
            }
        });
    }

    @Override
    public void logout(final Context context,final SDKResultListener listener) {
        LogUtil.w("logout接口");
        // With no sdkapi, logout returns without ever calling the listener.
        if (sdkapi != null){
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    sdkapi.logout(context, new SDKResultListener() {
                        @Override
                        public void onSuccess(Bundle bundle) {
                            listener.onSuccess(bundle);
                            LogUtil.w("<----logout完成==={ "+bundle.toString()+"}");
                        }
                        @Override
                        public void onFail(int code, String msg) {
                            listener.onFail(code,msg);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void pay(final Context context, final MPayInfo payinfo, final SDKResultListener paylistener) {
        LogUtil.w("支付接口");
        payinfo.toString();
        // A throttled pay gets no callback. clickTime is shared with login, so a login within 500
        // ms also blocks a pay.
        if (isQuickClick()) { //点击太快了，放慢一点
            return;
        }
        if (sdkapi == null){
            LogUtil.w("初始化未完成!");
            // Uses 209, the same code as a privacy refusal in initSDK.
            paylistener.onFail(209,"初始化未完成！");
        }else{
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    sdkapi.pay(context,payinfo, paylistener);
                }
            });
        }
    }

    @Override
    public void exit(final Context context, final SDKResultListener listener) {
        LogUtil.w("退出弹窗接口 ："+(initParams != null ? initParams.getUsePlatformExit() : null));
        // The platform's exit is used only when sdkapi exists and the config sets usePlatformExit
        // to 1; otherwise the SDK's own exit dialog runs.
        if (sdkapi != null && initParams != null && initParams.getUsePlatformExit() == 1){
            runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    sdkapi.exit(context, new SDKResultListener() {
                        @Override
                        public void onSuccess(Bundle bundle) {
                            // A confirmed exit clears the stored login token before the game is
                            // told.
                            LoginDataConfig.setLoginToken(context,"");
                            listener.onSuccess(bundle);
                        }
                        @Override
                        public void onFail(int code, String msg) {
                            listener.onFail(code,msg);
                        }
                    });
                }
            });
        }else {

            showExitDialog(listener);
        }
    }

    @Override
    public void setBackToLoginListener(SDKResultListener listener) {
        // The listener is stored as well as forwarded, so a platform created later also receives
        // it.
        LogUtil.w("设置返回游戏登陆界面监听");
        backToLoginListener = listener;
        if (sdkapi != null){
            sdkapi.setBackToLoginListener(listener);
        }
    }

    @Override
    public void enterGameInfo(Context context, HashMap<String, String> roleMap) {
        LogUtil.w("进入游戏接口");
        // Role reports made before init are dropped without any callback.
        if (sdkapi != null){
            sdkapi.enterGameInfo(context,roleMap);
        }
    }

    @Override
    public void createRoleInfo(Context context, HashMap<String, String> roleMap) {
        LogUtil.w("创建角色接口");
        if (sdkapi != null){
            sdkapi.createRoleInfo(context,roleMap);
        }
    }

    @Override
    public void upgradeRoleInfo(Context context, HashMap<String, String> roleMap) {
        LogUtil.w("角色升级接口");
        if (sdkapi != null){
            sdkapi.upgradeRoleInfo(context,roleMap);
        }
    }

    @Override
    public void subMitRoleInfo(Activity activity,HashMap<String, String> roleMap) {
        // Only the upgrade, create and enter action types are forwarded. A missing or other type
        // shows a toast, while a valid type with a null sdkapi is dropped without notice.
        String action = roleMap.get(SDKConstant.SUBMIT_ACTION_TYPE);
        if (action != null && (action.equals(SDKConstant.SUBMIT_ACTION_UPGRADE) || action.equals(SDKConstant.SUBMIT_ACTION_CREATE) || action.equals(SDKConstant.SUBMIT_ACTION_ENTER))){
            if (sdkapi != null){
                sdkapi.subMitRoleInfo(activity,roleMap);
            }
        }else {
            ToastUtils.showToast(activity,"角色上报类型不正确，请联系CP检查！！");
        }
    }

    @Override
    public void onStart(Context context) {
        // Each lifecycle hook does nothing until initPlatformSDK has set sdkapi.
        if (sdkapi != null){
            sdkapi.onStart(context);
        }
    }

    @Override
    public void onResume(Context context) {
        if (sdkapi != null){
            sdkapi.onResume(context);
        }
    }

    @Override
    public void onRestart(Context context) {
        if (sdkapi != null){
            sdkapi.onRestart(context);
        }
    }

    @Override
    public void onPause(Context context) {
        if (sdkapi != null){
            sdkapi.onPause(context);
        }
    }

    @Override
    public void onStop(Context context) {
        if (sdkapi != null){
            sdkapi.onStop(context);
        }
    }

    @Override
    public void onDestroy(Context context) {
        if (sdkapi != null){
            sdkapi.onDestroy(context);
        }
    }

    @Override
    public void onNewIntent(Context context, Intent intent) {
        if (sdkapi != null){
            sdkapi.onNewIntent(context,intent);
        }
    }

    @Override
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        if (sdkapi != null){
            sdkapi.onActivityResult(context,requestCode,resultCode,data);
        }
        // The permissions manager created during initSDK sees every result as well, whether or not
        // sdkapi handled it.
        if (permissionsManager != null) {
            permissionsManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
        if (sdkapi != null){
            sdkapi.onRequestPermissionsResult(context,requestCode,permissions,grantResults);
        }
        if (permissionsManager != null) {
            permissionsManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Null until initSDK or the public showPolicyView has run.
     */
    public GetGameConfig getGameConfig() {
        return gameConfig;
    }

    public String getOaid(Context context) {
        return SDKDataConfig.getOAID(context);
    }

    private void showExitDialog(final SDKResultListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());//必须在主线程弹窗
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Uses mContext, so this dialog depends on initSDK having stored a context.
                SIMGame.getInstance().exit(mContext, new SDKResultListener() {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        LoginDataConfig.setLoginToken(mContext,"");
                        listener.onSuccess(new Bundle());
                    }
                    @Override
                    public void onFail(int code, String msg) {
                    }
                });
            }
        });
    }

    /**
     * Returns true when 500 ms or less has passed since the previous call. Both branches update
     * clickTime, so steady rapid calls keep being rejected: calls at 1000, 1300 and 1700 ms give
     * false, true and true, because each gap of 300 or 400 ms is measured from the previous call.
     */
    private boolean isQuickClick() {
        long time = System.currentTimeMillis();
        if (time - clickTime > 500) { //超过500毫秒
            clickTime = time;
            return false;
        }
        LogUtil.w("玩家快速点击了，或者CP调用接口太过频繁");
        clickTime = time;
        return true;
    }

    /**
     * 于UI主线程执行任务
     *
     * @param runnable 任务
     */
    public void runOnUIThread(Runnable runnable) {
        // A new main-looper Handler is created for each call, and the task always runs
        // asynchronously.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * 设备激活
     */
    private void deviceInit() {
        // One HttpManager is created lazily and reused by every retry.
        if (httpManager == null) {
            httpManager = new HttpManager(mContext);
        }
        httpManager.deviceInitRequest(new FTHttpClient.OpenCallBack() {
            @Override
            public void onFail(int code, String msg) {
                // The counter starts at 1, and a retry is issued while it is 3 or less. If each
                // failure arrives after the previous increment, this allows three retries, four
                // attempts in all.
                if (devInitTime > 3) return;
                deviceInit();
                devInitTime++;
            }

            @Override
            public void onSuccess(ResponseData responseData) {
                LogUtil.i("设备激活成功！！");
                // A response with a code other than 200 is retried under the same shared counter,
                // even though the success message has already been logged.
                if (responseData.getCode() != 200) {
                    if (devInitTime > 3) return;
                    deviceInit();
                    devInitTime++;
                }
            }
        });
    }

}
