/*
 * Shows the SDK's exit dialog through a lazily created singleton. showExitDialog posts to the
 * activity's UI thread, fills the static exitBean from FTGameSDKConstant for ExitDialog to read,
 * and turns the dialog's exit callback into an onSuccess call with an empty Bundle.
 */
package com.talroto.sdk.gamesdk.module.exit;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.talroto.sdk.gamesdk.model.FTGameSDKConstant;
import com.talroto.sdk.gamesdk.model.exit.ExitBean;
import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.utils.LogUtil;

public class ExitManager {
    private static ExitManager sdkInstance;
    public static ExitBean exitBean;

    /**
     * Creation is synchronized on the class and checks for null again inside the lock, so
     * concurrent first calls end up sharing one instance.
     */
    private static ExitManager create() {
        synchronized (ExitManager.class) {
            if (sdkInstance == null) {
                sdkInstance = new ExitManager();
            }
        }
        return sdkInstance;
    }


    public static ExitManager getInstance(){
        if (sdkInstance == null) {
            return create();
        } else {
            return sdkInstance;
        }
    }

    public void showExitDialog(final Context context, final SDKResultListener exitListener) {
        // A null context returns silently without notifying exitListener; a non-null context must
        // be an Activity for the cast below.
        if (context == null)
            return;
        LogUtil.w("S层开始退出游戏");
        ((Activity) context).runOnUiThread(new Runnable() {

            public void run() {
                exitBean = new ExitBean();
                exitBean.setImgPath(FTGameSDKConstant.exitImgUrl);// 广告的地址
                exitBean.setImgUrl(FTGameSDKConstant.exitToUrl);// 点击之后跳转到的地址
                ExitDialog dialog = new ExitDialog(context, new ExitDialog.ExitCallBack() {
                    public void exit() {
                        exitListener.onSuccess(new Bundle());
                        LogUtil.w("S层退出游戏成功");
                    }

                });
                // Cancelling by back press or by a touch outside only closes the dialog;
                // exitListener is not called in that case.
                dialog.setCanceledOnTouchOutside(true);
                dialog.setCancelable(true);
                dialog.show();
            }
        });

    }

}
