/*
 * Notice dialog that hosts a ProgressWebView with JavaScript enabled and a bridge object named
 * "talrotoSDK" exposing gameEvent and exit. The URL comes from setUrl, which adds parameters
 * through WebUtils, or from setmUrl, which uses it as given, and must be set before the first
 * show. Without a URL, onCreate only sets the content view: no web view is set up, cancelable is
 * not applied, and the close button is not wired.
 */
package com.talroto.sdk.msdk.module.views;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.ImageView;

import com.talroto.sdk.gamesdk.model.FTGameSDKConstant;
import com.talroto.sdk.msdk.module.event.EventManager;
import com.talroto.sdk.msdk.utils.LayoutUtil;
import com.talroto.sdk.msdk.utils.LogUtil;
import com.talroto.sdk.msdk.utils.WebUtils;

/**
 * 公告WebView弹窗
 */
public class SDKNoticeDialog extends Dialog {

	private Context context;
	private Boolean cancelable;
	private CharSequence mTitle;
	private String mUrl;
	private ProgressWebView webview;
	private ImageView notice_dialog_close;

	SDKNoticeDialog(Context context, int theme) {
		super(context, theme);
		this.context=context;
	}

	public SDKNoticeDialog(Context context, boolean isCancelable){
		this(context,LayoutUtil.getIdByName("sim_Mdialog","style",context.getPackageName(),context));
		this.context=context;
		cancelable=isCancelable;
	}

	/** 供页面js调用的本地接口 */
	class TalroToJsInterface {
		boolean isReport = false;

		@JavascriptInterface
		public void gameEvent(String eventType) {
			// A null or empty event type is only logged. Any other value is reported through
			// EventManager with the dialog's context.
			if (eventType==null||eventType.equals("")){
				LogUtil.e("上报动作为空");
			} else {
				EventManager.getInstance().eventReport(context,eventType);
			}
		}

		/**
		 * 复制礼包码到剪贴板并关闭弹窗
		 */
		@JavascriptInterface
		public void exit() {
			//获取剪贴板管理器：
			ClipboardManager cm = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
			// 创建普通字符型ClipData
			ClipData mClipData = ClipData.newPlainText("code", FTGameSDKConstant.popop_game_gift_code);
			// 将ClipData内容放到系统剪贴板里。
			cm.setPrimaryClip(mClipData);
			// exit copies popop_game_gift_code to the clipboard under the label "code" and then
			// dismisses the dialog.
			dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Window window=getWindow();
		WindowManager.LayoutParams params=getWindow().getAttributes();

		window.setAttributes(params);
		super.onCreate(savedInstanceState);
		View view = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(LayoutUtil.getIdByName( "sim_notice_dialog", "layout",context.getPackageName(),context), null);
		if (!TextUtils.isEmpty(mUrl)) {
			webview = (ProgressWebView)view.findViewById(LayoutUtil.getIdByName("sim_webview_notice", "id",context.getPackageName(),context));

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

			// setCancelable is applied only in this branch, when a URL is present.
			setCancelable(cancelable);
			webview.setDownloadListener(downloadListener);
			LogUtil.w("SDKNoticeDialog mUrl：" + mUrl);
			webview.loadUrl(mUrl);
			webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			webview.getSettings().setJavaScriptEnabled(true);
			// Page scripts reach gameEvent and exit through this name, for example
			// talrotoSDK.gameEvent("...").
			webview.addJavascriptInterface(new TalroToJsInterface(), "talrotoSDK");
			webview.setOnReceivedTitleListener(new ProgressWebView.OnReceivedTitleListener() {
				@Override
				public void onReceived(String title) {

				}

				@Override
				public void onClose() {
					dismiss();
				}
			});

			notice_dialog_close = (ImageView) view.findViewById(LayoutUtil.getIdByName("sim_notice_dialog_close","id",context));

			notice_dialog_close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});


		}
		// The view is set with the window's own layout params rather than MATCH_PARENT.
		this.setContentView(view,params);
	}

	@Override
	public void setTitle(CharSequence title) {
		mTitle = title;
	}
	/**
	 * 设置URL，并添加固定参数
	 * @param url
	 */
	public void setUrl(String url){
		// The fixed parameters are built from getContext() by WebUtils.constructWebUrlParam before
		// the URL is stored.
		mUrl = WebUtils.constructWebUrlParam(getContext(), url);
		LogUtil.w("SDKNoticeDialog mUrl:" + mUrl);
	}

	/**
	 * 直接设置URL，不添加参数处理
	 * @param url
	 */
	public void setmUrl(String url){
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
}
