/*
 * Bridge object whose @JavascriptInterface methods let a web page drive the hosting WebView and
 * Activity. It covers navigation, orientation, app install checks and launches, clipboard, toasts,
 * device identifiers, contact links and a payment jump. Calls that touch the WebView are posted to
 * the UI thread through runOnUiThread; the other calls run on the bridge's own thread. payWeixin
 * leaves its results in the public fields queryUrl and isJumpWeixinPay for other code to read. The
 * pay status methods only log.
 */
package com.talroto.sdk.gamesdk.module.common.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.talroto.sdk.msdk.model.download.ApkDownloadManager;
import com.talroto.sdk.msdk.model.init.SDKDataConfig;
import com.talroto.sdk.msdk.utils.SDKUtils;
import com.talroto.sdk.msdk.utils.app.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.List;

public class SdkWebJsInterface {
    /**
     * Starts false and is set true only in payWeixin, right before the payment intent is launched.
     */
    public boolean isJumpWeixinPay = false;
    public WebView jsWebview;// 回调的webview
    public Activity jsContext;


    public String queryUrl;

    public SdkWebJsInterface(Activity context, WebView webview) {
        jsWebview = webview;
        jsContext = context;
    }

    public void setWebview(WebView webview) {
        jsWebview = webview;
    }

    public void setContext(Activity context) {
        jsContext = context;
    }


