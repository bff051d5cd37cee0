package com.talroto.sdk.gamesdk.module.login.presenter;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.talroto.sdk.gamesdk.model.FTGameSDKConstant;
import com.talroto.sdk.gamesdk.module.login.LoginDialog;
import com.talroto.sdk.http.api.HttpManager;
import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.http.api.client.FTHttpClient;
import com.talroto.sdk.msdk.model.SDKConstant;
import com.talroto.sdk.msdk.utils.ToastUtils;

/**
 * 登录后绑定手机
 */
public class BindPhonePresenter extends PhoneCodePresenter {

    public BindPhonePresenter(Context context, LoginDialog loginDialog, HttpManager manager) {
        super(context, loginDialog, manager);
    }

    /**
     * Stops the timer before dismissing so no tick keeps writing to the button.
     */
    public void close() {
        stopCountDown();
        loginDialog.dismiss();
    }

    public void getVCode(EditText phone, TextView getCode) {
        requestVCode(phone, getCode, SDKConstant.BIND_PHONE_VCODE);
    }

    public void toBindPhone(EditText phone, EditText code) {
        String userPhone = checkPhone(phone);
        String vcode = code.getText().toString().trim();
        // A null from checkPhone means the user has already seen a toast.
        if (userPhone == null || !checkFilled(vcode, null, null)) {
            return;
        }

        manager.bindPhoneReauest(userPhone, vcode, new FTHttpClient.OpenCallBack() {
            @Override
            public void onSuccess(ResponseData data) {
                // Only code 200 counts as success. Other codes show the server message and keep
                // the screen and timer running.
                if (data.getCode() == 200) {
                    stopCountDown();
                    // Marks the phone as bound for this process, so the bind screen is skipped.
                    FTGameSDKConstant.isPhoneBind = true;
                    ToastUtils.showToast(mContext, "绑定成功");
                    loginDialog.dismiss();
                } else {
                    ToastUtils.showToast(mContext, data.getMsg());
                }
            }

            @Override
            public void onFail(int code, String msg) {
                ToastUtils.showToast(mContext, msg);
            }
        }, true);
    }
}
