package com.talroto.sdk.msdk.module.easypermissions.helper;

import android.app.Activity;

/**
 * 向系统申请权限
 */
public class PermissionHelper {
    private final Activity mActivity;

    private PermissionHelper(Activity activity) {
        mActivity = activity;
    }

    public static PermissionHelper newInstance(Activity activity) {
        return new PermissionHelper(activity);
    }

    public void directRequestPermissions(int requestCode, String... perms) {
        // Needs API 23 or later. Results come back through the Activity's
        // onRequestPermissionsResult with this requestCode.
        mActivity.requestPermissions(perms, requestCode);
    }
}
