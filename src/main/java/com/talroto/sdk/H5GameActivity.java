package com.talroto.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.talroto.sdk.http.api.ApiUrl;
import com.talroto.sdk.msdk.TalroToGameSDK;
import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.model.SDKConstant;
import com.talroto.sdk.msdk.model.pay.MPayInfo;
import com.talroto.sdk.msdk.utils.LayoutUtil;
import com.talroto.sdk.msdk.utils.SDKUtils;
import com.talroto.sdk.msdk.utils.ToastUtils;

import java.util.HashMap;
import java.util.Properties;

import org.json.JSONObject;

/**
 * @describ h5游戏界面
 */
public class H5GameActivity extends Activity {
	private static final String TAG = "H5-Game-Activity";
	public static final int H5_SDK_LOGIN = 0x01;
	public static final int H5_SDK_PAY = 0x02;
	public static final int H5_SDK_CREATE_ROLE = 0x03;
	public static final int H5_SDK_ENTER_GAME = 0x04;
	public static final int H5_SDK_ROLE_UPDATE = 0x05;
	public static final int H5_SDK_LOGOUT = 0x06;

	/**
	 * This is static, so it outlives the activity. It stays "" until the first successful login.
	 */
	private static String FINAL_H5_URL = "";
	private WebView mWebView;
	private ProgressBar webview_pb;// 进度条
	private static String mAppKey;
	private boolean isLogined = false;

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(LayoutUtil.getIdByName("sim_game_h5_activity", "layout", this));

		View decorView = getWindow().getDecorView();
		int visibility = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN;
		Log.i(TAG, "visibility:" + visibility);
		decorView.setSystemUiVisibility(visibility);

