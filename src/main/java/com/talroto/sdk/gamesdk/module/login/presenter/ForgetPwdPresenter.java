package com.talroto.sdk.gamesdk.module.login.presenter;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.talroto.sdk.gamesdk.module.login.LoginDialog;
import com.talroto.sdk.http.api.HttpManager;
import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.http.api.client.FTHttpClient;
import com.talroto.sdk.msdk.model.SDKConstant;
import com.talroto.sdk.msdk.utils.ToastUtils;

/**
 * 找回密码
 */
public class ForgetPwdPresenter extends PhoneCodePresenter {

    public ForgetPwdPresenter(Context context, LoginDialog loginDialog, HttpManager manager) {
        super(context, loginDialog, manager);
    }

    public void getVCode(EditText phone, TextView getCode) {
        requestVCode(phone, getCode, SDKConstant.FIND_PWD_VCODE);
    }

    public void toSetPwd(EditText phone, EditText pwd, EditText code) {
        String userPhone = checkPhone(phone);
        // The new password is not trimmed, so its spaces are kept. Only the code is trimmed.
        String password = pwd.getText().toString();
        String vcode = code.getText().toString().trim();
        // checkFilled checks the code first, then the password with this prompt.
        if (userPhone == null || !checkFilled(vcode, password, "请输入新密码")) {
            return;
        }

        manager.findPasswordReauest(userPhone, vcode, password, new FTHttpClient.OpenCallBack() {
            @Override
            public void onSuccess(ResponseData data) {
                if (data.getCode() == 200) {
                    stopCountDown();
                    ToastUtils.showToast(mContext, "密码重置成功，请重新登录");
                    // Goes back to the login screen without closing the dialog, so the user signs
                    // in with the new password.
                    loginDialog.showLoginHomeView();
                } else {
                    ToastUtils.showToast(mContext, data.getMsg());
                }
            }

            @Override
            public void onFail(int code, String msg) {
                ToastUtils.showToast(mContext, msg);
            }
        });
    }
}
