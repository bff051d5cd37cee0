/*
 * Shows a consent dialog that cannot be cancelled, whose body text gets two clickable titles. Each
 * title opens a pre-built web view dialog with the matching URL from SDKConstant. The agree button
 * dismisses the dialog and reports success through the SDKResultListener given to the public
 * constructor. The disagree button dismisses it, shows a toast and schedules the process to exit.
 * onCreate must run before either title is tapped, because it builds both web view dialogs and
 * wires the buttons through setOnClick.
 */
package com.talroto.sdk.msdk.module.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.model.SDKConstant;
import com.talroto.sdk.msdk.utils.LayoutUtil;
import com.talroto.sdk.msdk.utils.ToastUtils;

/**
 * 隐私政策弹窗
 */
public class SDKPrivacyPolicyDialog extends Dialog {

    private Button agreeBt;

    private Button disAgreeBt;

    private TextView textMain;

    private LinearLayout bgLayout;

    /**
     * Built in onCreate and shown from XyClickableSpan.onClick when the user-agreement title is
     * tapped.
     */
    private SDKCommonWebViewDialog userDialog;

    private SDKCommonWebViewDialog policyDialog;

    /**
     * Receives onSuccess with an empty Bundle on agree; only the public constructor sets it.
     */
    private SDKResultListener sdkResultListener;

    private Context context;

    /**
     * Resolves the dialog style named sim_Mdialog from the host package through LayoutUtil, then
     * stores the listener after delegating.
     */
    public SDKPrivacyPolicyDialog(Context context, SDKResultListener sdkResultListener) {
        this(context, LayoutUtil.getIdByName("sim_Mdialog", "style", context.getPackageName(), context));
        this.context = context;
        this.sdkResultListener = sdkResultListener;
    }

    SDKPrivacyPolicyDialog(Context context, int theme){
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutUtil.getIdByName("wk__privacy_policy_view", "layout", context));
        bgLayout = findViewById(LayoutUtil.getIdByName("wk_policy_bg", "id", context));
        agreeBt = findViewById(LayoutUtil.getIdByName("confirm", "id", context));
        disAgreeBt = findViewById(LayoutUtil.getIdByName("cancel", "id", context));
        TextView contentView = findViewById(LayoutUtil.getIdByName("tv_content", "id", context));
        textMain = findViewById(LayoutUtil.getIdByName("tv_main", "id", context));

        // 150 out of 255 makes the layout's background drawable partly transparent.
        bgLayout.getBackground().setAlpha(150);
        textMain.setText(SDKConstant.policyTips);
        // The body text comes from the layout and must contain both bracketed titles. indexOf
        // returns -1 for a missing title, and setSpan rejects a negative start with an exception.
        CharSequence text = contentView.getText();
        XyClickableSpan userAgreementSpan = new XyClickableSpan("user");
        XyClickableSpan privacyPolicySpan = new XyClickableSpan("policy");
        SpannableStringBuilder spanStr = new SpannableStringBuilder();
        spanStr.append(text);
        ForegroundColorSpan span  = new ForegroundColorSpan(Color.parseColor("#DB7093"));
        // The end offset is start plus 8, the length of the user-agreement title including its
        // brackets, so the span covers exactly that title.
        spanStr.setSpan(userAgreementSpan,
                spanStr.toString().indexOf("《用户服务协议》"),
                spanStr.toString().indexOf("《用户服务协议》") + 8
                , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanStr.setSpan(span,
                spanStr.toString().indexOf("《用户服务协议》"),
                spanStr.toString().indexOf("《用户服务协议》") + 8
                , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Here the offset is start plus 6, the length of the privacy-policy title with its
        // brackets.
        spanStr.setSpan(privacyPolicySpan,
                spanStr.toString().indexOf("《隐私政策》"),
                spanStr.toString().indexOf("《隐私政策》") + 6
                , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Setting an already attached span again moves it, so this shared colour span ends up on
        // the privacy title only. The user title gets its colour from
        // XyClickableSpan.updateDrawState.
        spanStr.setSpan(span,
                spanStr.toString().indexOf("《隐私政策》"),
                spanStr.toString().indexOf("《隐私政策》") + 6
                , Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView does not pass taps on to ClickableSpan.onClick.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.setText(spanStr);

        userDialog = new SDKCommonWebViewDialog(context, true, true, "《用户服务协议》");
        userDialog.setUrl(SDKConstant.userUrl);
        policyDialog = new SDKCommonWebViewDialog(context, true, true, "《隐私政策》");
        policyDialog.setUrl(SDKConstant.policyUrl);

        // Neither back presses nor outside touches close the dialog, so the user has to press one
        // of the two buttons.
        setCancelable(false);
        setOnClick();
    }

    public void setOnClick() {
        View.OnClickListener onClickListener = new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // One listener serves both buttons and tells them apart by object identity.
                if(v == agreeBt) {
                    SDKPrivacyPolicyDialog.this.dismiss();
                    sdkResultListener.onSuccess(new Bundle());
                }
                if(v == disAgreeBt) {
                    ToastUtils.showToast(context, "您需要同意用户隐私政策才能使用本产品");
                    SDKPrivacyPolicyDialog.this.dismiss();
                    // The process ends once the toast has had time to show.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            System.exit(0);
                        }
                    }, 2000);
                }
            }
        };
        agreeBt.setOnClickListener(onClickListener);
        disAgreeBt.setOnClickListener(onClickListener);
    }

    /**
     * Tags each title span with "user" or "policy"; onClick compares the tag to pick which web
     * view dialog to show, and any other tag does nothing.
     */
    public class XyClickableSpan extends ClickableSpan {
        String tagString;

        public XyClickableSpan(String  tagString){
            super();
            this.tagString =  tagString;
        }

        @Override
        public void onClick(View widget) {
            if (tagString.equals("user")) {
                userDialog.show();
            }
            if (tagString.equals("policy")) {
                policyDialog.show();
            }
        }
        @Override
        public void updateDrawState(TextPaint ds) {
            // Runs whenever the span is drawn, so both titles get this colour even though the
            // shared ForegroundColorSpan sits on only one of them.
            ds.setColor(Color.parseColor("#DB7093"));  //设置文字颜色
            ds.setUnderlineText(false);      //去掉下划线
        }
    }
}
