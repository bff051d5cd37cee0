/*
 * Offers an app update in a dialog where the start button toggles a download of the given URL.
 * Starting shows the progress area and, for optional updates, the hide area. Progress reported by
 * FTDownloadUtil's listener fills a size label and a progress bar. A finished non-empty file goes
 * to SDKUtils.checkAndInstall and the dialog closes. The switch_on flag and the button text are
 * updated together on each click and on failures that end the download.
 */
package com.talroto.sdk.msdk.module.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talroto.sdk.http.api.client.FTDownloadUtil;
import com.talroto.sdk.http.api.listener.OnDownloadListener;
import com.talroto.sdk.msdk.utils.LayoutUtil;
import com.talroto.sdk.msdk.utils.LogUtil;
import com.talroto.sdk.msdk.utils.SDKUtils;
import com.talroto.sdk.msdk.utils.ToastUtils;

import java.io.File;

public class SDKUpdateDialog extends Dialog {


    private Context context;
    private Button start;

    private Button hide;

    private View progress_view;

    private View hide_view;

    private TextView update_notice;

    private ProgressBar update_progress;

    private TextView update_size;

    /**
     * When true, the dialog is not cancelable and the hide area is never made visible. The flag is
     * also passed on to checkAndInstall.
     */
    private boolean isForceUpdate;

    private String notice;

    private String url;

    /**
     * Passed with the URL to SDKUtils.getFileNameOfUrl to name the saved file.
     */
    private String version;

    private FTDownloadUtil downloadUtil;

    /**
     * True while a download is started and not yet paused or failed; decides what the next
     * start-button click does.
     */
    private boolean switch_on = false;

    /**
     * Leaves isForceUpdate false and notice, url and version null.
     */
    public SDKUpdateDialog(Context context) {
        super(context);
        this.context = context;
    }

    public SDKUpdateDialog(Context context, int theme, boolean isForceUpdate, String notice, String url, String version) {
        super(context, theme);
        this.context = context;
        this.isForceUpdate = isForceUpdate;
        this.notice = notice;
        this.url = url;
        this.version = version;
    }

    public SDKUpdateDialog(Context context, boolean isForceUpdate, String notice, String url, String version) {
        // Uses the sim_Mdialog style, resolved by name from the host package.
        super(context, LayoutUtil.getIdByName("sim_Mdialog", "style", context.getPackageName(), context));
        this.context = context;
        this.isForceUpdate = isForceUpdate;
        this.notice = notice;
        this.url = url;
        this.version = version;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutUtil.getIdByName("sim_update_layout", "layout", context));
        /**
         * 获得窗体对象
         */
        update_notice = (TextView) findViewById(LayoutUtil.getIdByName("update_notice", "id", context));
        update_size = (TextView) findViewById(LayoutUtil.getIdByName("update_size", "id", context));
        start = (Button) findViewById(LayoutUtil.getIdByName("stop_start_btn", "id", context));
        hide = (Button) findViewById(LayoutUtil.getIdByName("hide_btn", "id", context));
        hide_view = findViewById(LayoutUtil.getIdByName("hide_view", "id", context));
        progress_view = findViewById(LayoutUtil.getIdByName("progress_view", "id", context));
        update_progress = (ProgressBar) findViewById(LayoutUtil.getIdByName("progressbar", "id", context));
        update_notice.setText(notice);
        //开始/暂停下载按钮
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(switch_on){
                    switch_on = false;
                    start.setText("开始下载");
                    stopDownload();
                }else{
                    switch_on = true;
                    start.setText("暂停下载");
                    startDownload(url);
                    // The progress area becomes visible on the first start and nothing here hides
                    // it again, so it stays through pauses.
                    if(progress_view.getVisibility() == View.GONE){
                        progress_view.setVisibility(View.VISIBLE);
                    }
                    // Only optional updates let the user hide the dialog while downloading.
                    if(!isForceUpdate){
                        hide_view.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        //隐藏弹框按钮
        hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the dialog without calling stopDownload.
                dismiss();
            }
        });
        setCanceledOnTouchOutside(false);
        if(isForceUpdate){
            setCancelable(false);
        }
    }

    /**
     * Each call builds a new FTDownloadUtil and replaces downloadUtil, so stopDownload only
     * reaches the latest one. With no storage path it returns before that step, after the click
     * handler has already set switch_on and the pause label.
     */
    public void startDownload(String down_url) {
        String path = SDKUtils.getSDPath(context);
        if (path == null || "".equals(path)) {//存储路径不可用
            ToastUtils.showToast(context, "下载失败:请您检查设备存储盘情况。");
            return;
        }

        LogUtil.w("开始下载:" + down_url);
        String saveFileName = SDKUtils.getFileNameOfUrl(context, down_url, version);
        // Expected location of the saved file, used only by the 416 branch in onFailure.
        final String target = path + saveFileName;
        LogUtil.w("下载目录:" + target);
        downloadUtil = new FTDownloadUtil();
        downloadUtil.download(context, down_url, saveFileName, new OnDownloadListener() {
            @Override
            public void onLoading(final long finishLength, final long totalLength, final int progress) {
                LogUtil.w("下载进度：" + finishLength + "/" + totalLength);
                LogUtil.w("下载进度progress：" + progress);
                // Updates whose finished count exceeds the total are skipped, so the label never
                // shows more than the total.
                if (finishLength <= totalLength) {
                    update_size.setText(convert2MB(finishLength) + "/" + convert2MB(totalLength));
                    update_progress.setProgress(progress);
                }
            }

            @Override
            public void onSuccess(File binFile) {
                // A null or zero-length file counts as a failure and leaves the dialog open.
                if (binFile != null && binFile.length() > 0) {
                    ToastUtils.showToast(context, "下载完成：" + binFile.getAbsoluteFile().toString());
                    SDKUtils.checkAndInstall(isForceUpdate, context, binFile);
                    dismiss();
                } else {
                    ToastUtils.showToast(context, "下载失败:建议在WIFI下重新启动游戏~");
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {

                // HTTP 416 (range not satisfiable) is treated as the file at target already being
                // complete. A non-empty file there is installed as if the download had succeeded.
                if (errorCode == 416) {

                    File file = new File(target);
                    if (file.length() > 0) {
                        SDKUtils.checkAndInstall(isForceUpdate, context, file);
                        dismiss();
                    } else {
                        ToastUtils.showToast(context, "下载失败:建议在WIFI下重新启动游戏~");
                    }

                } else if (errorCode == 403 || errorCode == 404) {
                    // 403 and 404 reset the toggle and pause the downloader, so the next click
                    // starts a new download.
                    switch_on = false;
                    start.setText("开始下载");
                    stopDownload();
                    ToastUtils.showToast(context, "下载失败:无效的下载链接~");
                } else {
                    // Other errors reset the toggle without calling stopDownload.
                    switch_on = false;
                    start.setText("开始下载");
                    ToastUtils.showToast(context, "下载失败:建议在WIFI下重新启动游戏~");
                }
            }
        });
        downloadUtil.onStart();

    }

    public void stopDownload() {
        System.out.println("请求暂停");
        if (downloadUtil != null) {
            downloadUtil.onPause();
        }
    }

    /**
     * Integer division truncates to whole megabytes. For example, 1,572,864 bytes gives 1536 KB
     * and then 1, so "1MB", and anything under 1,048,576 bytes shows "0MB".
     */
    public String convert2MB(long bytes) {

        int value = (int) ((bytes / 1024) / 1024);
        return value + "MB";

    }

}
