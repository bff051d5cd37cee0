/*
 * Hosts the SDK login flow as one dialog whose content frame swaps between screens: home, phone
 * login, account and phone registration, password recovery and phone binding. Each screen view
 * gets a presenter that receives this dialog and the shared HttpManager, so presenters navigate by
 * calling the show methods here. Views are built in onCreate, which runs on the first show, so
 * show() must be called before any of the show*View methods. Backing out reports a cancellation to
 * the listener unless the bind-phone screen has been opened.
 */
package com.talroto.sdk.gamesdk.module.login;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talroto.sdk.gamesdk.model.FTGameSDKConstant;
import com.talroto.sdk.gamesdk.module.login.presenter.BindPhonePresenter;
import com.talroto.sdk.gamesdk.module.login.presenter.ForgetPwdPresenter;
import com.talroto.sdk.gamesdk.module.login.presenter.LoginHomePresenter;
import com.talroto.sdk.gamesdk.module.login.presenter.LoginPhonePresenter;
import com.talroto.sdk.gamesdk.module.login.presenter.RegisterByAccountPresenter;
import com.talroto.sdk.gamesdk.module.login.presenter.RegisterByPhonePresenter;
import com.talroto.sdk.gamesdk.module.login.views.BindPhoneView;
import com.talroto.sdk.gamesdk.module.login.views.ForgetPwdView;
import com.talroto.sdk.gamesdk.module.login.views.LoginByPhoneView;
import com.talroto.sdk.gamesdk.module.login.views.LoginHomeView;
import com.talroto.sdk.gamesdk.module.login.views.RegisterByAccountView;
import com.talroto.sdk.gamesdk.module.login.views.RegisterByPhoneView;
import com.talroto.sdk.http.api.HttpManager;
import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.model.login.UserInfoBean;
import com.talroto.sdk.msdk.utils.AccountTools;
import com.talroto.sdk.msdk.utils.LayoutUtil;

import java.util.List;

public class LoginDialog extends Dialog{

	//base content view
	private RelativeLayout bg;
	private FrameLayout content;

	private ImageView close;
	private  TextView title;
	//登录首页
	private LoginHomeView loginHomeView;
	//账号登录 -- 注册
	private RegisterByAccountView registerByAccountView;
	//手机号登录 -- 注册
	private LoginByPhoneView loginByPhoneView;
	private RegisterByPhoneView registerByPhoneView;
	//找回密码
	private ForgetPwdView forgetPwdView;
	/**
	 * Becomes true once the bind-phone screen is shown. While it is true, a back press reports no
	 * cancellation.
	 */
	private boolean isLogin = false;
    private BindPhoneView bindPhoneView;

	private TextView sdkVersion;


	private Context mContext;
	private SDKResultListener loginListener;
	private HttpManager httpManager;
	/**
	 * Loaded through AccountTools when the screens are built.
	 */
	private List<UserInfoBean> accountList; // 从本地获取多账号列表

	public LoginDialog(Context context,SDKResultListener loginListener) {
		super(context);
		this.mContext = context;
		this.loginListener = loginListener;
		this.httpManager = new HttpManager(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	
	private void initView() {

		// The theme is set on the context before setContentView so the layout inflates with it.
		getContext().setTheme(LayoutUtil.getIdByName("sim_common_Mdialog", "style", mContext));
		setContentView(LayoutUtil.getIdByName("sim_login_dialog", "layout", mContext));
		content = (FrameLayout) findViewById(LayoutUtil.getIdByName("content", "id", mContext));
		bg = (RelativeLayout) findViewById(LayoutUtil.getIdByName("dialog_bg", "id", mContext));
		sdkVersion = (TextView) findViewById(LayoutUtil.getIdByName("sdkVersion", "id", mContext));
		title = (TextView) findViewById(LayoutUtil.getIdByName("sim_login_title", "id", mContext));
		close = (ImageView) findViewById(LayoutUtil.getIdByName("sim_login_close", "id", mContext));
		close.setVisibility(View.GONE);
		sdkVersion.setText("v2.1.0");
		bg.getBackground().setAlpha(150);
		// A pure-UI flag of "1" from the init config hides the version label. Calling equals on
		// the literal also handles a null flag.
		if("1".equals(FTGameSDKConstant.isShowPureUI)) {
			sdkVersion.setVisibility(View.GONE);
		}

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// close is made visible only on the password-recovery screen, so in practice it
				// returns from there to the home screen.
				if(v==close){
					showLoginHomeView();
				}
			}
		};
		close.setOnClickListener(listener);

		initLoginView();
	}


