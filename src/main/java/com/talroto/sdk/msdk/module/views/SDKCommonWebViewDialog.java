/*
 * Dialog with a title bar and a ProgressWebView that loads the URL given to setUrl. onCreate
 * inflates its layout and views by name through LayoutUtil, and hides the title bar when showTitle
 * is false. It attaches an SdkWebveiwClient whose callbacks show and hide the progress bar and
 * toast load errors. Web downloads are handed to an ACTION_VIEW intent. Back steps through web
 * history before closing the dialog.
 */
package com.talroto.sdk.msdk.module.views;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talroto.sdk.gamesdk.module.common.web.SdkWebCallback;
import com.talroto.sdk.gamesdk.module.common.web.SdkWebveiwClient;
import com.talroto.sdk.msdk.utils.LayoutUtil;
import com.talroto.sdk.msdk.utils.LogUtil;
import com.talroto.sdk.msdk.utils.ToastUtils;

/**
 * 共用的带标题栏WebView弹窗
 */
public class SDKCommonWebViewDialog extends Dialog {
	private Context context;
	private Boolean cancelable;
	private Boolean showTitle;
	private String titleStr;
	private CharSequence mTitle;
	private String mUrl;
	private ProgressWebView webview;
	private RelativeLayout xy_layout_webview_title;
	private TextView xy_text_notice_title;
	private View xy_img_notice_close;
	private ProgressBar progressBar;

	/**
	 * Sets only the context. The public constructor fills cancelable, showTitle and titleStr,
	 * which onCreate reads.
	 */
	SDKCommonWebViewDialog(Context context, int theme) {
		super(context, theme);
		this.context=context;
	}


	public SDKCommonWebViewDialog(Context context, boolean isCancelable, boolean isShowTitle, String title){
		// The dialog style is looked up by the name "sim_Mdialog" in the app's own package.
		this(context,LayoutUtil.getIdByName("sim_Mdialog","style",context.getPackageName(),context));
		this.context=context;
		cancelable=isCancelable;
		showTitle = isShowTitle;
		titleStr = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		android.view.Window window=getWindow();
		android.view.WindowManager.LayoutParams params=getWindow().getAttributes();  

		// The window attributes are read and written back unchanged.
		window.setAttributes(params);
		super.onCreate(savedInstanceState);
		View view = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutUtil.getIdByName( "wk_common_title_webview", "layout",context.getPackageName(),context), null);
		// The inflated view is set to fill the dialog with MATCH_PARENT on both axes.
		this.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		xy_text_notice_title = (TextView) view.findViewById(LayoutUtil.getIdByName("xy_text_notice_title","id", context));
		xy_img_notice_close = view.findViewById(LayoutUtil.getIdByName("xy_img_notice_close","id", context));
		xy_layout_webview_title = (RelativeLayout) view.findViewById(LayoutUtil.getIdByName("xy_layout_webview_title","id", context));
		progressBar = (ProgressBar) view.findViewById(LayoutUtil.getIdByName("loading", "id",context));

		xy_text_notice_title.setText(titleStr);
		if(!showTitle){
			xy_layout_webview_title.setVisibility(View.GONE);
		}
		setCancelable(cancelable);
		// The URL is read once here, so setUrl must come before the first show. If the URL is
		// empty, no web view is wired, webview stays null, and back falls through to the default.
		if (!TextUtils.isEmpty(mUrl)) {
			webview = (ProgressWebView)view.findViewById(LayoutUtil.getIdByName("sim_webview_notice", "id",context.getPackageName(),context));
			// loadCallback is a field initializer, so it is already set by the time onCreate runs.
			mWebClient = new SdkWebveiwClient(context, loadCallback);
			webview.setWebViewClient(mWebClient);
			DownloadListener downloadListener = new DownloadListener() {

				@Override
				public void onDownloadStart(String url, String userAgent,
						String contentDisposition, String mimetype, long contentLength) {

					System.out.println("SDKNoticeDialog收到web下载请求，url："+url);

					Uri uri = Uri.parse(url);

					Intent intent = new Intent(Intent.ACTION_VIEW, uri);

					getContext().startActivity(intent);

				}
			};

			webview.setDownloadListener(downloadListener);
			LogUtil.w("SDKNoticeDialog mUrl：" + mUrl);
			webview.loadUrl(mUrl);
			// A close request from the page dismisses the dialog. Page titles are ignored, so the
			// bar keeps titleStr.
			webview.setOnReceivedTitleListener(new ProgressWebView.OnReceivedTitleListener() {
				@Override
				public void onReceived(String title) {
				}
				@Override
				public void onClose() {
					dismiss();
				}
			});
		}

		// The close button is wired only if the layout contains it.
		if (xy_img_notice_close!=null){
			xy_img_notice_close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dismiss();
				}
			});
		}
	} 
	
	public void showLoading() {
		progressBar.setVisibility(View.VISIBLE);
	}

	public void closeLoading() {
		progressBar.setVisibility(View.GONE);
	}
	

	/**
	 * This only stores mTitle. The visible title bar shows titleStr from the constructor.
	 */
	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;
	}
	/**
	 * The URL must be set before the dialog is first shown, since onCreate reads it only then.
	 */
	public void setUrl(String url){
		mUrl = url;		
	}


	@Override
	public void onBackPressed() {
		if (webview != null && webview.canGoBack()) {
			webview.goBack();
		} else {
			super.onBackPressed();
		}
	}

	private SdkWebveiwClient mWebClient = null;
	private SdkWebCallback loadCallback = new SdkWebCallback() {

		@Override
		public void loadStart(String loadUrl) {
			showLoading();
		}

		@Override
		public void loadFinish() {
			// Any exception while hiding the progress bar is printed and ignored.
			try {
				closeLoading();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void loading(int progress) {

		}

		@Override
		public void loadError(String msg) {
			ToastUtils.showToast(context, msg);
		}
	};
	
	
}
