/*
 * Shows the user agreement web page inside a caller-supplied dialog, with a close image and a
 * script bridge that can dismiss that same dialog. initView inflates the layout, registers the
 * bridge, adjusts the user agent and starts loading the page. setOnClick uses the close view that
 * initView looks up, so initView must run first.
 */
package com.talroto.sdk.gamesdk.module.login.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;

import com.talroto.sdk.gamesdk.module.common.view.base.BaseView;
import com.talroto.sdk.gamesdk.module.common.web.SdkWebJsInterface;
import com.talroto.sdk.http.api.ApiUrl;
import com.talroto.sdk.msdk.module.views.ProgressWebView;
import com.talroto.sdk.msdk.utils.LayoutUtil;

public class AgreementView extends BaseView {

    private ProgressWebView webview;
    private ImageView close;
    private Dialog commonDialog;
    private View view;
    public AgreementView(Context context, Dialog dialog) {
        super(context);
        this.commonDialog=dialog;
    }

    @Override
    public View initView() {
        view = LayoutUtil.inflate(mContext,"sim_login_agreement");
        close = (ImageView) view.findViewById(LayoutUtil.getIdByName("sim_login_close","id",mContext));
        webview = (ProgressWebView) view.findViewById(LayoutUtil.getIdByName("sim_webview_notice","id",mContext.getPackageName(),mContext));
        // The bridge is registered before loadUrl so that the page's script can call androidUtils
        // during its first load.
        webview.addJavascriptInterface(new JsObj(mContext), "androidUtils");
        String userAgent = webview.getSettings().getUserAgentString();
        // String.replace swaps every "Android" in the default user agent for "androidWebView".
        webview.getSettings().setUserAgentString(userAgent.replace("Android","androidWebView"));
        webview.loadUrl(ApiUrl.FTSDK_USER_AGREEMENT);
        return view;
    }

    @Override
    public void setOnClick() {
        View.OnClickListener onClickListener=new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view==close){
                    commonDialog.dismiss();
                }
            }
        };
        close.setOnClickListener(onClickListener);
    }


    public class JsObj extends SdkWebJsInterface {
        public JsObj(Context mContext) {
            // The context is cast to Activity, so building this bridge with a non-Activity context
            // throws ClassCastException.
            super((Activity)mContext, webview);
        }


        /**
         * Page script calls androidUtils.closeView() to dismiss the dialog that hosts this view.
         */
        @JavascriptInterface
        public void closeView() {
            commonDialog.dismiss();
        }
    }
}
