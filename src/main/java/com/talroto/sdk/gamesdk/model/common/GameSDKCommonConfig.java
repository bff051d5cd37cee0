package com.talroto.sdk.gamesdk.model.common;

import android.content.Context;

import com.talroto.sdk.msdk.model.SDKConstant;
import com.talroto.sdk.msdk.utils.SharePrefController;

/**
 * 自有账号界面的本地选项
 */
public class GameSDKCommonConfig {
    /**
     * Key in the shared FT_PREFS file. Renaming it loses the user's saved choice.
     */
    private static final String BIND_CHECKED = "bind_checked";

    /**
     * 绑定手机界面"不再提示"是否勾选
     */
    public static boolean getBindChecked(Context context) {
        // Defaults to false, so in mode "1" the bind screen keeps showing until the box is ticked.
        return SharePrefController.getBooleanData(SDKConstant.FT_PREFS, context, BIND_CHECKED, false);
    }

    public static void setBindChecked(Context context, boolean checked) {
        SharePrefController.putBooleanData(SDKConstant.FT_PREFS, context, BIND_CHECKED, checked);
    }
}
