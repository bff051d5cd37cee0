/*
 * Shows the saved account name for three seconds, then logs in with the stored token unless the
 * user switches account or backs out. The countdown starts inside the constructor, and when it
 * finishes the dialog closes and login() sends a token request through HttpManager. A LoginDialog
 * built up front is the fallback when that request fails or returns no success, and it also hosts
 * the bind-phone screen when the init config asks for it. Successful data goes to
 * SIMLoginHandle.handleLoginData together with the caller's listener.
 */
package com.talroto.sdk.gamesdk.module.login;

import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talroto.sdk.gamesdk.model.FTGameSDKConstant;
import com.talroto.sdk.gamesdk.model.common.GameSDKCommonConfig;
import com.talroto.sdk.http.api.HttpManager;
import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.http.api.client.FTHttpClient;
import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.model.login.LoginDataConfig;
import com.talroto.sdk.msdk.model.login.UserInfoBean;
import com.talroto.sdk.msdk.utils.LayoutUtil;
import com.talroto.sdk.msdk.utils.SDKUtils;
import com.talroto.sdk.msdk.utils.ZipString;
import com.talroto.sdk.msdk.utils.app.AppUtils;

public class AutoLoginDialog extends Dialog{

	private Context mContext;
	private HttpManager manager;

	private TextView userName;
	private Button switchAccount;

	//登录结果回调
	private SDKResultListener loginListener;

	private LinearLayout autoLayout;
	private WindowManager wManager;

	/**
	 * Created in the constructor so it exists before any callback needs it. Its own views are
	 * built only when it is first shown.
	 */
	private LoginDialog dialog;

	public AutoLoginDialog(Context context,SDKResultListener loginListener) {
		super(context);
		this.mContext = context;
		this.loginListener = loginListener;
		this.manager = new HttpManager(context);
		dialog = new LoginDialog(mContext,loginListener);
		initView();
	}

	private void initView() {

		getContext().setTheme(LayoutUtil.getIdByName("sim_Mdialog", "style", mContext));
		setContentView(LayoutUtil.getIdByName("sim_auto_login_view", "layout", mContext));
		getWindow().setWindowAnimations(LayoutUtil.getIdByName("sim_sim_top_animstyle", "style", mContext));

		userName = (TextView) findViewById(LayoutUtil.getIdByName("text_account", "id", mContext));
		switchAccount = (Button) findViewById(LayoutUtil.getIdByName("btn_changeAccount", "id", mContext));
	    autoLayout = (LinearLayout) findViewById(LayoutUtil.getIdByName("sim_auto_layout", "id", mContext));

	    // Alpha 150 out of 255 makes the panel background partly transparent.
	    autoLayout.getBackground().setAlpha(150);

		AppUtils.setButtonColor(mContext, switchAccount);


		userName.setText(LoginDataConfig.getAccountUname(mContext));

		// The timer is a field initializer, so it already exists here even though it is declared
		// lower in the class.
		countDownTimer.start();

		int width = getWindowManager(mContext).getDefaultDisplay().getWidth();

		// The panel is 85% of the display width in portrait and 50% in landscape; for example, a
		// 1080 px wide display gives 918 px in portrait.
		if(SDKUtils.isScreenOrientationPortrait(mContext)) {
			autoLayout.getLayoutParams().width = (int) (width * 0.85);
		}else{
			autoLayout.getLayoutParams().width = (int) (width * 0.5);
		}

		switchAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling first stops onFinish from dismissing the dialog and logging in after
				// the user has chosen another account.
				if(countDownTimer!=null)
					countDownTimer.cancel();
				dialog.show();
				AutoLoginDialog.this.dismiss();

			}
		});

	}



	/**
	 * Runs for three seconds with one-second ticks. onTick is empty, so only onFinish has an
	 * effect.
	 */
	final CountDownTimer countDownTimer = new CountDownTimer(3000,1000) {
		@Override
		public void onTick(long l) {

		}

		@Override
		public void onFinish() {
			//隐藏切换
			switchAccount.setVisibility(View.GONE);
			AutoLoginDialog.this.dismiss();

			login();

		}
	};

	private void login(){
		final String uname = LoginDataConfig.getAccountUname(mContext);
		// The stored password goes through ZipString.zipString2Json and is attached to the user
		// record handed to handleLoginData. Only the token and the name are sent in the request.
		final String pwd = ZipString.zipString2Json(LoginDataConfig.getAccountPwd(mContext));
		String token = LoginDataConfig.getWkLoginToken(mContext);

		manager.loginByTokenRequest(token,uname,new FTHttpClient.OpenCallBack() {
            @Override
            public void onFail(int status, String msg) {
				if (!dialog.isShowing() && (null != mContext && null != dialog))
					dialog.show();
            }

            @Override
            public void onSuccess(ResponseData repData) {
                if(repData !=null&& null != mContext && null != loginListener){

                    if(repData.getCode()==200){
						UserInfoBean userInfoBean = new UserInfoBean();
						userInfoBean.setPwd(pwd);
						userInfoBean.setVname(uname);

                        SIMLoginHandle.handleLoginData(mContext,repData,userInfoBean,loginListener);
						// isShowBindPhoneView comes from the init config. "1" shows the bind
						// screen only when GameSDKCommonConfig.getBindChecked is false, "2" shows
						// it in a dialog that cannot be cancelled, and "0" or any other value
						// shows nothing.
						if(!FTGameSDKConstant.isPhoneBind){
							if(dialog!=null&& !dialog.isShowing()&& null != mContext){
								if(FTGameSDKConstant.isShowBindPhoneView.equals("0")){

								}else if(FTGameSDKConstant.isShowBindPhoneView.equals("1")){
									if(!GameSDKCommonConfig.getBindChecked(mContext)){
										dialog.show();
										dialog.showBindPhoneView();
									}
								}else if(FTGameSDKConstant.isShowBindPhoneView.equals("2")){
									dialog.setCancelable(false);
									dialog.show();
									dialog.showBindPhoneView();
								}

							}
						}

					}else{
						dialog.show();
					}

				}else {
					dialog.show();
				}
            }

        },true);

	}

	
	@Override
	public void onBackPressed() {

		if(countDownTimer!=null)
			countDownTimer.cancel();

		// The timer is stopped first so the automatic login never fires, and then code 205 is
		// reported to the login listener.
		loginListener.onFail(
				205,"取消登陆");
		super.onBackPressed();
	}


	/**
	 * Looks up the window service once and caches it in wManager.
	 */
	protected WindowManager getWindowManager(Context context) {
		if (null == wManager) {
			wManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		}
		return wManager;
	}
}
