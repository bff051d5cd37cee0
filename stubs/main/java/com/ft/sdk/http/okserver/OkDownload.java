// Small replacement, built on OkHttp, for the okserver download manager that FTDownloadUtil
// calls: keeps the save folder and one download task per tag.
package com.ft.sdk.http.okserver;

import com.ft.sdk.http.okgo.request.GetRequest;
import com.ft.sdk.http.okserver.download.DownloadTask;

import java.util.HashMap;
import java.util.Map;

public class OkDownload {
    private static final OkDownload INSTANCE = new OkDownload();

    private final Map<String, DownloadTask> tasks = new HashMap<>();
    private String folder;

    private OkDownload() {
    }

    public static OkDownload getInstance() {
        return INSTANCE;
    }

    /** Folder for tasks created from now on; made when a download starts. */
    public OkDownload setFolder(String folder) {
        this.folder = folder;
        return this;
    }

    /** The task of this tag; asking again for a tag hands back the same task until it is removed. */
    public static DownloadTask request(String tag, GetRequest<?> request) {
        synchronized (INSTANCE.tasks) {
            DownloadTask task = INSTANCE.tasks.get(tag);
            if (task == null) {
                task = new DownloadTask(tag, request, INSTANCE.folder);
                INSTANCE.tasks.put(tag, task);
            }
            return task;
        }
    }

    /** Forgets the task, so the tag gets a new one next time; called by DownloadTask.remove(). */
    public void removeTask(String tag) {
        synchronized (tasks) {
            tasks.remove(tag);
        }
    }
}
