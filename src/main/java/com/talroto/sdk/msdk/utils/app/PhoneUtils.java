package com.talroto.sdk.msdk.utils.app;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;

/**
 * 手机屏幕及型号信息
 */
public class PhoneUtils {

    /**
     * Width and height in pixels, from the resources' display metrics.
     */
    public static Point getDisplay(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Plain Build.BRAND and Build.MODEL values.
     */
    public static String getDiviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
