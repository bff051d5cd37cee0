// Small replacement, built on OkHttp, for the okserver download manager: the events of a download
// task, all delivered on the main looper. A task keeps one listener per tag.
package com.ft.sdk.http.okserver.download;

import com.ft.sdk.http.okgo.model.Progress;

import java.io.File;

public abstract class DownloadListener {
    public final Object tag;

    public DownloadListener(Object tag) {
        this.tag = tag;
    }

    public abstract void onStart(Progress progress);

    public abstract void onProgress(Progress progress);

    /** progress.status is the HTTP status of the failed answer, 0 when no answer came. */
    public abstract void onError(Progress progress);

    public abstract void onFinish(File file, Progress progress);

    public abstract void onRemove(Progress progress);
}
