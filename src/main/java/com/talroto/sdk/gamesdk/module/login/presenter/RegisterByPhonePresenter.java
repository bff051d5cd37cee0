package com.talroto.sdk.gamesdk.module.login.presenter;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.talroto.sdk.gamesdk.module.login.LoginDialog;
import com.talroto.sdk.gamesdk.module.login.SIMLoginHandle;
import com.talroto.sdk.http.api.HttpManager;
import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.http.api.client.FTHttpClient;
import com.talroto.sdk.msdk.model.SDKConstant;
import com.talroto.sdk.msdk.model.login.UserInfoBean;
import com.talroto.sdk.msdk.utils.ToastUtils;

/**
 * 手机号注册
 */
public class RegisterByPhonePresenter extends PhoneCodePresenter {

    public RegisterByPhonePresenter(Context context, LoginDialog loginDialog, HttpManager manager) {
        super(context, loginDialog, manager);
    }

    public void getVerificationCode(EditText phone, TextView getCode) {
        requestVCode(phone, getCode, SDKConstant.REG_PHONE_VCODE);
    }

    public void toRegister(EditText phone, EditText pwd, EditText code, boolean isCheckBox) {
        final String userPhone = checkPhone(phone);
        final String password = pwd.getText().toString();
        final String vcode = code.getText().toString().trim();
        // The empty-field checks run before the agreement check, so their toasts show first.
        if (userPhone == null || !checkFilled(vcode, password, "请输入密码")) {
            return;
        }
        // The agreement must be ticked. This is checked only after the inputs pass.
        if (!isCheckBox) {
            ToastUtils.showToast(mContext, "请阅读用户协议后勾选同意");
            return;
        }

        manager.phoneRegReauest(userPhone, vcode, password, new FTHttpClient.OpenCallBack() {
            @Override
            public void onSuccess(ResponseData data) {
                UserInfoBean userInfoBean = new UserInfoBean();
                userInfoBean.setVname(userPhone);
                // Unlike code login, the typed password is kept in the bean with the phone number.
                userInfoBean.setPwd(password);
                // Every response is handed off here, before the code check, including failures.
                SIMLoginHandle.handleLoginData(mContext, data, userInfoBean, loginDialog.getYLResultListener());

                if (data.getCode() == 200) {
                    stopCountDown();
                    // On success the dialog closes directly, with no bind-phone step.
                    loginDialog.dismiss();
                }
            }

            @Override
            public void onFail(int code, String msg) {
                ToastUtils.showToast(mContext, msg);
            }
        });
    }

    public void toRegByAccount() {
        loginDialog.showRegisterByAccountView();
    }

    public void toLoginHome() {
        loginDialog.showLoginHomeView();
    }
}
