package com.talroto.sdk.msdk.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中弹窗
 */
public class ProgressDialog extends Dialog {
    private TextView messageView;
    /**
     * Kept in a field so a message set before show() still applies once onCreate builds the view.
     */
    private String message = "加载中…";

    public ProgressDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Before super.onCreate so the title is removed before any content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(getContext());
        layout.setGravity(Gravity.CENTER_VERTICAL);
        // Padding is in raw pixels, not dp.
        layout.setPadding(40, 30, 40, 30);
        layout.setBackgroundColor(Color.WHITE);
        layout.addView(new ProgressBar(getContext()));
        messageView = new TextView(getContext());
        messageView.setTextColor(Color.DKGRAY);
        messageView.setPadding(30, 0, 0, 0);
        messageView.setText(message);
        layout.addView(messageView);
        setContentView(layout);
    }

    public void setMessage(String msg) {
        message = msg;
        // messageView is null until onCreate runs; before then only the field is updated.
        if (messageView != null) {
            messageView.setText(msg);
        }
    }
}
