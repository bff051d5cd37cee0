/*
 * Thin dispatcher that hands login, account switching, payment and exit to their module
 * singletons. It keeps the switch-account and back-to-login listeners in static fields, so every
 * instance shares them. Login wraps the caller's listener so that the logged-in state is recorded
 * after a success.
 */
package com.talroto.sdk.gamesdk.api;

import android.content.Context;
import android.os.Bundle;

import com.talroto.sdk.gamesdk.module.exit.ExitManager;
import com.talroto.sdk.gamesdk.module.login.LoginManager;
import com.talroto.sdk.gamesdk.module.pay.PayManager;
import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.model.login.LoginDataConfig;
import com.talroto.sdk.msdk.model.pay.MPayInfo;

public class SIMGameManager {
    public static Context yqContext;
    public static SDKResultListener switchAccountListener;
    public static SDKResultListener backToGameLoginListener;// 退出账号


    public void login(final Context context, final SDKResultListener listener) {
        //登录
        LoginManager.getInstance().login(context, new SDKResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                // The caller is notified before the flag is stored through LoginDataConfig, so
                // code running inside the caller's onSuccess still reads the old login state.
                listener.onSuccess(bundle);
                LoginDataConfig.setIsLogin(context, true);
            }

            @Override
            public void onFail(int code, String msg) {
                listener.onFail(code, msg);
            }
        });
    }

    public void changeAccount(Context context, SDKResultListener listener) {
        LoginManager.getInstance().changeAccount(context, listener);
    }

    public void pay(Context context, MPayInfo payInfo, SDKResultListener payListener) {
        PayManager.getInstance().showPayDialog(context, payInfo, payListener);
    }

    public void exit(Context context, SDKResultListener listener) {
        ExitManager.getInstance().showExitDialog(context, listener);
    }

    /**
     * The field is static, so a later call on any instance replaces the listener for all of them.
     */
    public void setSwitchAccountListener(SDKResultListener listener) {
        switchAccountListener = listener;
    }

    public void setBackToGameLoginListener(SDKResultListener listener) {
        backToGameLoginListener = listener;
    }

}
