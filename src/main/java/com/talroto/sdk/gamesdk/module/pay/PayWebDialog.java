/*
 * Shows a payment web page in a full-screen dialog and turns the page's outcome into one callback
 * on the listener given at construction. The WebView's clients report page loading to
 * loadCallback, which drives a progress dialog and, on a load error, closes the dialog with a
 * failure. The page's JavaScript calls the JsObj bridge, and the back key goes through a confirm
 * prompt; both end in payWebDismiss, which posts a result code to payResultHandler. That handler
 * stops loading, closes the dialog, shows the floating view again and maps code 0, 1 or 2 to
 * failure, success or cancel.
 */
package com.talroto.sdk.gamesdk.module.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;

import com.talroto.sdk.gamesdk.module.common.web.SdkWebCallback;
import com.talroto.sdk.gamesdk.module.common.web.SdkWebChromeClient;
import com.talroto.sdk.gamesdk.module.common.web.SdkWebJsInterface;
import com.talroto.sdk.gamesdk.module.common.web.SdkWebveiwClient;
import com.talroto.sdk.gamesdk.module.common.web.WebViewBase;
import com.talroto.sdk.gamesdk.module.floatView.FloatViewManager;
import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.utils.LayoutUtil;
import com.talroto.sdk.msdk.utils.LogUtil;
import com.talroto.sdk.msdk.utils.ProgressDialog;
import com.talroto.sdk.msdk.utils.ToastUtils;

import java.util.List;

public class PayWebDialog extends Dialog {
	private Context mContext;
	private SdkWebChromeClient mWebChromeClient = null;
	private SdkWebveiwClient mWebClient = null;
	private WebViewBase mWebView;
	private String currentUrl;
	private ProgressDialog mProgressDialog;
	/**
	 * May be null; each result then falls back to a toast instead of a callback.
	 */
	private SDKResultListener payCallback;

	public PayWebDialog(Context act, String url, SDKResultListener listener) {
		super(act);
		this.mContext = act;
		this.currentUrl = url;
		this.payCallback = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The theme is looked up by resource name at runtime and set before any content view is
		// added.
		getContext().setTheme(LayoutUtil.getIdByName("sim_Mdialog", "style", mContext));

		// 暂时隐藏悬浮球view
		FloatViewManager.getInstance().dmiss();

		// 设置对话框全屏幕
		LinearLayout layout = new LinearLayout(mContext);
		layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		layout.setBackgroundDrawable(null);

		mWebView = new WebViewBase(mContext);
		mWebView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		layout.addView(mWebView);

		this.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// Both clients share loadCallback, so progress and load errors from either reach the same
		// handlers.
		mWebChromeClient = new SdkWebChromeClient(mContext, loadCallback);
		mWebClient = new SdkWebveiwClient(mContext, loadCallback);

		mWebView.setWebChromeClient(mWebChromeClient);
		mWebView.setWebViewClient(mWebClient);
		// JsObj must be built after mWebView is assigned, since its constructor hands mWebView to
		// the base bridge; page scripts reach it as window.payUtils.
		mWebView.addJavascriptInterface(new JsObj(mContext), "payUtils");
		mWebView.getSettings().setDomStorageEnabled(true);

		// 设置菊花
		mProgressDialog = new ProgressDialog(mContext);
		// Back may cancel the spinner, but a touch outside it may not.
		mProgressDialog.setCancelable(true);
		mProgressDialog.setCanceledOnTouchOutside(false);

		mWebView.loadUrl(currentUrl);
		mWebView.setBackgroundColor(Color.TRANSPARENT);
	}

	//  关闭支付页面
	public void payWebDismiss(int res) {
		// Callers may be on a WebView bridge thread; posting the code moves the close and the
		// callback onto the handler's thread.
		payResultHandler.sendEmptyMessage(res);
	}

