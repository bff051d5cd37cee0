/*
 * Dialog shell for the real-name verification and agreement pages. onCreate inflates a layout
 * looked up by resource name, sets the title, hides the close button and the version text, and
 * then builds both page views. showCertificationView or showAgreemenView then swaps one of those
 * views into the content frame. Both show methods depend on onCreate having run first, because the
 * page views are only created there.
 */
package com.talroto.sdk.gamesdk.module.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talroto.sdk.gamesdk.module.login.views.AgreementView;
import com.talroto.sdk.gamesdk.module.login.views.CertificationView;
import com.talroto.sdk.msdk.utils.LayoutUtil;

public class SDKCommonDialog extends Dialog {
    private Context mContext;
    private ImageView close;
    private TextView title, sdkVersion;
    private FrameLayout content;
    private CertificationView certificationView;
    private AgreementView agreementView;

    public SDKCommonDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        // The theme, the layout and all ids are resolved by name through LayoutUtil, so they must
        // exist under exactly these names in the host package. The theme is applied to the context
        // before setContentView so that the inflated views pick it up.
        getContext().setTheme(LayoutUtil.getIdByName("sim_common_Mdialog", "style", mContext));
        setContentView(LayoutUtil.getIdByName("sim_login_dialog", "layout", mContext));
        content = (FrameLayout) findViewById(LayoutUtil.getIdByName("content", "id", mContext));
        sdkVersion = (TextView) findViewById(LayoutUtil.getIdByName("sdkVersion", "id", mContext));
        title = (TextView) findViewById(LayoutUtil.getIdByName("sim_login_title", "id", mContext));
        close = (ImageView) findViewById(LayoutUtil.getIdByName("sim_login_close", "id", mContext));
        title.setText("实名认证");
        close.setVisibility(View.GONE);
        sdkVersion.setVisibility(View.GONE);
        initLoginView();
    }

    private void initLoginView() {
        certificationView = new CertificationView(mContext, this);
        agreementView = new AgreementView(mContext, this);
    }

    /**
     * Replaces whatever the content frame holds with the given view. If the layout has not been
     * inflated yet, content is null and the call does nothing.
     */
    public void switchToTab(View view) {
        if (content != null && mContext != null) {
            content.removeAllViews();
            content.addView(view);
        }
    }

    /**
     * 显示实名认证界面
     */
    public void showCertificationView() {
        switchToTab(certificationView.getmView());
    }

    /**
     * 显示协议界面
     */
    public void showAgreemenView() {
        switchToTab(agreementView.getmView());
    }
}