	/**
	 * Every screen except account registration is built once here. showRegisterByAccountView
	 * creates a new view and presenter on each call, so that screen starts with fresh state every
	 * time.
	 */
	private void initLoginView() {

		loginHomeView = new LoginHomeView(mContext);
		loginHomeView.setPresenter(new LoginHomePresenter(mContext,this,httpManager));

		registerByPhoneView = new RegisterByPhoneView(mContext);
		registerByPhoneView.setPresenter(new RegisterByPhonePresenter(mContext,this,httpManager));

		forgetPwdView = new ForgetPwdView(mContext);
		forgetPwdView.setPresenter(new ForgetPwdPresenter(mContext,this,httpManager));

		loginByPhoneView = new LoginByPhoneView(mContext);
		loginByPhoneView.setPresenter  (new LoginPhonePresenter(mContext,this,httpManager));


        bindPhoneView = new BindPhoneView(mContext);
        bindPhoneView.setPresenter(new BindPhonePresenter(mContext,this,httpManager));

        AccountTools accountTools = new AccountTools(mContext);
        accountList = accountTools.getAccountsFromFile(mContext); // 获取所有账号

		//默认登录页
        showLoginHomeView();
	}


	/**
	 * Clearing the frame first keeps exactly one screen in it. A screen that was shown earlier can
	 * be added again because removeAllViews has detached it.
	 */
	public void switchToTab(View view){
		content.removeAllViews();
		content.addView(view);
	}

	public void showLoginHomeView(){
		switchToTab(loginHomeView.getmView());
		title.setText("用户登录");
		close.setVisibility(View.GONE);
	}

	public void showRegisterByAccountView(){
		registerByAccountView = new RegisterByAccountView(mContext);
		registerByAccountView.setPresenter(new RegisterByAccountPresenter(mContext,this,httpManager));
		switchToTab(registerByAccountView.getmView());
		title.setText("账号注册");
		close.setVisibility(View.GONE);
	}

	public void showLoginByPhoneView(){
		switchToTab(loginByPhoneView.getmView());
		title.setText("手机登录");
		close.setVisibility(View.GONE);
	}

	public void showRegisterByPhoneView(){
		switchToTab(registerByPhoneView.getmView());
		title.setText("账号注册");
		close.setVisibility(View.GONE);
	}

	public void showForgetPwdView(){
		switchToTab(forgetPwdView.getmView());
		title.setText("找回密码");
		close.setVisibility(View.VISIBLE);
	}

	public void showBindPhoneView(){
		switchToTab(bindPhoneView.getmView());
		title.setText("绑定手机");
		close.setVisibility(View.GONE);
        isLogin = true;
	}

	/**
	 * Exposes the constructor's listener to objects that hold a reference to this dialog.
	 */
	public SDKResultListener getYLResultListener() {
		return loginListener;
	}

	@Override
	public void show() {
		super.show();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	@Override
	public void onBackPressed() {

		// The superclass cancels the dialog when it is cancelable. After that, code 205 is sent
		// only if the bind-phone screen has not been shown.
		super.onBackPressed();

		if(!isLogin){
			loginListener.onFail(
					205,"取消登陆");
			isLogin = false;
		}

	}
}