    @JavascriptInterface
    public void enClose() {
        // Stops any page load in progress; it does not close the WebView, a dialog or the
        // Activity.
        printLog("enClose");
        jsContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (jsWebview != null) {
                    jsWebview.stopLoading();
                }
            }
        });
    }

    @JavascriptInterface
    public void goBack() {
        printLog("goBack");
        jsContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (jsWebview.canGoBack()) {
                    jsWebview.goBack();
                }
            }
        });
    }

    @JavascriptInterface
    public void goForward() {
        printLog("goForward");
        jsContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (jsWebview.canGoForward()) {
                    jsWebview.goForward();
                }
            }
        });
    }

    @JavascriptInterface
    public int getWebOrientation() {
        printLog("getWebOrientation");
        // Returns 0 in portrait and 1 otherwise; 1 is also returned when no Activity is set.
        int orientation = 1;
        if (jsContext != null) {
            orientation = jsContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 0
                    : 1;
        }
        return orientation;
    }

    @JavascriptInterface
    public int isAppInstalled(String packageName) {
        printLog("isAppInstalled");
        boolean installed = AppUtils.isInstallApp(jsContext, packageName);
        // The page script receives 1 or 0 rather than a boolean.
        return installed ? 1 : 0;
    }

    @JavascriptInterface
    public void installApp(String apkUrl) {
        printLog("installApp");
        // Only an APK in the SDK's download folder, under the name its download saved it with.
        ApkDownloadManager.installApk(jsContext, new File(ApkDownloadManager.getSDPath(), ApkDownloadManager.getApkNameFormUrl(apkUrl)));

    }

    @JavascriptInterface
    public void launchApp(String packageName) {
        printLog("launchApp");
        AppUtils.launchApp(jsContext, packageName);
    }

    @JavascriptInterface
    public String getMacAddress() {
        printLog("getMacAddress");
        return SDKDataConfig.getDeviceMac(jsContext);
    }

    @JavascriptInterface
    public String getDeviceIMEI() {
        printLog("getDeviceIMEI");
        return SDKDataConfig.getDeviceIMEI(jsContext);
    }

    @JavascriptInterface
    public void showToast(String message) {
        printLog("showToast");
        Toast.makeText(jsContext, message, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void copyText(String text) {
        printLog("copyText");
        // Null or empty text is ignored; any other text is trimmed and put on the clipboard under
        // the label "code".
        if (TextUtils.isEmpty(text)) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) jsContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData plainText = ClipData.newPlainText("code", text.trim());
        clipboard.setPrimaryClip(plainText);
    }

    @JavascriptInterface
    public boolean joinQQGroup(String key) {
        printLog("joinQQGroup");
        Intent intent = new Intent();
        // The key is appended unchanged to an address that is already URL-encoded, so the page
        // must pass a key that fits that query.
        intent.setData(Uri
                .parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
                        + key));
        // startActivity throws when no app handles the scheme; the page then gets false after a
        // toast.
        try {
            jsContext.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            showToast("未安装手Q或安装的版本不支持");
            return false;
        }
    }

    @JavascriptInterface
    public void openQQ(String qqnumber) {
        printLog("openQQ");
        // The number is copied first so the user can paste it once the launched app opens.
        copyText(qqnumber);
        showToast("已复制QQ号码到剪贴板");
        launchApp("com.tencent.mobileqq");
    }

    @JavascriptInterface
    public void openWechat(String wxnumber) {
        printLog("openWechat");
        copyText(wxnumber);
        showToast("已复制微信号码到剪贴板");
        launchApp("com.tencent.mm");
    }

    @JavascriptInterface
    public void openMail(String mailnumber) {
        printLog("openMail");
        Intent data = new Intent();
        data.setAction(Intent.ACTION_VIEW);
        // The address is placed after "mailto:" without any encoding.
        Uri uri = Uri.parse("mailto:" + mailnumber);
        data.setData(uri);
        try {
            jsContext.startActivity(data);
        } catch (ActivityNotFoundException e) {
            showToast("未安装邮件应用");
        }
    }

    @JavascriptInterface
    public void openPhone(String phonenumber) {
        printLog("openPhone");
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phonenumber));
        try {
            jsContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast("您的设备不支持拨号");
        }
    }


    @JavascriptInterface
    public String getSdkVersion() {
        printLog("getSdkVersion");
        return "2.1.0";
    }

    @JavascriptInterface
    public String getSdkDeviceID() {
        printLog("getSdkDeviceID");
        return new SDKUtils(jsContext).getDev();
    }

    @JavascriptInterface
    public void payClose() {
        printLog("payClose");
    }

    @JavascriptInterface
    public void paySuccess() {
        printLog("paySuccess");
    }

    @JavascriptInterface
    public void payFail() {
        printLog("payFail");
    }

    @JavascriptInterface
    public void payQuery(String url) {
        printLog("payQuery");
    }

    public void payDismiss(int status) {
        printLog("payDismiss");

    }


    /**
     * 解析支付数据并跳转到支付链接
     *
     * @param jsonDataStr
     */
    @JavascriptInterface
    public void payWeixin(String jsonDataStr) {
        printLog("payWeixin：" + jsonDataStr);
        try {
            // payUrl is required: if the key is missing, getString throws a JSONException, which
            // is caught below, printed and dropped with no toast. queryUrl is optional, and
            // optString turns a missing key into an empty string.
            JSONObject jsonObject = new JSONObject(jsonDataStr);

            String payUrl = jsonObject.getString("payUrl");

            queryUrl = jsonObject.optString("queryUrl");

            printLog("payUrl:" + payUrl);
            printLog("queryUrl:" + queryUrl);
            // This check only catches a payUrl key that is present but has an empty value.
            if (TextUtils.isEmpty(payUrl)) {
                showToast("不支持的支付类型，请选择其他支付方式");
                return;
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(payUrl));
            // The app jump happens only when at least one installed Activity can view the URL;
            // otherwise the user is asked to install the client.
            if (checkApkExist(jsContext, intent)) {
                isJumpWeixinPay = true;
                jsContext.startActivity(intent);
            } else {
                showToast("请安装微信客户端");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    private void printLog(String msg) {
        Log.w("webjs", "[WebviewJS接口调用]--->" + msg);
    }

    /**
     * Returns true when PackageManager finds at least one Activity for the intent; flags 0 applies
     * no filter.
     */
    private boolean checkApkExist(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);
        return resolveInfoList.size() > 0;
    }

}
