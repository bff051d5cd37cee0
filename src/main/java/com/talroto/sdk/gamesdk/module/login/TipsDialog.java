/*
 * Shows a two-button prompt with the given message, or a default notice when the message is empty.
 * Confirm dismisses the dialog and calls onSuccess with an empty Bundle, and cancel calls
 * onFail(-1, ""). Views are built only in onCreate, so a setCancelable call made earlier is stored
 * in a field and applied there, where it also hides or shows the cancel button.
 */
package com.talroto.sdk.gamesdk.module.login;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.utils.LayoutUtil;

/**
 * 提示弹窗
 */
public class TipsDialog extends Dialog {
    
    private Context mContext;
    private SDKResultListener mCallback;
    private TextView contentTv;
    private String message;
    private View confirmBtn;
    private View cancelBtn;
    /**
     * Remembers the flag from setCancelable calls made before onCreate, so it can be applied once
     * the cancel button exists.
     */
    private boolean cancelable = true;
    
    public TipsDialog(Context context,SDKResultListener callback,String message) {
        // The theme is looked up by resource name at runtime through LayoutUtil.
        this(context, LayoutUtil.getIdByName("sim_MyDialogStyle","style",context),callback,message);
        
    }
    
    public TipsDialog(Context context, int themeResId,SDKResultListener callback,String message) {
    	super(context, themeResId);
        this.mContext = context;
        this.mCallback = callback;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and the view ids are also resolved by name, so these names must match the
        // packaged resources.
        View view = LayoutUtil.inflate(mContext,"sim_tips_dialog");
        setContentView(view);
        contentTv = (TextView)view.findViewById(LayoutUtil.getIdByName("sim_tips_dialog_message", "id", mContext));
        confirmBtn =  view.findViewById(LayoutUtil.getIdByName("sim_tips_dialog_confirm", "id", mContext));
        cancelBtn = view.findViewById(LayoutUtil.getIdByName("sim_tips_dialog_cancel", "id", mContext));
        if(!TextUtils.isEmpty(message)) {
            contentTv.setText(message);
        } else {
            contentTv.setText("根据国家《未成年人游戏法》相关规定，当前时间段未成年人禁止游戏！！");
        }
        setCanceledOnTouchOutside(false);
        // Goes through the override below, so the cancel button is hidden when the dialog was made
        // non-cancelable before it was shown.
        setCancelable(cancelable);
        
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null callback, neither button does anything and the dialog stays open.
                if(mCallback != null) {
                    dismiss();
                    mCallback.onSuccess(new Bundle());
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCallback != null) {
                    dismiss();
                    mCallback.onFail(-1,"");
                }
            }
        });
    }
    
    @Override
    public void setCancelable(boolean flag) {

        super.setCancelable(flag);
        cancelable = flag;
        // cancelBtn is null until onCreate runs; until then, only the flag and the base dialog
        // setting change.
        Log.i("TipsDialog", "cancelbtn:" + (cancelBtn == null));
        if(cancelBtn != null) {
        
            // A non-cancelable dialog also loses its cancel button, leaving confirm as the only
            // way out.
            if(flag) {
                cancelBtn.setVisibility(View.VISIBLE);
            } else {
                cancelBtn.setVisibility(View.GONE);
            }
        }
    }
}
