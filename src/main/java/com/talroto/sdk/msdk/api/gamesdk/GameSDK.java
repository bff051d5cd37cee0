/*
 * Adapter that sends every channel hook to the SIMGame singleton: init, login, logout as
 * changeAccount, pay, exit and the back-to-login listener. Login wraps SIMGame's login_token as an
 * access_token payload and sends it through the base loginSuccessCallback for server verification.
 * The floating view is hidden when the game pauses and shown again on resume.
 */
package com.talroto.sdk.msdk.api.gamesdk;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.talroto.sdk.gamesdk.api.SIMGame;
import com.talroto.sdk.gamesdk.module.floatView.FloatViewManager;
import com.talroto.sdk.msdk.api.Platform;
import com.talroto.sdk.msdk.api.callback.MLoginListener;
import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.model.init.InitParams;
import com.talroto.sdk.msdk.model.pay.MPayInfo;
import com.talroto.sdk.msdk.utils.LogUtil;
import com.talroto.sdk.msdk.utils.app.GameUtils;

import java.util.HashMap;

/**
 * 统一SDK
 */
public class GameSDK extends Platform {
    public GameSDK(Context context, InitParams initParams, SDKResultListener initListener) {
        super(context, initParams, initListener);
    }

    @Override
    protected void initPlatform(Context context, SDKResultListener initListener) {
        // The game's init listener goes straight to SIMGame, so SIMGame alone decides when init
        // succeeds or fails.
        SIMGame.getInstance().init(context, initListener);
    }

    @Override
    protected void loginPlatform(final Context context, final SDKResultListener loginListener) {
        SIMGame.getInstance().login(context, new SDKResultListener() {
            @Override
            public void onSuccess(Bundle data) {
                // login_token from the result Bundle becomes the single access_token entry of a
                // map, which GameUtils.mapToJson turns into the payload string.
                String accessToken = data.getString("login_token");
                HashMap<String, String> serverdata = new HashMap<>();
                serverdata.put("access_token", accessToken);
                String content = GameUtils.mapToJson(serverdata);
                // This callBack only logs. The game's loginListener is passed separately and is
                // handled by MLoginHandle.
                GameSDK.this.loginSuccessCallback(context, content, loginListener, new MLoginListener() {
                    @Override
                    public void data(String loginData, String uinfo) {
                        LogUtil.i("最终的：data--->" + loginData + ";uinfo:" + uinfo);
                    }
                });
            }

            @Override
            public void onFail(int code, String msg) {
                // SIMGame's own code is replaced by 207. The string concatenation turns a null msg
                // into the text "null".
                loginListener.onFail(207, "" + msg);
            }
        });
    }

    @Override
    public void logout(Context context, SDKResultListener logoutListener) {
        super.logout(context, logoutListener);
        // The base method only logs, so the actual logout is SIMGame.changeAccount, and that
        // method reports to logoutListener.
        SIMGame.getInstance().changeAccount(context, logoutListener);
    }

    @Override
    protected void payPlatform(Context applicationContext, MPayInfo payinfo, String cchData, SDKResultListener payListener) {
        Log.i("talroto-sdk", "透传参数：" + payinfo.getExt());
        // cchData is not used here; payinfo goes to SIMGame exactly as the base pay flow filled
        // it.
        SIMGame.getInstance().pay(applicationContext, payinfo, payListener);
    }

    @Override
    public void exit(final Context context, final SDKResultListener exitListener) {
        SIMGame.getInstance().exit(context, exitListener);
    }

    @Override
    public void setBackToLoginListener(SDKResultListener backToLoginListener) {
        super.setBackToLoginListener(backToLoginListener);
        // The listener is kept in the base static field and also registered with SIMGame, which
        // invokes it.
        SIMGame.getInstance().setBackToGameLoginListener(backToLoginListener);
    }

    @Override
    public void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public void onPause(Context context) {
        super.onPause(context);
        //用户切后台隐藏悬浮窗
        FloatViewManager.getInstance().dmiss();

    }

    @Override
    public void onResume(Context context) {
        super.onResume(context);
        // Shows the float view again using the resumed context, the counterpart of dmiss in
        // onPause.
        FloatViewManager.getInstance().show(context);
    }

}
