package com.talroto.sdk.msdk.utils.app;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Button;
import android.widget.TextView;

import com.talroto.sdk.msdk.utils.NetworkUtils;
import com.talroto.sdk.msdk.utils.ToastUtils;

/**
 * 应用及设备信息工具
 */
public class AppUtils {
    /**
     * SDK主题色
     */
    private static final int THEME_COLOR = Color.parseColor("#FF7A1F");

    public static void setButtonColor(Context context, Button button) {
        button.setBackgroundColor(THEME_COLOR);
        button.setTextColor(Color.WHITE);
    }

    public static void setTextViewColor(Context context, TextView textView) {
        textView.setTextColor(THEME_COLOR);
    }

    public static boolean isInstallApp(Context context, String packageName) {
        try {
            // A NameNotFoundException means not installed. From Android 11 this also returns false
            // for packages not visible to this app.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // A package with no launch activity is silently ignored.
        if (intent != null) {
            // NEW_TASK lets a non-Activity context start the activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 打开安装包地址进行下载安装
     */
    public static void installApp(Context context, String url) {
        // If no app can handle the parsed URL, startActivity throws ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // When lookup fails, the version getters fall back to "" and 0.
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // versionCode is deprecated from API 28 and holds only the lower 32 bits of the long
        // version code.
        return info == null ? 0 : info.versionCode;
    }

    public static String getOSversion() {
        return Build.VERSION.RELEASE;
    }

    public static String getNetType(Context context) {
        return NetworkUtils.getCurrentNetworkType(context);
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getAppDeviceId(Context context) {
        // ANDROID_ID can be null and is then mapped to "". From Android 8 it differs per signing
        // key and user.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 大陆手机号：1开头的11位数字
     */
    public static boolean isMobileNO(String mobile) {
        // The second digit must be 3 to 9, and country codes, spaces or dashes are rejected.
        return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
    }

    public static int getWpixels(Context context) {
        // Follows the current orientation, so width and height swap on rotation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHpixels(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void copyString2System(Context context, String text, String toast) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the whole clipboard content, then shows the toast as confirmation.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        ToastUtils.showToast(context, toast);
    }
}
