/*
 * Wraps ApkDownloadManager and turns its listener events into an ICallBack. A completed download
 * goes to onSuccess with its bean, and a failure goes to onFailure with one message string. init
 * must run before download or onDestroy, because both use the manager init creates. After
 * onDestroy, download throws NullPointerException. With no callback set, events are only logged.
 */
package com.talroto.sdk.msdk.model.download;

import android.content.Context;

import com.talroto.sdk.msdk.utils.LogUtil;

public class DownloadModelImpl
{
    private String Tag = this.getClass().getSimpleName();
    private ApkDownloadManager apkDownloadManager;
    private ICallBack<DownloadFileBean> mCallBack;

    public void init(Context context) {
        apkDownloadManager = new ApkDownloadManager(context.getApplicationContext());
        apkDownloadManager.setDownloadListener(new ApkDownloadManager.ApkDownloadListener() {
            @Override
            public void onDownloadComplete(DownloadFileBean downloadFileBean) {
                LogUtil.w("download is completed, " + downloadFileBean.toString());
                if(mCallBack != null) {
                    mCallBack.onSuccess(downloadFileBean);
                }
                else {
                    LogUtil.w("callBack is null!");
                }
            }

            @Override
            public void onDownloadFailure(int errCode, String fileName, String errMsg) {
                LogUtil.w("download is failure! fileName: "+ fileName +" msg: " + errMsg);
                if(mCallBack != null) {
                    // The error code is dropped. For example, "game.apk" with "文件已下载！无需重复下载！"
                    // becomes "game.apk下载出错！文件已下载！无需重复下载！".
                    mCallBack.onFailure(fileName + "下载出错！" + errMsg);
                }
                else {
                    LogUtil.w("callBack is null!");
                }
            }
        });
    }

    public void download(String url) {
        apkDownloadManager.download(url);
    }

    /**
     * A raw ICallBack is accepted into the typed field, so the compiler does not check its type
     * argument.
     */
    public  void setCallback(ICallBack callback) {
        mCallBack = callback;
    }

    public void onDestroy()
    {
        apkDownloadManager.unregisterDownloadReceiver();
        apkDownloadManager = null;
    }
}
