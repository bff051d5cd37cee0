package com.talroto.sdk.gamesdk.module.login.presenter;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.EditText;
import android.widget.TextView;

import com.talroto.sdk.gamesdk.model.FTGameSDKConstant;
import com.talroto.sdk.gamesdk.module.login.LoginDialog;
import com.talroto.sdk.http.api.HttpManager;
import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.http.api.client.FTHttpClient;
import com.talroto.sdk.msdk.model.SDKConstant;
import com.talroto.sdk.msdk.utils.ToastUtils;
import com.talroto.sdk.msdk.utils.app.AppUtils;

/**
 * 绑定手机
 */
public class BindPhonePresenter {
    private Context mContext;
    private LoginDialog loginDialog;
    private HttpManager manager;

    // 获取验证码倒计时
    private CountDownTimer countDownTimer;

    public BindPhonePresenter(Context context, LoginDialog loginDialog, HttpManager manager) {
        this.mContext = context;
        this.loginDialog = loginDialog;
        this.manager = manager;
    }

    public void close() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        loginDialog.dismiss();
    }

    public void getVCode(EditText phone, final TextView getCode) {
        String userPhone = phone.getText().toString().trim();
        if (userPhone.equals("")) {
            ToastUtils.showToast(mContext, "请输入手机号");
            return;
        }
        if (!AppUtils.isMobileNO(userPhone)) {
            ToastUtils.showToast(mContext, "手机号格式不正确");
            return;
        }

        manager.getVCodeReauest(userPhone, SDKConstant.BIND_PHONE_VCODE, new FTHttpClient.OpenCallBack() {
            @Override
            public void onSuccess(ResponseData data) {
                if (data == null) {
                    return;
                }
                if (data.getCode() == 200) {
                    ToastUtils.showToast(mContext, "验证码已发送，请注意查收");
                    startCountDown(getCode);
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

    public void toBindPhone(EditText phone, EditText code) {
        String userPhone = phone.getText().toString().trim();
        String vcode = code.getText().toString().trim();
        if (userPhone.equals("")) {
            ToastUtils.showToast(mContext, "请输入手机号");
            return;
        }
        if (!AppUtils.isMobileNO(userPhone)) {
            ToastUtils.showToast(mContext, "手机号格式不正确");
            return;
        }
        if (vcode.equals("")) {
            ToastUtils.showToast(mContext, "请输入验证码");
            return;
        }

        manager.bindPhoneReauest(userPhone, vcode, new FTHttpClient.OpenCallBack() {
            @Override
            public void onSuccess(ResponseData data) {
                if (data == null) {
                    return;
                }
                if (data.getCode() == 200) {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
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

    /**
     * 60秒倒计时，倒计时期间不可再次获取验证码
     */
    private void startCountDown(final TextView getCode) {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        getCode.setClickable(false);
        getCode.setText("60s");
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getCode.setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                getCode.setText("获取验证码");
                getCode.setClickable(true);
            }
        };
        countDownTimer.start();
    }
}