		// Cutout mode exists only from API 28. The attributes object is edited in place before
		// layout.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			//初始化适配挖孔屏刘海
			WindowManager.LayoutParams p = this.getWindow().getAttributes();
			p.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
		}

		//webview初始化
		mWebView = (WebView) findViewById(LayoutUtil.getIdByName("sim_game_h5_wv", "id", this));
		webview_pb = findViewById(LayoutUtil.getIdByName("sim_webview_pb", "id", this));
		initWebView();

		showBackground();

		// SDK初始化
		initSDK();
	}

	private String getChannelConfig(String cfkey) {
		Properties properties = SDKUtils.readProperties(this, SDKConstant.MULTI_CONFIG_FILE);
		// Returns null when the config file cannot be read or the key is absent.
		return properties == null ? null : properties.getProperty(cfkey);
	}

	private void initSDK() {
		// 获取AppKey
		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			if (appInfo.metaData != null) {
				// If the meta-data entry is absent, mAppKey stays null and is passed to initSDK as
				// is.
				mAppKey = appInfo.metaData.getString("WK_SDK_APPKEY");
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("chenxiaoming", "Fail to get activity");
			e.printStackTrace();
		}
		// 初始化SDK
		TalroToGameSDK.getInstance().initSDK(this, mAppKey, new SDKResultListener() {
			@Override
			public void onSuccess(Bundle bundle) {
				println("SDK 初始化成功");
				outPut("SDK-初始化成功");
				// Login starts 500 ms after init succeeds rather than inside the callback.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						loginSDK();
					}
				}, 500);
			}

			@Override
			public void onFail(int code, String msg) {
				// On init failure no login is attempted, and the user must reopen the game.
				Toast.makeText(H5GameActivity.this, "初始化失败，请重新打开游戏尝试初始化", Toast.LENGTH_SHORT).show();
				outPut("SDK 初始化失败！！");
			}
		});

		// 设置注销回调
		TalroToGameSDK.getInstance().setBackToLoginListener(new SDKResultListener() {
			@Override
			public void onSuccess(Bundle bundle) {
				println("游戏注销成功！！");
				// A logout started from the SDK's own UI follows the same reset as logoutSDK.
				isLogined = false;
				showBackground();
				loginSDK();
			}

			@Override
			public void onFail(int code, String msg) {
				Log.i(TAG, "悬浮窗注销失败:code:" + code + ";msg:" + msg);
			}
		});
	}

	/**
	 * 登录SDK
	 */
	private void loginSDK() {
		// isLogined becomes true only after a successful login. Both logout paths reset it, show
		// the background page and log in again.
		if (isLogined) {
			println("你已经登陆游戏了！！，请勿重复登陆");
			return;
		}
		//执行登录
		TalroToGameSDK.getInstance().login(this, new SDKResultListener() {
			@Override
			public void onSuccess(Bundle bundle) {
				//拼接H5地址
				FINAL_H5_URL = getH5GameUrl(
						bundle.getString("cchid"),
						bundle.getString("appid"),
						bundle.getString("login_token"),
						bundle.getString("app_cch_id")
				);
				mWebView.loadUrl(FINAL_H5_URL);
				isLogined = true;
				outPut("登陆成功");
			}

			@Override
			public void onFail(int code, String msg) {
				ToastUtils.showToast(H5GameActivity.this, "" + msg);
			}
		});
	}

	/**
	 * 创建角色上报
	 */
	private void createRoleInfo(HashMap<String, String> obj) {
		println("-------createRoleInfo----------->");
		println(obj.toString());
		println("<------------------");
		TalroToGameSDK.getInstance().createRoleInfo(this, obj);
		outPut("创建角色成功！！");
	}

	/**
	 * 进入游戏角色上报
	 */
	private void enterGame(HashMap<String, String> obj) {
		println("--------enterGame---------->");
		println(obj.toString());
		println("<------------------");
		TalroToGameSDK.getInstance().enterGameInfo(this, obj);
		outPut("进入游戏成功！！");
	}

	/**
	 * 升级角色信息上报
	 */
	private void updateRoleInfo(HashMap<String, String> obj) {
		println("--------updateRoleInfo---------->");
		println(obj.toString());
		println("<------------------");
		TalroToGameSDK.getInstance().upgradeRoleInfo(this, obj);
		outPut("角色升级成功！！");
	}

	/**
	 * 执行注销
	 */
	private void logoutSDK() {
		TalroToGameSDK.getInstance().logout(this, new SDKResultListener() {
			@Override
			public void onSuccess(Bundle bundle) {
				//执行注销回调
				println("游戏注销成功！！");
				isLogined = false;
				showBackground();
				loginSDK();
			}

			@Override
			public void onFail(int code, String msg) {
				println("logoutSDK---->code:" + code + ";msg:" + msg);
			}
		});
	}

	/**
	 * 支付SDK
	 */
	private void paySDK(MPayInfo mPayInfo) {
		// 支付
		TalroToGameSDK.getInstance().pay(this, mPayInfo, new SDKResultListener() {
			@Override
			public void onSuccess(Bundle bundle) {
				ToastUtils.showToast(H5GameActivity.this,"订单支付成功");
			}

			@Override
			public void onFail(int code, String msg) {
				//支付失败
				println("paySDK---->code:" + code + ";msg:" + msg);
				ToastUtils.showToast(H5GameActivity.this,"支付失败："+msg);
				outPut(msg);
			}
		});
	}


	/**
	 * 初始化webview
	 */
	private void initWebView() {
		// 获取焦点
		mWebView.requestFocus();
		//隐藏滚动条
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		// 设置Web属性
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 设置缓存模式
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 开启DOM存储
		mWebView.getSettings().setDomStorageEnabled(true);
		// 设置可以访问文件
		mWebView.getSettings().setAllowFileAccess(true);
		// 启用缓存
		mWebView.getSettings().setAppCacheEnabled(true);
		// 开启数据库
		mWebView.getSettings().setDatabaseEnabled(true);
		// 禁用网页缩放
		mWebView.getSettings().setSupportZoom(false);
		mWebView.getSettings().setBuiltInZoomControls(false);
		// file页面不允许跨源访问其他文件或网络地址
		mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
		mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		// 设置页面的字体
		mWebView.getSettings().setTextZoom(100);
		// 不使用宽视口
		mWebView.getSettings().setUseWideViewPort(false);
		// 不以概览模式加载页面
		mWebView.getSettings().setLoadWithOverviewMode(false);
		// 设置排版
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// The page reaches this bridge as the global object talrotoSDK. Only methods annotated
		// with @JavascriptInterface are visible to it.
		mWebView.addJavascriptInterface(new TalroToJsInterface(), "talrotoSDK");

		setWebViewClient();
		setWebChromeClient();

		// This later call wins, so the effective text zoom is 120, not the 100 set above.
		mWebView.getSettings().setTextZoom(120);

	}

	/*逻辑处理*/

	/**
	 * JS 交互
	 */
	class TalroToJsInterface {
		/**
		 * 登录功能
		 */
		@JavascriptInterface
		public void login() {
			Message message = new Message();
			message.what = H5_SDK_LOGIN;
			mHandler.sendMessage(message);
		}

		/**
		 * 创建角色时候上报数据
		 *
		 */
		@JavascriptInterface
		public void createRoleInfo(String roleData) {
			Message message = new Message();
			message.what = H5_SDK_CREATE_ROLE;
			message.obj = parseRoleData(roleData);
			// parseRoleData has already shown a toast when it returns null, so an unparsable
			// payload is dropped without a message.
			if (message.obj == null) return;
			mHandler.sendMessage(message);
		}

		/**
		 * 进游戏上报角色信息
		 *
		 */
		@JavascriptInterface
		public void enterRoleInfo(String roleData) {
			Message message = new Message();
			message.what = H5_SDK_ENTER_GAME;
			message.obj = parseRoleData(roleData);
			if (message.obj == null) return;
			mHandler.sendMessage(message);
		}

		/**
		 * 升级上报角色信息
		 *
		 */
		@JavascriptInterface
		public void updateRoleInfo(String roleData) {
			Message message = new Message();
			message.what = H5_SDK_ROLE_UPDATE;
			message.obj = parseRoleData(roleData);
			if (message.obj == null) return;
			mHandler.sendMessage(message);
		}


		/**
		 * 上报多种数据--将要废弃
		 */
		@JavascriptInterface
		@Deprecated
		public void reportUserInfo(String roleData) {
			Message message = new Message();
			HashMap<String, String> map = parseRoleData(roleData);
			if (map == null) return;
			//action判断
			String action = map.get("action");
			// Only action values "1", "2" and "3" are mapped. Any other value leaves what at 0,
			// which matches no handler case, so the report is ignored.
			if (action == null) {
				ToastUtils.showToast(H5GameActivity.this, "角色信息上报错误！！");
				return;
			}
			if (action.equals("1")) {
				message.what = H5_SDK_CREATE_ROLE;
			} else if (action.equals("2")) {
				message.what = H5_SDK_ENTER_GAME;
			} else if (action.equals("3")) {
				message.what = H5_SDK_ROLE_UPDATE;
			}
			message.obj = map;
			mHandler.sendMessage(message);
		}

		/**
		 * 角色充值
		 */
		@JavascriptInterface
		public void pay(String payData) {
			println("原始数据：" + payData);
			try {
				JSONObject js = new JSONObject(payData);
				MPayInfo info = new MPayInfo();

				// Every key read with getString or getInt is required. A missing key, or a dmoney
				// that Float.parseFloat cannot read, throws into the catch below, and no order is
				// sent.
				info.setDmoney(Float.parseFloat(js.getString("dmoney")));
				info.setDoid(js.getString("doid"));
				info.setDrid(js.getString("drid"));
				info.setDrname(js.getString("drname"));
				info.setDrlevel(js.getInt("drlevel"));
				info.setDsid(js.getString("dsid"));
				info.setDsname(js.getString("dsname"));
				// Optional role fields default to "-1" and dext defaults to "" when the page omits
				// them.
				info.setRoleType(js.optString("roleType", "-1"));
				info.setRoleGender(js.optString("roleGender", "-1"));
				info.setPartyId(js.optString("partyId", "-1"));
				info.setPartyName(js.optString("partyName", "-1"));
				info.setPartyRank(js.optString("partyRank", "-1"));
				//默认为1
				info.setProductNum(1);
				info.setProductId(js.getString("productId"));
				info.setProductName(js.getString("productName"));
				info.setProductDesc(js.getString("productDesc"));
				info.setDext(js.optString("dext", ""));

				Log.i(TAG, "支付参数：" + payData);
				Message message = new Message();
				message.what = H5_SDK_PAY;
				message.obj = info;
				mHandler.sendMessage(message);
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtils.showToast(H5GameActivity.this, "下单参数解析出错！！");
			}
		}

		/**
		 * 注销
		 */
		@JavascriptInterface
		public void logout() {
			println("游戏点击了注销");
			Message message = new Message();
			message.what = H5_SDK_LOGOUT;
			mHandler.sendMessage(message);
		}
	}

	private HashMap<String, String> parseRoleData(String roleData) {
		println("The original character data given by the game :" + roleData);
		HashMap<String, String> map = new HashMap<>();
		try {
			JSONObject js = new JSONObject(roleData);

			// roleId, roleName, roleLevel, serverId and serverName are required. If any is
			// missing, the whole parse fails and null is returned.
			map.put("roleId", js.getString("roleId"));
			map.put("roleName", js.getString("roleName"));
			// get().toString() accepts either a JSON number or a string, so 12 and "12" both
			// become "12".
			map.put("roleLevel", js.get("roleLevel").toString());
			map.put("serverId", js.get("serverId").toString());
			map.put("serverName", js.getString("serverName"));
			map.put("balance", js.optString("balance", "0"));
			map.put("vip", js.optString("vip", "0"));
			map.put("partyName", js.optString("partyName", "0"));
			map.put("extra", js.optString("extra", "0"));
			// action is only stored when present, so reportUserInfo sees null when the page leaves
			// it out.
			if (js.has("action")) map.put("action", js.getString("action"));

			//其他参数
			map.put("timeCreate", js.optString("timeCreate", "-1"));
			map.put("timeLevelUp", js.optString("timeLevelUp", "-1"));
			map.put("power", js.optString("power", "-1"));
			map.put("careerLevel", js.optString("careerLevel", "-1"));

			map.put("roleType", js.optString("roleType", "-1"));
			map.put("roleSex", js.optString("roleSex", ""));
			map.put("campId", js.optString("campId", "-1"));
			map.put("campName", js.optString("campName", ""));

			map.put("partyId", js.optString("partyId", "-1"));
			map.put("partyRank", js.optString("partyRank", "-1"));
			map.put("partyPosition", js.optString("partyPosition", ""));
			map.put("currencyTotal", js.optString("currencyTotal", "0"));
			map.put("prefectureId", js.optString("prefectureId", "-1"));
			map.put("prefectureName", js.optString("prefectureName", ""));
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showToast(H5GameActivity.this, "角色信息解析失败");
			return null;
		}
		return map;
	}

	/**
	 * 离开游戏
	 */
	private void exitSDK() {
		TalroToGameSDK.getInstance().exit(this, new SDKResultListener() {
			@Override
			public void onSuccess(Bundle bundle) {
				// System.exit ends the process. Leaving happens only when the SDK's exit flow
				// reports success; on failure the game keeps running.
				System.exit(1);
				finish();
			}

			@Override
			public void onFail(int code, String msg) {
				println("exit--->code:" + code + ";msg:" + msg);
			}
		});
	}

	/**
	 * 配置 WebChromeClient
	 */
	private void setWebChromeClient() {
		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (webview_pb != null) {
					webview_pb.setProgress(newProgress);
					// The bar is hidden only at exactly 100 and shown again for any lower value.
					if (newProgress == 100) {
						webview_pb.setVisibility(View.GONE);
					} else {
						webview_pb.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				ConsoleMessage.MessageLevel ml = consoleMessage.messageLevel();
				if (ml == ConsoleMessage.MessageLevel.ERROR) {
					println("onConsoleMessage--->" + consoleMessage.message());
				}
				return super.onConsoleMessage(consoleMessage);
			}
		});
	}

	private void setWebViewClient() {
		// 添加WebViewClient
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url == null) {
					return false;
				}
				// The cache is cleared on every navigation that reaches this method.
				mWebView.clearCache(true);
				try {
					// Schemes other than http and https go to another app through ACTION_VIEW.
					// Clearing component and selector leaves the choice to browsable intent
					// filters.
					if (!url.startsWith("http://") && !url.startsWith("https://")) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setComponent(null);
						intent.setSelector(null);
						startActivity(intent);
						return true;
					}
				} catch (Exception e) {
					// If no app handles the scheme, startActivity throws. Returning true swallows
					// that navigation.
					return true;
				}
				println("shouldOverrideUrlLoading--->：" + url);
				// http and https links stay in this WebView.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				println("errorCode：" + errorCode + "\ndescription:" + description + "\nfailingUrl:" + failingUrl);
				// Any load error replaces the page with the bundled error page.
				mWebView.loadUrl("file:///android_asset/error.html");
				ToastUtils.showToast(H5GameActivity.this, "页面展示错误！！");
			}

			@Override
			public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
				super.onPageStarted(webView, s, bitmap);
			}

			@Override
			public void onPageFinished(WebView webView, String s) {
				super.onPageFinished(webView, s);
			}
		});
	}

	private void showBackground() {
		mWebView.loadUrl("file:///android_asset/game_background.html");
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The WebView and the SDK are paused together, and both are resumed in onResume.
		mWebView.onPause();
		//执行SDK 的 Pause
		TalroToGameSDK.getInstance().onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mWebView.onResume();
		//执行SDK resume
		TalroToGameSDK.getInstance().onResume(this);
	}

	/**
	 * 获取H5游戏地址
	 *
	 * @return String  url
	 */
	private String getH5GameUrl(String cchid, String appid, String accesstoken, String app_cch_id) {
		String url = ApiUrl.H5_GAME_URL;
		// An empty base URL only shows a toast. Building continues, so the result starts with
		// "?cchid=".
		if (TextUtils.isEmpty(url)) {
			ToastUtils.showToast(H5GameActivity.this, "未配置游戏连接！！");
		}
		if (ApiUrl.H5_GAME_URL.contains("?")) {
			url = url + "&";
		} else {
			url = url + "?";
		}
		url = String.format(url + "cchid=%s&appid=%s&app_cch_id=%s&access_token=%s", cchid, appid, app_cch_id, accesstoken);
		println("game-url:" + url);
		return url;
	}

	/*按键监听，处理返回的逻辑*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			println(" mWebview.canGoBack():" + mWebView.canGoBack());
			// Back steps through WebView history until the current URL ends with the logged-in
			// game URL. On the game page itself, or with no history, it asks the SDK to exit
			// instead.
			if (mWebView != null && mWebView.canGoBack() && !mWebView.getUrl().endsWith(FINAL_H5_URL)) {
				println("当前加载的页面：" + mWebView.getUrl());
				mWebView.goBack();
			} else {
				exitSDK();
			}
			return true;
		}

		return false;
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case H5_SDK_LOGIN:
					//登录游戏
					loginSDK();
					break;
				case H5_SDK_PAY:
					//支付
					paySDK((MPayInfo) msg.obj);
					break;
				case H5_SDK_CREATE_ROLE:
					//创建角色上报
					createRoleInfo((HashMap<String, String>) msg.obj);
					break;
				case H5_SDK_ENTER_GAME:
					//进入游戏上报
					enterGame((HashMap<String, String>) msg.obj);
					break;
				case H5_SDK_ROLE_UPDATE:
					//角色升级
					updateRoleInfo((HashMap<String, String>) msg.obj);
					break;
				case H5_SDK_LOGOUT:
					//注销游戏
					logoutSDK();
				default:
					break;
			}
		}
	};

	/*私有调用*/
	private void println(String msg) {
		Log.i(TAG, "" + msg);
	}

	private void outPut(String msg) {
		// 消息作为JS字符串字面量转义后传入
		mWebView.evaluateJavascript("javascript:output(" + JSONObject.quote(msg) + ")", new ValueCallback<String>() {
			@Override
			public void onReceiveValue(String s) {
				Log.i(TAG, "result:" + s);
			}
		});
	}


	@Override
	protected void onStart() {
		super.onStart();
		TalroToGameSDK.getInstance().onStart(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		TalroToGameSDK.getInstance().onRestart(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded so the SDK can handle the request codes it started.
		TalroToGameSDK.getInstance().onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Permission results are forwarded for the same reason.
		TalroToGameSDK.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

}
