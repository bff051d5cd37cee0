package com.talroto.sdk.gamesdk.module.common.web;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 把网页加载进度报告给 SdkWebCallback
 */
public class SdkWebChromeClient extends WebChromeClient {
    private SdkWebCallback mCallback;

    /**
     * context is accepted but not stored.
     */
    public SdkWebChromeClient(Context context, SdkWebCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // A null callback is allowed, and progress is then dropped.
        if (mCallback != null) mCallback.loading(newProgress);
    }
}
