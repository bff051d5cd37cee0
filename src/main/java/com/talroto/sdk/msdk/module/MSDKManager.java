package com.talroto.sdk.msdk.module;

import android.content.Context;

import com.talroto.sdk.msdk.module.views.SDKNoticeDialog;
import com.talroto.sdk.msdk.module.views.SDKUpdateDialog;

/**
 * 初始化、登录后弹出的公告和更新界面
 */
public class MSDKManager {

    /**
     * @param isForce 强制公告不可取消
     */
    public static void showNoticeDialog(Context context, String url, boolean isForce) {
        // The second argument is the inverse of isForce.
        SDKNoticeDialog dialog = new SDKNoticeDialog(context, !isForce);
        dialog.setUrl(url);
        dialog.show();
    }

    public static void showUpdateDialog(Context context, boolean isForce, String tips, String url, String version) {
        // Each call builds and shows a new dialog, so repeated calls stack dialogs.
        new SDKUpdateDialog(context, isForce, tips, url, version).show();
    }
}
