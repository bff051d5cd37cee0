package com.talroto.sdk.gamesdk.module.login.presenter;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.talroto.sdk.gamesdk.model.FTGameSDKConstant;
import com.talroto.sdk.gamesdk.model.common.GameSDKCommonConfig;
import com.talroto.sdk.gamesdk.module.login.LoginDialog;
import com.talroto.sdk.gamesdk.module.login.SIMLoginHandle;
import com.talroto.sdk.http.api.HttpManager;
import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.http.api.client.FTHttpClient;
import com.talroto.sdk.msdk.model.SDKConstant;
import com.talroto.sdk.msdk.model.login.UserInfoBean;
import com.talroto.sdk.msdk.utils.ToastUtils;

/**
 * 手机号 + 验证码登录
 */
public class LoginPhonePresenter extends PhoneCodePresenter {

    public LoginPhonePresenter(Context context, LoginDialog loginDialog, HttpManager manager) {
        super(context, loginDialog, manager);
    }

    public void toRegistByPhone() {
        loginDialog.showRegisterByPhoneView();
    }

    public void toLoginHome() {
        loginDialog.showLoginHomeView();
    }

    /**
     * Non-200 responses get no toast in this method.
     */
    public void login(EditText phone, EditText code) {
        final String userPhone = checkPhone(phone);
        final String vcode = code.getText().toString().trim();
        if (userPhone == null || !checkFilled(vcode, null, null)) {
            return;
        }

        manager.loginByPhoneRequest(userPhone, vcode, new FTHttpClient.OpenCallBack() {
            @Override
            public void onSuccess(ResponseData data) {
                UserInfoBean userInfoBean = new UserInfoBean();
                // The phone number becomes the saved display name. No password is stored for code
                // login.
                userInfoBean.setVname(userPhone);
                // Every response is handed off here, before the code check, including failures.
                SIMLoginHandle.handleLoginData(mContext, data, userInfoBean, loginDialog.getYLResultListener());

                if (data.getCode() == 200) {
                    stopCountDown();
                    // Accounts that are already bound skip the bind screen.
                    if (!FTGameSDKConstant.isPhoneBind) {
                        // A value other than "0", "1" or "2" leaves the dialog open and shows
                        // nothing new.
                        if (FTGameSDKConstant.isShowBindPhoneView.equals("0")) {
                            // 不显示绑定手机
                            loginDialog.dismiss();
                        } else if (FTGameSDKConstant.isShowBindPhoneView.equals("1")) {
                            // 条件显示绑定手机
                            if (!GameSDKCommonConfig.getBindChecked(mContext)) {
                                loginDialog.showBindPhoneView();
                            } else {
                                loginDialog.dismiss();
                            }
                        } else if (FTGameSDKConstant.isShowBindPhoneView.equals("2")) {
                            // 每次登录都显示
                            loginDialog.showBindPhoneView();
                            // Mode "2" makes the dialog non-cancelable, so the bind screen cannot
                            // be backed out of.
                            loginDialog.setCancelable(false);
                        }
                    } else {
                        loginDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFail(int code, String msg) {
                ToastUtils.showToast(mContext, msg);
            }
        });
    }

    public void getVerificationCode(EditText phone, TextView getCode) {
        requestVCode(phone, getCode, SDKConstant.LOGIN_BY_PHONE_VCODE);
    }
}
