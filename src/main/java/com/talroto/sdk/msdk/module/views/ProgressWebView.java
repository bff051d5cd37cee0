package com.talroto.sdk.msdk.module.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.talroto.sdk.gamesdk.module.common.web.WebViewBase;

/**
 * 顶部带加载进度条的WebView，网页标题和关闭窗口事件回调给 OnReceivedTitleListener
 */
public class ProgressWebView extends WebViewBase {
    private ProgressBar progressbar;
    private OnReceivedTitleListener onReceivedTitleListener;

    public interface OnReceivedTitleListener {
        void onReceived(String title);

        void onClose();
    }

    public ProgressWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // Full width, 6 pixels high, placed at x 0, y 0 so it sits on top of the page.
        progressbar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 6, 0, 0));
        addView(progressbar);
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressbar.setProgress(newProgress);
                // Hidden once progress reaches 100 and shown again when the next load reports
                // progress.
                progressbar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // With no listener set, title and close events are dropped.
                if (onReceivedTitleListener != null) onReceivedTitleListener.onReceived(title);
            }

            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                // Called when page script asks to close the window, e.g. with window.close().
                if (onReceivedTitleListener != null) onReceivedTitleListener.onClose();
            }
        });
    }

    public void setOnReceivedTitleListener(OnReceivedTitleListener listener) {
        onReceivedTitleListener = listener;
    }
}
