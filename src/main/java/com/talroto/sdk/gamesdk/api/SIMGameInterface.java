package com.talroto.sdk.gamesdk.api;

import android.content.Context;

import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.model.pay.MPayInfo;

import java.util.HashMap;

/**
 * 自有账号体系接口
 */
public interface SIMGameInterface {
    void init(Context context, SDKResultListener initCallback);

    void login(Context context, SDKResultListener listener);

    void changeAccount(Context context, SDKResultListener listener);

    /**
     * Only registers a listener. Like every method here it returns void, so results arrive later
     * through the listener.
     */
    void setSwitchAccountListener(SDKResultListener listener);

    void setBackToGameLoginListener(SDKResultListener listener);

    /**
     * The order details travel in payInfo, and the outcome is reported to payListener, not
     * returned.
     */
    void pay(Context context, MPayInfo payInfo, SDKResultListener payListener);

    void submitRoleInfo(HashMap<String, String> roleInfo);

    void exit(Context context, SDKResultListener listener);
}
