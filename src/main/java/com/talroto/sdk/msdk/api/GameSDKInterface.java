package com.talroto.sdk.msdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.model.pay.MPayInfo;

import java.util.HashMap;

/**
 * SDK对外接口
 */
public interface GameSDKInterface {
    /**
     * Shows the policy view for appKey and reports the outcome through listener.
     */
    void showPolicyView(Context context, String appKey, SDKResultListener listener);

    void login(Context context, SDKResultListener loginListener);

    void logout(Context context, SDKResultListener logoutListener);

    void pay(Context context, MPayInfo payInfo, SDKResultListener payListener);

    void exit(Context context, SDKResultListener exitListener);

    void setBackToLoginListener(SDKResultListener listener);

    /**
     * Role data is passed as string key/value pairs.
     */
    void enterGameInfo(Context context, HashMap<String, String> roleMap);

    void createRoleInfo(Context context, HashMap<String, String> roleMap);

    void upgradeRoleInfo(Context context, HashMap<String, String> roleMap);

    void subMitRoleInfo(Activity activity, HashMap<String, String> roleMap);

    /**
     * The lifecycle methods below are meant to be forwarded from the matching callbacks of the
     * host Activity.
     */
    void onStart(Context context);

    void onRestart(Context context);

    void onResume(Context context);

    void onPause(Context context);

    void onStop(Context context);

    void onDestroy(Context context);

    void onNewIntent(Context context, Intent intent);

    /**
     * Activity and permission results must also be forwarded, with requestCode unchanged, so the
     * channel can match its own requests.
     */
    void onActivityResult(Context context, int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults);
}
