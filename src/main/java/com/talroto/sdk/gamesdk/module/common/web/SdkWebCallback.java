package com.talroto.sdk.gamesdk.module.common.web;

/**
 * 网页加载状态回调
 */
public interface SdkWebCallback {
    void loadStart(String url);

    void loadFinish();

    /**
     * progress is the value WebChromeClient reports, 0 to 100.
     */
    void loading(int progress);

    void loadError(String msg);
}