	//  支付结果处理
	private Handler payResultHandler = new Handler() {
		@Override
		public void handleMessage(Message messaage) {
			super.handleMessage(messaage);
			// The handler, made without a looper while the dialog is constructed, runs on that
			// thread's looper. Loading stops and the dialog closes for every code, even 3 and
			// unknown ones, which then fire no callback.
			try {
				if (mWebView != null) {
					mWebView.stopLoading();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The isShowing check keeps a second result from dismissing twice or reshowing the
			// floating view; the callback below still fires each time.
			if (PayWebDialog.this.isShowing()) {
				dismiss();

				//小窗口控制
				FloatViewManager.getInstance().show(mContext);
			}
			switch (messaage.what) {
				// 支付失败
				case 0:
					callbackFail("支付失败");
					break;
				// 支付成功
				case 1:
					callbackSuccess();
					break;
				// 手动关闭 取消支付
				case 2:
					callbackCancel("支付取消");
					break;
				case 3:
					LogUtil.w("支付跳转");
					break;
				default:
					break;
			}
		}
	};
	//  加载回调
	private SdkWebCallback loadCallback = new SdkWebCallback() {

		@Override
		public void loadStart(String url) {
			showLoading();
		}

		@Override
		public void loading(int process) {
			// A progress of 45 shows as " 45 %"; setLoadingMsg ignores it while the spinner is
			// hidden.
			setLoadingMsg(" " + process + " %");
		}

		@Override
		public void loadFinish() {
			try {
				closeLoading();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void loadError(String error) {
			// 加载错误
			if (payCallback != null) {
				// A load error reports failure with code 208, the same code a page failure uses,
				// without going through payResultHandler.
				payCallback.onFail(208, error);
			}
			try {
				dismiss();
				FloatViewManager.getInstance().show(mContext);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The finally makes the error toast appear even when dismissing throws.
				ToastUtils.showToast(mContext, error);
			}
		}
	};

	private void callbackSuccess() {
		if (payCallback != null) {
			payCallback.onSuccess(new Bundle());
		} else {
			ToastUtils.showToast(mContext, "支付成功");
		}
	}

	private void callbackFail(String msg) {
		if (payCallback != null) {
			payCallback.onFail(208, msg);
		} else {
			ToastUtils.showToast(mContext, msg);
		}
	}

	private void callbackCancel(String msg) {
		if (payCallback != null) {
			// Cancel uses code 206, so listeners can tell it from failure's 208.
			payCallback.onFail(206, msg);
		} else {
			ToastUtils.showToast(mContext, msg);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event of a press opens the prompt; returning true keeps the dialog
		// open until the user confirms, which ends as a cancel with code 2.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			new AlertDialog.Builder(mContext).setMessage("您确定要退出支付吗？").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					payWebDismiss(2);
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}).show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showLoading() {
		if (mProgressDialog == null) {
			// Rebuilt if null, with its default cancel settings rather than those set in onCreate.
			mProgressDialog = new ProgressDialog(mContext);
		}
		mProgressDialog.show();
	}

	private void closeLoading() {
		try {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setLoadingMsg(String msg) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.setMessage(msg);
		}
	}

	public static boolean checkApkExist(Context context, Intent intent) {
		List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
		// True when at least one activity can handle the intent.
		return list.size() > 0;
	}

	public class JsObj extends SdkWebJsInterface {

		public JsObj(Context context) {
			// The dialog's context must be an Activity, or this cast throws ClassCastException.
			super((Activity) context, mWebView);
		}

		@JavascriptInterface
		@Override
		public void payClose() {
			//  关闭支付
			super.payClose();
			// Each bridge method runs the base behavior first, then posts its result code.
			payWebDismiss(2);
		}

		@JavascriptInterface
		@Override
		public void paySuccess() {
			// 支付成功
			super.paySuccess();
			payWebDismiss(1);
		}

		@JavascriptInterface
		@Override
		public void payFail() {
			// 支付失败
			super.payFail();
			payWebDismiss(0);
		}

		@Override
		public void payDismiss(int code) {
			// 关闭支付页
			super.payDismiss(code);
			// The caller's code passes straight through, so 3 or any other value closes the dialog
			// without a callback.
			payWebDismiss(code);
		}
	}

}
