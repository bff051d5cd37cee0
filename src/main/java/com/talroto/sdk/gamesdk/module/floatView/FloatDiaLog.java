/*
 * A full-screen menu dialog that holds one WebView and four tab buttons, and each tab reloads that
 * same WebView with a user-info URL built from one of the ApiUrl window addresses. Page-load
 * callbacks from both web clients show or hide a loading overlay, and file downloads the page
 * starts are handed to a DownloadModelImpl. The page can call a JavaScript object named
 * "androidUtils" to save a new password or to log out, and logging out is finished through a
 * Handler message. Closing the dialog with back or with a tap outside the content asks
 * FloatViewManager to bring the floating button back.
 */
package com.talroto.sdk.gamesdk.module.floatView;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talroto.sdk.gamesdk.api.SIMGameManager;
import com.talroto.sdk.gamesdk.model.FTGameSDKConstant;
import com.talroto.sdk.gamesdk.module.common.web.SdkWebCallback;
import com.talroto.sdk.gamesdk.module.common.web.SdkWebChromeClient;
import com.talroto.sdk.gamesdk.module.common.web.SdkWebJsInterface;
import com.talroto.sdk.gamesdk.module.common.web.SdkWebveiwClient;
import com.talroto.sdk.gamesdk.module.common.web.WebViewBase;
import com.talroto.sdk.http.api.ApiUrl;
import com.talroto.sdk.http.api.FTHttpUtils;
import com.talroto.sdk.http.api.HttpManager;
import com.talroto.sdk.msdk.model.download.DownloadFileBean;
import com.talroto.sdk.msdk.model.download.DownloadModelImpl;
import com.talroto.sdk.msdk.model.download.ICallBack;
import com.talroto.sdk.msdk.model.login.LoginDataConfig;
import com.talroto.sdk.msdk.model.login.UserInfoBean;
import com.talroto.sdk.msdk.module.views.SDKConfirmDialog;
import com.talroto.sdk.msdk.utils.AccountTools;
import com.talroto.sdk.msdk.utils.LayoutUtil;
import com.talroto.sdk.msdk.utils.LogUtil;
import com.talroto.sdk.msdk.utils.SDKUtils;
import com.talroto.sdk.msdk.utils.ToastUtils;
import com.talroto.sdk.msdk.utils.ZipString;

import java.io.IOException;

/**
 * 悬浮窗弹框
 */
public class FloatDiaLog extends Dialog implements View.OnClickListener {

