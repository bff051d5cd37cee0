/*
 * Runs the runtime permission step of SDK start-up and, once it settles, hands control back
 * through mGameApi.handleInitFlow. requestPermission picks the missing permissions not asked for
 * in the last 48 hours and requests them. The host must forward onRequestPermissionsResult and
 * onActivityResult here; EasyPermissions then calls onPermissionsGranted or onPermissionsDenied. A
 * denial while phone state or write storage is still missing shows a dialog. That dialog either
 * opens the system settings screen, resuming through onActivityResult, or continues init at once.
 */
package com.talroto.sdk.msdk.module.easypermissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.talroto.sdk.msdk.api.BaseGameApi;
import com.talroto.sdk.msdk.model.SDKConstant;
import com.talroto.sdk.msdk.model.init.SDKDataConfig;
import com.talroto.sdk.msdk.module.easypermissions.helper.PermissionHelper;
import com.talroto.sdk.msdk.module.views.SDKConfirmDialog;
import com.talroto.sdk.msdk.utils.LayoutUtil;
import com.talroto.sdk.msdk.utils.LogUtil;

import java.util.LinkedList;
import java.util.List;

public class PermissionsManager implements EasyPermissions.PermissionCallbacks {

    /**
     * 2457 and, on the next line, 2457 + 273 = 2730 are request codes. The first is the one named
     * by the annotation on requestReadPhoneStatePer.
     */
    private static final int PER_READ_PHONE_STATE = 2457;
    private static final int PER_WRITE_EXTERNAL_STORAGE = PER_READ_PHONE_STATE + 273;

    /**
     * Both the permission request and the settings screen are started with this code.
     */
    private static final int PER_SETTING = 3003;

    private Activity mActivity;

    private BaseGameApi mGameApi;

    private SDKConfirmDialog mDialog;

    /**
     * Number of permissions in the latest request. onPermissionsGranted continues init only when
     * every one of them was granted.
     */
    private int mRequested;

    public PermissionsManager(BaseGameApi manager, Activity activity) {
        mGameApi = manager;
        mActivity = activity;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result from the settings screen continues init, whether or not the user changed
        // anything there.
        if (PER_SETTING == requestCode) {
            // 从申请权限界面回来进行继续
            mGameApi.handleInitFlow(mActivity);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // With any of the request denied, onPermissionsDenied follows and goes on from there.
        if (perms.size() == mRequested) {
            mGameApi.handleInitFlow(mActivity);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, final List<String> perms) {
        // Only phone state and write storage are checked here. A missing read storage permission
        // alone shows no dialog, and init goes on.
        if (!hasPermissions()) {
            // The dialog is built once and reused on later denials, so its listeners stay bound to
            // this manager.
            if (mDialog == null) {
                int resId = LayoutUtil.getIdByName("sim_Mdialog", "style", mActivity.getPackageName(), mActivity);
                mDialog = new SDKConfirmDialog(mActivity, resId, "程序需要开启所有权限才能正常运行！\n请打开设置界面-权限管理，开启所有权限！");
                mDialog.setConfirmText("马上开启");
                mDialog.setCancelText("下次再说");
                // The dialog can't be dismissed by back or an outside touch, so the user must
                // press one of the two buttons. Both lead on, either to settings or to continuing
                // init.
                mDialog.setCancelable(false);
                mDialog.setConfirmListenr(new SDKConfirmDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        mDialog.dismiss();
                        // 去系统设置页
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                .setData(Uri.fromParts("package", mActivity.getPackageName(), null));
                        // The user's return from settings arrives in onActivityResult with
                        // PER_SETTING, which resumes init.
                        mActivity.startActivityForResult(intent, PER_SETTING);
                    }

                    @Override
                    public void onCancel() {
                        mDialog.dismiss();
                        mGameApi.handleInitFlow(mActivity);
                    }
                });
            }
            mDialog.show();
        } else {
            mGameApi.handleInitFlow(mActivity);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 将请求结果传递EasyPermission库处理
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    public boolean hasPermissions(){
        return EasyPermissions.hasPermissions(mActivity, Manifest.permission.READ_PHONE_STATE)
                && EasyPermissions.hasPermissions(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 权限申请
     */
    public void requestPermission(final Context context) {
        if (SDKConstant.applyPermission) {
            // 使用权限
            // 权限检查
            requestReadPhoneStatePer(context);
        } else {
            // 不使用权限
            LogUtil.noDebug("===============不获取 权限===============");
                mGameApi.handleInitFlow(context);
        }
    }

    @AfterPermissionGranted(PER_READ_PHONE_STATE)
    private void requestReadPhoneStatePer(Context context) {
        List<String> list = new LinkedList<>();
        // A permission is asked for only if it is missing and its stored last-ask time is more
        // than 172800000 ms (48 × 3600 × 1000) ago; one asked 10 hours ago is left out. The time
        // is saved before the request, so a denial still starts a new 48-hour wait. A non-numeric
        // stored value makes Long.parseLong throw.
        if (!EasyPermissions.hasPermissions(mActivity, Manifest.permission.READ_PHONE_STATE)) {
            long readPhoneStampTime = System.currentTimeMillis() - Long.parseLong(SDKDataConfig.getLastPermissionTimestamp(context, Manifest.permission.READ_PHONE_STATE));
            if (readPhoneStampTime > 172800000L) {
                SDKDataConfig.setLastPermissionTimestamp(context, Manifest.permission.READ_PHONE_STATE);
                list.add(Manifest.permission.READ_PHONE_STATE);
            }
        }
        if (!EasyPermissions.hasPermissions(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            long writeStorageStampTime = System.currentTimeMillis() - Long.parseLong(SDKDataConfig.getLastPermissionTimestamp(context, Manifest.permission.WRITE_EXTERNAL_STORAGE));
            if (writeStorageStampTime > 172800000L) {
                SDKDataConfig.setLastPermissionTimestamp(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }
        if (!EasyPermissions.hasPermissions(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            long readStorageStampTime = System.currentTimeMillis() - Long.parseLong(SDKDataConfig.getLastPermissionTimestamp(context, Manifest.permission.READ_EXTERNAL_STORAGE));
            if (readStorageStampTime > 172800000L) {
                SDKDataConfig.setLastPermissionTimestamp(context, Manifest.permission.READ_EXTERNAL_STORAGE);
                list.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }
        // Nothing is left to ask, either because everything is granted or because it was asked
        // recently, so init continues with no permission callback.
        if (list.size() == 0) {
            mGameApi.handleInitFlow(context);
            return;
        }
        String[] per = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            per[i] = list.get(i);
        }
        // Set before the request so the granted callback compares against this request's count.
        mRequested = per.length;
        PermissionHelper.newInstance(mActivity).directRequestPermissions(PER_SETTING, per);
    }
}
