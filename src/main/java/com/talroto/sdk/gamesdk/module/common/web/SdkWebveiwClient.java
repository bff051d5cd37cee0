/*
 * WebViewClient that routes each navigation by URL prefix. Payment-app and contact schemes become
 * external intents, one decoded prefix is reloaded with a Referer header, and any other URL loads
 * in the same WebView. Page start, page finish and load errors go to an optional SdkWebCallback.
 * Both prefix constants are produced at class load by ZipString.zipString2Json. Every branch
 * returns true, so the WebView never carries out a navigation on its own.
 */
package com.talroto.sdk.gamesdk.module.common.web;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.talroto.sdk.gamesdk.module.pay.PayWebDialog;
import com.talroto.sdk.http.api.ApiUrl;
import com.talroto.sdk.msdk.utils.LogUtil;
import com.talroto.sdk.msdk.utils.ToastUtils;
import com.talroto.sdk.msdk.utils.ZipString;
import com.talroto.sdk.msdk.utils.app.AppUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SdkWebveiwClient extends WebViewClient {
    private static final String QQ = "qq:";

    private static final String WEIXIN = "weixin:";

    private static final String MAILTO = "mailto:";

    private static final String TEL = "tel:";
    private Context mContext;
    private SdkWebCallback mCallback;

    private static final String APLIPAY = ZipString.zipString2Json("UEsDBBQACAgIAPWRqkwAAAAAAAAAAAAAAAABAAAAMEvMySxIrAQAUEsHCLekSGkIAAAABgAAAA==");
    private static final String WXH5 = ZipString.zipString2Json("UEsDBBQACAgIAFuPqkwAAAAAAAAAAAAAAAABAAAAMMsoKSkottLXL6/QK0nNK0is1EvOz9UHAFBLBwhqeNBMGAAAABYAAAA=");

    public SdkWebveiwClient(Context context) {
        mContext = context;
    }

    public SdkWebveiwClient(Context context, SdkWebCallback callback) {
        // Only this constructor logs the decoded prefixes and sets a callback. The one-argument
        // form leaves mCallback null, which every callback use checks for.
        LogUtil.w("APLIPAY = " + APLIPAY);
        LogUtil.w("WXH5 = " + WXH5);
        mCallback = callback;
        this.mContext = context;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The superclass result is ignored; this method always returns true and loads ordinary
        // URLs itself.
        super.shouldOverrideUrlLoading(view, url);
        LogUtil.w("shouldOverrideUrlLoading:" + url);
        // A null URL is swallowed without loading anything.
        if (url == null) {
            return true;
        }
        if (url.startsWith("weixin://")) {
            //微信
            handleAppUrl(url);
            LogUtil.w("微信网页支付");
            return true;
        } else if (url.startsWith(APLIPAY)) {
            handleAppUrl(url);
            return true;
        } else if (url.startsWith("intent") && url.contains(APLIPAY)) {
            handleAlipayWebUrl(url);
            return true;
        } else if (url.startsWith(TEL)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_DIAL);
            intent.setData(Uri.parse(url));
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                showToast(mContext, "您的设备不支持拨号");
            }
            return true;
        } else if (url.startsWith(QQ)) {
            // Everything after "qq:" is treated as the number; for example, "qq:12345" yields
            // "12345".
            String qqNumber = url.substring(QQ.length());
            openQQ(qqNumber);
            return true;
        } else if (url.startsWith(WEIXIN)) {
            LogUtil.w("打开微信");
            String wxString = url.substring(WEIXIN.length());
            // If WeChat is not installed, this branch shows nothing but still blocks the load.
            if (AppUtils.isInstallApp(mContext, "com.tencent.mm")) {
                AppUtils.launchApp(mContext, "com.tencent.mm");
                AppUtils.copyString2System(mContext, wxString, "微信号已复制到粘贴板");
            }
            return true;
        } else if (url.startsWith(MAILTO)) {
            Uri uri = Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            try {
                mContext.startActivity(it);
            } catch (ActivityNotFoundException e) {
                showToast(mContext, "您的手机未安装邮件应用");
            }
            return true;
        } else if (url.startsWith(WXH5)) {
            if (AppUtils.isInstallApp(mContext, "com.tencent.mm")) {
                Map<String, String> extraHeaders = new HashMap<>();
                // Concatenating with "" turns the referer constant into a String for the header
                // map.
                extraHeaders.put("Referer", ApiUrl.FTSDK_PAY_REFERER + "");
                view.loadUrl(url, extraHeaders);
            } else {
                showToast(mContext, "未安装微信，无法打开");
            }
            return true;
        }

        view.loadUrl(url);
        return true;
    }


    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (mCallback != null) mCallback.loadError(description);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // Every SSL error cancels the load, and no loadError is sent to the callback from here.
        handler.cancel();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (mCallback != null) mCallback.loadStart(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (mCallback != null) mCallback.loadFinish();
    }

    private void openQQ(String qqNumber) {
        Intent qq = new Intent(Intent.ACTION_SEND);
        AppUtils.copyString2System(mContext, qqNumber, "已复制QQ号码到剪贴版");
        qq.setAction(Intent.ACTION_SENDTO);
        qq.addCategory(Intent.CATEGORY_DEFAULT);
        qq.setData(Uri.parse("imto://qq"));
        try {
            mContext.startActivity(qq);
        } catch (Exception e) {
            e.printStackTrace();
            showToast(mContext, "您的手机未安装手机QQ");
        }
    }

    /**
     * 处理支付宝支付的网页版本
     */
    private void handleAlipayWebUrl(String url) {
        try {
            Pattern p = Pattern.compile("scheme=(.*?);");
            Matcher m = p.matcher(url);
            String scheme = m.find() ? m.group(1) : null;

            p = Pattern.compile("package=(.*?);");
            m = p.matcher(url);
            String pack = m.find() ? m.group(1) : null;

            Intent intent = new Intent(Intent.ACTION_VIEW);
            String intentUri;
            if (!TextUtils.isEmpty(scheme)) {
                intentUri = url.replaceFirst("intent", scheme);
            } else {
                intentUri = url;
            }
            intent.setData(Uri.parse(intentUri));
            if (!TextUtils.isEmpty(pack)) {
                intent.setPackage(pack);
            }
            if (PayWebDialog.checkApkExist(mContext, intent)) {
                mContext.startActivity(intent);
            } else {
                Toast.makeText(mContext, "没有找到可用的应用", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleAppUrl(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // The app is launched only when PayWebDialog.checkApkExist accepts the intent; otherwise a
        // toast is shown and the page stays where it is.
        if (PayWebDialog.checkApkExist(mContext, intent)) {
            mContext.startActivity(intent);
        } else {
            Toast.makeText(mContext, "没有找到可用的应用.", Toast.LENGTH_SHORT).show();
        }
    }

    public void showToast(Context contenxt, String message) {
        ToastUtils.showToast(contenxt, message);
    }

}