    /**
     * Used for resource lookups, toasts and the JavaScript bridge; JsObj casts it to Activity, so
     * the dialog must be built with an Activity.
     */
    private Context mContext;
    private ImageView account_img, gift_img, service_img, more_img;
    private TextView account_txt, gift_txt, service_txt, more_txt;
    private LinearLayout account, gift, service, more;
    private SDKConfirmDialog confirmDialog;
    private RelativeLayout overLayout;
    private FrameLayout fw_content;
    private RelativeLayout content;
    private LinearLayout fatherView;
    private LinearLayout loading;
    private WindowManager wManager;
    private HttpManager httpManager;
    private DownloadModelImpl mDownloadModel;
    private WebViewBase mWebView;
    private SdkWebChromeClient mWebChromeClient = null;//chromeClient
    private SdkWebveiwClient mWebClient = null;
    private boolean isShowLoad = false; // 是否显示loading
    /**
     * Shared by the chrome client and the view client built in onCreate. Because isShowLoad starts
     * false and only a tab tap sets it, the first page loaded in onCreate never shows the overlay.
     */
    private SdkWebCallback loadCallback = new SdkWebCallback() {
        @Override
        public void loadStart(String url) {
            if (isShowLoad) {
                showLoading();
            }
        }

        @Override
        public void loadFinish() {
            // Any exception from hiding the overlay is printed and dropped, so a finished load
            // cannot crash the callback.
            try {
                closeLoading();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void loading(int newProgress) {
        }

        @Override
        public void loadError(String msg) {
            // Load errors reach the user only as a toast; the WebView keeps whatever it shows.
            ToastUtils.showToast(mContext, msg);
        }
    };

    /**
     * Only the context and HttpManager are set here; views and the WebView are created later in
     * onCreate, the first time the dialog is shown.
     */
    public FloatDiaLog(Context context) {
        super(context);
        mContext = context;
        httpManager = new HttpManager(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Every theme, layout and id is resolved by name through LayoutUtil, so the host package
        // must contain resources with exactly these names or the lookups and casts below fail.
        getContext().setTheme(LayoutUtil.getIdByName("sim_Mdialog", "style", mContext));
        setContentView(LayoutUtil.getIdByName("sim_float_main_layout", "layout", mContext));
        content = (RelativeLayout) findViewById(LayoutUtil.getIdByName("sim_fw_ml_content_rl", "id", mContext));
        account = (LinearLayout) findViewById(LayoutUtil.getIdByName("sim_float_account_bt", "id", mContext));
        gift = (LinearLayout) findViewById(LayoutUtil.getIdByName("sim_float_gift_bt", "id", mContext));
        service = (LinearLayout) findViewById(LayoutUtil.getIdByName("sim_float_service_bt", "id", mContext));
        more = (LinearLayout) findViewById(LayoutUtil.getIdByName("sim_float_more_bt", "id", mContext));
        account.setOnClickListener(this);
        gift.setOnClickListener(this);
        service.setOnClickListener(this);
        more.setOnClickListener(this);
        account_img = (ImageView) findViewById(LayoutUtil.getIdByName("sim_float_account_img", "id", mContext));
        gift_img = (ImageView) findViewById(LayoutUtil.getIdByName("sim_float_gift_img", "id", mContext));
        service_img = (ImageView) findViewById(LayoutUtil.getIdByName("sim_float_service_img", "id", mContext));
        more_img = (ImageView) findViewById(LayoutUtil.getIdByName("sim_float_more_img", "id", mContext));
        account_txt = (TextView) findViewById(LayoutUtil.getIdByName("sim_float_account_txt", "id", mContext));
        gift_txt = (TextView) findViewById(LayoutUtil.getIdByName("sim_float_gift_txt", "id", mContext));
        service_txt = (TextView) findViewById(LayoutUtil.getIdByName("sim_float_service_txt", "id", mContext));
        more_txt = (TextView) findViewById(LayoutUtil.getIdByName("sim_float_more_txt", "id", mContext));
        loading = (LinearLayout) findViewById(LayoutUtil.getIdByName("sim_float_main_progress", "id", mContext));
        // Alpha 250 out of 255 leaves the panel nearly opaque; both views need a background
        // drawable here or getBackground() returns null.
        content.getBackground().setAlpha(250);
        loading.getBackground().setAlpha(250);


        // The window fills the screen so overLayout, which lies outside the content panel, can
        // catch taps that close the menu.
        getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
        getWindow().setWindowAnimations(LayoutUtil.getIdByName("sim_main_menu_animstyle", "style", mContext));
        setCanceledOnTouchOutside(true);


        // The panel width is a share of the display width, for example 1080 px in portrait gives
        // 756 px, and 2340 px in landscape gives 982 px after the cast drops the fraction.
        int width = getWindowManager(mContext).getDefaultDisplay().getWidth();
        if (SDKUtils.isScreenOrientationPortrait(mContext)){
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) content.getLayoutParams();
            layoutParams.width = (int) (width*0.7);
        }else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) content.getLayoutParams();
            layoutParams.width = (int) (width*0.42);
        }
        // Must run before the WebView can start a download, because the DownloadListener below
        // calls mDownloadModel directly.
        initDownload();

        fw_content = (FrameLayout) findViewById(LayoutUtil.getIdByName("fw_content", "id",mContext));
        overLayout = (RelativeLayout) findViewById(LayoutUtil.getIdByName("sim_fw_over_layout", "id", mContext));
        overLayout.setOnClickListener(this);

        // fatherView is the one container reused by every tab; tab taps only reload mWebView
        // inside it and re-attach it to fw_content.
        fatherView = new LinearLayout(mContext);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        fatherView.setLayoutParams(layoutParams);
        LinearLayout.LayoutParams wlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        mWebView = new WebViewBase(mContext);
        mWebView.setLayoutParams(wlayoutParams);
        mWebChromeClient = new SdkWebChromeClient(mContext, loadCallback);
        mWebClient = new SdkWebveiwClient(mContext, loadCallback);
        mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.setWebViewClient(mWebClient);
        // JsObj has to be built after mWebView is assigned, since its constructor hands mWebView
        // to its superclass.
        mWebView.addJavascriptInterface(new JsObj(mContext), "androidUtils");
        String ua = mWebView.getSettings().getUserAgentString();
        // Every "Android" in the default user agent becomes "androidWebView", so a token like
        // "Linux; Android 13" turns into "Linux; androidWebView 13".
        mWebView.getSettings().setUserAgentString(ua.replace("Android", "androidWebView"));

        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                LogUtil.w("捕抓到下载链接：" + url);
                // The download callbacks set in initDownload are empty, so the dialog shows no
                // result for a download.
                mDownloadModel.download(url);
            }
        });
        try {
            // The account page is the starting tab; if building its URL throws IOException, the
            // error is printed and the WebView stays blank.
            mWebView.loadUrl(FTHttpUtils.buildUinfoUrl(mContext, ApiUrl.FTSDK_WINDOWS_USER));
        } catch (IOException e) {
            e.printStackTrace();
        }
        fatherView.addView(mWebView);
        switchToTab(fatherView);
        setTabColor(true, false, false, false);

        // A tab button is hidden when its address constant equals "", but the account page above
        // has already been requested either way.
        if(ApiUrl.FTSDK_WINDOWS_USER.equals("")){
            account.setVisibility(View.GONE);
        }
        if(ApiUrl.FTSDK_WINDOWS_GIFT.equals("")){
            gift.setVisibility(View.GONE);
        }
        if(ApiUrl.FTSDK_WINDOWS_GS.equals("")){
            service.setVisibility(View.GONE);
        }
        if(ApiUrl.FTSDK_WINDOWS_MORE.equals("")){
            more.setVisibility(View.GONE);
        }
    }

    /**
     * A clickable overlay consumes touches aimed at the views beneath it; here it is made
     * clickable only while isShowLoad is false.
     */
    public void showLoading() {
        loading.setVisibility(View.VISIBLE);
        if (!isShowLoad) {
            loading.setClickable(true);
        }
    }

    /**
     * Hiding the overlay also makes it non-clickable, so touches reach the page again.
     */
    public void closeLoading() {
        loading.setVisibility(View.GONE);
        loading.setClickable(false);
    }

    /**
     * Does nothing before onCreate has found fw_content; otherwise clears it first, so only the
     * view passed in stays attached.
     */
    public void switchToTab(View view) {
        if (fw_content == null || mContext == null) {
            return;
        }
        fw_content.removeAllViews();
        fw_content.addView(view);
    }

    /**
     * The WindowManager from the first context passed in is cached and reused for later calls.
     */
    protected WindowManager getWindowManager(Context context) {
        if (wManager == null) {
            wManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return wManager;
    }

    /**
     * Creates the download model and binds it to mContext; success and failure callbacks are left
     * empty.
     */
    private void initDownload() {
        mDownloadModel = new DownloadModelImpl();
        mDownloadModel.init(mContext);
        mDownloadModel.setCallback(new ICallBack<DownloadFileBean>() {
            @Override
            public void onSuccess(DownloadFileBean data) {

            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    /**
     * super closes the dialog, then the floating button is shown again through the manager with
     * this dialog's context.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        FloatViewManager.getInstance().show(mContext);
    }

    /**
     * Sets the selected state on the icon, label and container of each tab so their selector
     * drawables change; callers pass exactly one true to highlight one tab.
     */
    private void setTabColor(boolean isUser, boolean isGift, boolean isService, boolean isMore) {
        account_img.setSelected(isUser);
        account_txt.setSelected(isUser);
        account.setSelected(isUser);
        gift_img.setSelected(isGift);
        gift_txt.setSelected(isGift);
        gift.setSelected(isGift);
        service_img.setSelected(isService);
        service_txt.setSelected(isService);
        service.setSelected(isService);
        more_img.setSelected(isMore);
        more_txt.setSelected(isMore);
        more.setSelected(isMore);

    }

    /**
     * The close area and the four tabs are checked in turn; a tap matches at most one of them.
     */
    @Override
    public void onClick(View v) {
        if (v == overLayout) {
            dismiss();
            FloatViewManager.getInstance().show(mContext);
        }
        // Account and service tabs hide the overlay before loading, while gift and more leave it
        // as it was; all four set isShowLoad, so their loads show the overlay from loadStart.
        if (v == account) {
            setTabColor(true, false, false, false);
            isShowLoad = true;
            closeLoading();
            try {
                mWebView.loadUrl(FTHttpUtils.buildUinfoUrl(mContext, ApiUrl.FTSDK_WINDOWS_USER));
            } catch (IOException e) {
                e.printStackTrace();
            }
            switchToTab(fatherView);
        }
        if (v == gift) {
            setTabColor(false, true, false, false);
            isShowLoad = true;
            try {
                mWebView.loadUrl(FTHttpUtils.buildUinfoUrl(mContext, ApiUrl.FTSDK_WINDOWS_GIFT));
            } catch (IOException e) {
                e.printStackTrace();
            }
            switchToTab(fatherView);
        }
        if (v == service) {
            setTabColor(false, false, true, false);
            isShowLoad = true;
            closeLoading();
            try {
                mWebView.loadUrl(FTHttpUtils.buildUinfoUrl(mContext, ApiUrl.FTSDK_WINDOWS_GS));
            } catch (IOException e) {
                e.printStackTrace();
            }
            switchToTab(fatherView);
        }
        if (v == more) {
            setTabColor(false, false, false, true);
            isShowLoad = true;
            try {
                mWebView.loadUrl(FTHttpUtils.buildUinfoUrl(mContext, ApiUrl.FTSDK_WINDOWS_MORE));
            } catch (IOException e) {
                e.printStackTrace();
            }
            switchToTab(fatherView);
        }
    }

    /**
     * Created with the Looper of the thread that builds the dialog. Message 0, sent when logout is
     * confirmed, closes the prompt and this dialog, clears both login flags and tells the game
     * through backToGameLoginListener with an empty Bundle to go back to its login screen.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    confirmDialog.dismiss();
                    if (FloatDiaLog.this.isShowing()) {
                        FloatDiaLog.this.dismiss();
                    }
                    FTGameSDKConstant.isLoginYQSDK=false;
                    LoginDataConfig.setIsLogin(mContext, false);
                    // 返回重新登录
                    SIMGameManager.backToGameLoginListener.onSuccess(new Bundle());
                    break;
            }
        }
    };

    /**
     * 接口回调 游戏自定义
     */
    public class JsObj extends SdkWebJsInterface {

        /**
         * The cast throws ClassCastException unless the dialog was built with an Activity.
         */
        public JsObj(Context context) {
            super((Activity) context, mWebView);
        }

        /**
         * Called from page JavaScript. The new password is saved together with the stored account
         * and login names: it is converted with ZipString.json2ZipString for LoginDataConfig, and
         * the whole bean is written to the account file through AccountTools.
         */
        @JavascriptInterface
        public void changePassword(String pwd) {
            if (mContext == null) {
                return;
            }
            UserInfoBean userBean = new UserInfoBean();
            userBean.setVname(LoginDataConfig.getAccountUname(mContext));
            userBean.setUname(LoginDataConfig.getLoginUname(mContext));
            userBean.setPwd(pwd);
            LoginDataConfig.setAccountPwd(mContext, ZipString.json2ZipString(userBean.getPwd()));
            new AccountTools(mContext).addAccountToFile(mContext, userBean);
        }

        /**
         * Checks the game's logout listener first, because the Handler would call it without a
         * null check; with no listener only a toast appears.
         */
        @JavascriptInterface
        public void changeAccountBtn() {
            if (SIMGameManager.backToGameLoginListener == null) {
                ToastUtils.showToast(mContext, "请设置backToGameLoginListener监听");
                return;
            }
            if (mContext == null) {
                return;
            }
            // The style lookup here also passes the package name, unlike the lookups in onCreate.
            int dialogStyle = LayoutUtil.getIdByName("sim_Mdialog", "style", mContext.getPackageName(), mContext);
            confirmDialog = new SDKConfirmDialog(mContext, dialogStyle, "是否注销当前账号");
            confirmDialog.setConfirmText("确定");
            confirmDialog.setCancelText("取消");
            confirmDialog.setConfirmListenr(new SDKConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    // Methods marked @JavascriptInterface run on a WebView background thread, so
                    // logout goes through the Handler, which runs message 0 on the thread that
                    // created it, 10 ms later.
                    handler.sendEmptyMessageDelayed(0, 10);
                }

                @Override
                public void onCancel() {
                    // Cancel only closes the prompt; login state is left unchanged.
                    confirmDialog.dismiss();

                }
            });
            confirmDialog.show();
        }
    }
}
