package com.talroto.sdk.gamesdk.module.login.presenter;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talroto.sdk.gamesdk.module.login.LoginDialog;
import com.talroto.sdk.http.api.HttpManager;
import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.http.api.client.FTHttpClient;
import com.talroto.sdk.msdk.utils.LayoutUtil;
import com.talroto.sdk.msdk.utils.ToastUtils;
import com.talroto.sdk.msdk.utils.app.AppUtils;

/**
 * 手机号 + 验证码界面的共用部分：输入检查、获取验证码及其倒计时、密码显示切换
 */
abstract class PhoneCodePresenter {
    protected Context mContext;
    protected LoginDialog loginDialog;
    protected HttpManager manager;

    /**
     * true means the next toggle reveals the password. It flips after every call.
     */
    private boolean isShowPwd = true;
    // 获取验证码倒计时
    private CountDownTimer countDownTimer;

    PhoneCodePresenter(Context context, LoginDialog loginDialog, HttpManager manager) {
        this.mContext = context;
        this.loginDialog = loginDialog;
        this.manager = manager;
    }

    /**
     * @return 手机号；为空或格式不正确时提示并返回 null
     */
    protected String checkPhone(EditText phone) {
        // Trimmed, so spaces around the number still pass.
        String userPhone = phone.getText().toString().trim();
        if (userPhone.equals("")) {
            ToastUtils.showToast(mContext, "请输入手机号");
            return null;
        }
        if (!AppUtils.isMobileNO(userPhone)) {
            ToastUtils.showToast(mContext, "手机号格式不正确");
            return null;
        }
        return userPhone;
    }

    /**
     * 提示为空的输入项，全部填写时返回 true
     */
    protected boolean checkFilled(String vcode, String password, String pwdTips) {
        // vcode must be non-null. A null password means the screen has no password field, and that
        // check is skipped.
        if (vcode.equals("")) {
            ToastUtils.showToast(mContext, "请输入验证码");
            return false;
        }
        if (password != null && password.equals("")) {
            ToastUtils.showToast(mContext, pwdTips);
            return false;
        }
        return true;
    }

    protected void requestVCode(EditText phone, final TextView getCode, String vcodeType) {
        String userPhone = checkPhone(phone);
        if (userPhone == null) {
            return;
        }
        manager.getVCodeReauest(userPhone, vcodeType, new FTHttpClient.OpenCallBack() {
            @Override
            public void onSuccess(ResponseData data) {
                if (data.getCode() == 200) {
                    ToastUtils.showToast(mContext, "验证码已发送，请注意查收");
                    // The timer starts only after the server accepts the request, so a failed send
                    // leaves the button clickable.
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

    /**
     * 60秒倒计时，倒计时期间不可再次获取验证码
     */
    private void startCountDown(final TextView getCode) {
        // Cancels any running timer first so two timers never write to the same button.
        stopCountDown();
        getCode.setClickable(false);
        getCode.setText("60s");
        // 60000 ms total, ticking every 1000 ms.
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up: 58300 ms left shows "59s", and the last tick shows "1s" rather than
                // "0s".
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

    protected void stopCountDown() {
        if (countDownTimer != null) {
            // CountDownTimer.cancel skips onFinish, so the button keeps its countdown text and
            // stays unclickable.
            countDownTimer.cancel();
        }
    }

    public void showPassword(ImageView pwdEyeView, EditText etPwd) {
        if (isShowPwd) {
            etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            pwdEyeView.setImageResource(LayoutUtil.getIdByName("sim_open_eye_icon", "drawable", mContext));
        } else {
            etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            pwdEyeView.setImageResource(LayoutUtil.getIdByName("sim_close_eye_icon", "drawable", mContext));
        }
        isShowPwd = !isShowPwd;
    }
}
