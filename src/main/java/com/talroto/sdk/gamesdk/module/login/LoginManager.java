/*
 * Picks which login dialog to show from the saved account data and the global config flags, and
 * handles account switching by clearing the logged-in flag. A lazily created singleton holds the
 * instance. A private silent-login path sends a username and password through HttpManager. A 200
 * response goes to SIMLoginHandle.handleLoginData, which updates the shared FTGameSDKConstant
 * flags. Those flags then decide whether LoginDialog opens on its phone-binding view; any other
 * response opens LoginDialog for manual login.
 */
package com.talroto.sdk.gamesdk.module.login;

import android.content.Context;
import android.os.Bundle;

import com.talroto.sdk.gamesdk.model.FTGameSDKConstant;
import com.talroto.sdk.gamesdk.model.common.GameSDKCommonConfig;
import com.talroto.sdk.gamesdk.module.floatView.FloatViewManager;
import com.talroto.sdk.http.api.HttpManager;
import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.http.api.client.FTHttpClient;
import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.model.login.LoginDataConfig;
import com.talroto.sdk.msdk.model.login.UserInfoBean;
import com.talroto.sdk.msdk.utils.ZipString;

/**
 * 登录管理
 */
public class LoginManager {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static LoginManager sdkInstance;

    private static LoginManager create() {
        // The null check is repeated inside the lock so that two threads arriving together still
        // create only one instance; getInstance skips the lock once the field is set.
        synchronized (LoginManager.class) {
            if (sdkInstance == null) {
                sdkInstance = new LoginManager();
            }
        }
        return sdkInstance;
    }

    public static LoginManager getInstance() {
        return sdkInstance == null ? create() : sdkInstance;
    }

    private boolean isLogin = false;


    /**
     * 登录弹窗
     */
    public void login(final Context context, final SDKResultListener loginListener) {
        //登录之前先隐藏浮窗
        FloatViewManager.getInstance().dmiss();
        // A null context still hides the float view, but no dialog is shown and the listener is
        // never called.
        if (null == context) return;
        final String accountUname = LoginDataConfig.getAccountUname(context);
        // The stored password was packed with ZipString.json2ZipString by SIMLoginHandle, so it is
        // unpacked here before the emptiness test.
        final String accountPwd = ZipString.zipString2Json(LoginDataConfig.getAccountPwd(context));
        final String login_token = LoginDataConfig.getWkLoginToken(context);

        // The manual dialog is needed when there is no saved username, or when neither a password
        // nor a token is saved; e.g. username "a" with an empty password but token "t" goes to the
        // else branch.
        if (accountUname.equals("") || ("".equals(accountPwd) && "".equals(login_token))) {
            new LoginDialog(context, loginListener).show();
        } else {
            // The auto-login dialog appears only when the flag is exactly "1" and the stored
            // logged-in flag is still true; every other combination falls back to LoginDialog.
            if (FTGameSDKConstant.isShowAutoLoginView.equals("1")) {
                if (LoginDataConfig.getIsLogin(context)) {
                    new AutoLoginDialog(context, loginListener).show();
                } else {
                    new LoginDialog(context, loginListener).show();
                }
            } else {
                new LoginDialog(context, loginListener).show();
            }
        }
    }

    /**
     * 切换账号
     */
    public void changeAccount(final Context context, final SDKResultListener loginListener) {

        FloatViewManager.getInstance().dmiss();
        // Clearing the flag makes the next login() call skip AutoLoginDialog, so the player must
        // sign in by hand; success is then reported with an empty Bundle.
        LoginDataConfig.setIsLogin(context, false);
        loginListener.onSuccess(new Bundle());
    }


    private void silenceLogin(final String uname, final String pwd, final Context context, final SDKResultListener loginListener) {
        final HttpManager httpManager = new HttpManager(context);
        // Built before the request but shown only on a failure, a non-200 code or a phone-binding
        // prompt.
        final LoginDialog dialog = new LoginDialog(context, loginListener);
        httpManager.loginReauest(uname, pwd, new FTHttpClient.OpenCallBack() {
            @Override
            public void onFail(int code, String msg) {
                if (!dialog.isShowing() && null != dialog && null != context) {
                    dialog.show();
                }
            }

            @Override
            public void onSuccess(ResponseData responseData) {
                if (responseData.getCode() == 200) {
                    UserInfoBean mUser = new UserInfoBean();
                    mUser.setPwd(pwd);
                    mUser.setVname(uname);
                    // Must run before the check below, because handleLoginData sets
                    // FTGameSDKConstant.isPhoneBind from the response.
                    SIMLoginHandle.handleLoginData(context, responseData, mUser, loginListener);
                    if (!FTGameSDKConstant.isPhoneBind && null != context && null != dialog) {
                        // "0" never prompts, "1" prompts only until the bind choice has been
                        // recorded, and "2" prompts every time without allowing cancel; any other
                        // value shows nothing.
                        if (FTGameSDKConstant.isShowBindPhoneView.equals("0")) {
                            return;
                        } else if (FTGameSDKConstant.isShowBindPhoneView.equals("1")) {
                            if (!GameSDKCommonConfig.getBindChecked(context)) {
                                dialog.show();
                                dialog.showBindPhoneView();
                            }
                        } else if (FTGameSDKConstant.isShowBindPhoneView.equals("2")) {
                            dialog.setCancelable(false);
                            dialog.show();
                            dialog.showBindPhoneView();
                        }
                    }
                } else if (!dialog.isShowing() && null != dialog && null != context) {
                    dialog.show();
                }

            }
        }, true);
    }
}
