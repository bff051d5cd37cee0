package com.talroto.sdk.http.api.listener;

import java.io.File;

/**
 * 文件下载回调
 */
public interface OnDownloadListener {
    /**
     * Called during the download with finished and total length and a progress value.
     */
    void onLoading(long finishLength, long totalLength, int progress);

    void onSuccess(File file);

    void onFailure(int errorCode, String msg);
}
