/*
 * Singleton facade the game calls for SDK init, login, account switching, payment and exit. init
 * builds a fresh SIMGameManager and HttpManager, then sends an init request: a success response
 * goes to SIMInitHandle.handleInitRsp, and a failure reaches the caller's listener as code 211.
 * Every other entry point creates the manager lazily if it is still null and then forwards to it.
 * Because of that, those calls work before init, but only init ever sets httpManager.
 */
package com.talroto.sdk.gamesdk.api;

import android.content.Context;

import com.talroto.sdk.gamesdk.module.init.SIMInitHandle;
import com.talroto.sdk.http.api.HttpManager;
import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.http.api.client.FTHttpClient;
import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.model.pay.MPayInfo;

import java.util.HashMap;

public class SIMGame implements SIMGameInterface {


    public static boolean isSQLoginSuccess = false;
    public static SDKResultListener switchAccountListener;
    public static SDKResultListener backToGameLoginListener;// 退出账号
    private static SIMGame sdkInstance;
    private SIMGameManager game;
    /**
     * Assigned only inside init, so it stays null until init has been called.
     */
    public HttpManager httpManager;


    /**
     * 创建单例
     */
    private static SIMGame create() {
        synchronized (SIMGame.class) {
            if (sdkInstance == null) {
                sdkInstance = new SIMGame();
            }
        }
        return sdkInstance;
    }

    /**
     * Returns the one shared instance, creating it through create on first use.
     */
    public static SIMGame getInstance() {
        if (sdkInstance == null) {
            sdkInstance = create();
        }
        return sdkInstance;
    }

    @Override
    public void init(final Context context, final SDKResultListener initCallback) {
        game = new SIMGameManager();
        httpManager = new HttpManager(context);

        httpManager.initSIMReauest(new FTHttpClient.OpenCallBack() {
            @Override
            public void onSuccess(ResponseData responseData) {
                SIMInitHandle.handleInitRsp(context, responseData, initCallback);
            }

            @Override
            public void onFail(int erroeCode, String errromsg) {
                // The HTTP client's own error code is dropped here, so the caller always sees 211
                // together with the client's message.
                initCallback.onFail(211, errromsg);
            }
        });

    }

    /**
     * 登录游戏
     */
    @Override
    public void login(Context context, SDKResultListener listener) {
        // Lazy creation lets login run even if init never did; SIMGameManager keeps its listeners
        // in static fields, so a new instance here loses no state.
        if (game == null) {
            game = new SIMGameManager();
        }
        game.login(context, listener);
    }

    /**
     * 切换账号
     */
    @Override
    public void changeAccount(Context context, SDKResultListener listener) {
        if (game == null) {
            game = new SIMGameManager();
        }
        game.changeAccount(context, listener);
    }

    /**
     * 设置切换账号监听
     */
    @Override
    public void setSwitchAccountListener(SDKResultListener listener) {
        if (game == null) {
            game = new SIMGameManager();
        }
        // The listener is stored in SIMGameManager's static field, not in
        // SIMGame.switchAccountListener, which nothing in this class assigns.
        game.setSwitchAccountListener(listener);
    }

    /**
     * 设置返回到游戏的登录监听
     */
    @Override
    public void setBackToGameLoginListener(SDKResultListener listener) {
        if (game == null) {
            game = new SIMGameManager();
        }
        game.setBackToGameLoginListener(listener);
    }

    /**
     * 实现支付操作
     */
    @Override
    public void pay(Context context, MPayInfo payInfo, SDKResultListener payListener) {
        if (game == null) {
            game = new SIMGameManager();
        }
        game.pay(context, payInfo, payListener);
    }

    /**
     * 提交游戏角色信息
     */
    @Override
    public void submitRoleInfo(HashMap<String, String> roleInfo) {

    }

    /**
     * 游戏退出，显示游戏退出对话框
     */
    @Override
    public void exit(Context context, SDKResultListener listener) {
        if (game == null) {
            game = new SIMGameManager();
        }
        game.exit(context, listener);
    }

}
