/*
 * Downloads one file from a URL into the folder given by SDKUtils.getSDPath, under a name the
 * caller chooses, and passes progress, failure and the finished file to an OnDownloadListener.
 * download builds and registers the task, and the four control methods start, pause, remove and
 * restart it. So download must run before any of them, or task is still null.
 */
package com.talroto.sdk.http.api.client;

import android.app.Activity;
import android.content.Context;

import com.ft.sdk.http.okgo.OkGo;
import com.ft.sdk.http.okgo.model.Progress;
import com.ft.sdk.http.okserver.OkDownload;
import com.ft.sdk.http.okserver.download.DownloadListener;
import com.ft.sdk.http.okserver.download.DownloadTask;
import com.talroto.sdk.http.api.listener.OnDownloadListener;
import com.talroto.sdk.msdk.utils.SDKUtils;

import java.io.File;

public class FTDownloadUtil {
    private OkDownload okDownload;
    private DownloadTask task;

    public void download(Context context, String url, String apkname, final OnDownloadListener downloadListener) {
        //初始化
        OkGo.getInstance().init(((Activity)context).getApplication());
        okDownload = OkDownload.getInstance();
        //设置保存路径
        okDownload.setFolder(SDKUtils.getSDPath(context));
        // The url is both the task tag and the listener tag; save stores the task record, and the
        // returned task is kept for the control methods below.
        task= OkDownload.request(url, OkGo.get(url)).fileName(apkname).save().register(new DownloadListener(url) {
            @Override
            public void onStart(Progress progress) {
            }

            @Override
            public void onProgress(Progress progress) {
                // Bytes loaded are worked out from the fraction: totalSize 2,000,000 with fraction
                // 0.255 gives 510,000 bytes and a percentage of 25, since the cast truncates.
                downloadListener.onLoading((long) (progress.totalSize*progress.fraction),progress.totalSize,(int)(progress.fraction*100));
                System.out.println("下载进度progress："+ progress.fraction);
            }

            @Override
            public void onError(Progress progress) {
                downloadListener.onFailure(progress.status,progress.tag);
            }

            @Override
            public void onFinish(File file, Progress progress) {
                downloadListener.onSuccess(file);
            }

            @Override
            public void onRemove(Progress progress) {
            }
        });
    }
    /*      开始下载        */
    public void onStart(){
        task.start();
    }
    /*      暂停下载       */
    public void  onPause(){
        task.pause();
    }
    /*      删除下载     */
    public void  onRemove(){
        task.remove();
    }
    /*      重新下载     */
    public void  onRestart(){
        task.restart();
    }
}
