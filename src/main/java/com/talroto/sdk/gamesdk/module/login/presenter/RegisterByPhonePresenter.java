package com.talroto.sdk.gamesdk.module.login.presenter;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talroto.sdk.gamesdk.module.login.LoginDialog;
import com.talroto.sdk.gamesdk.module.login.SIMLoginHandle;
import com.talroto.sdk.http.api.HttpManager;
import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.http.api.client.FTHttpClient;
import com.talroto.sdk.msdk.model.SDKConstant;
import com.talroto.sdk.msdk.model.login.UserInfoBean;
import com.talroto.sdk.msdk.utils.LayoutUtil;
import com.talroto.sdk.msdk.utils.ToastUtils;
import com.talroto.sdk.msdk.utils.app.AppUtils;

/**
 * 手机号注册
 */
public class RegisterByPhonePresenter {
    private Context mContext;
    private LoginDialog loginDialog;
    private HttpManager manager;

    private boolean isShowPwd = true;

    // 获取验证码倒计时
    private CountDownTimer countDownTimer;

    public RegisterByPhonePresenter(Context context, LoginDialog loginDialog, HttpManager manager) {
        this.mContext = context;
        this.loginDialog = loginDialog;
        this.manager = manager;
    }

    public void getVerificationCode(EditText phone, final TextView getCode) {
        String userPhone = phone.getText().toString().trim();
        if (userPhone.equals("")) {
            ToastUtils.showToast(mContext, "请输入手机号");
            return;
        }
        if (!AppUtils.isMobileNO(userPhone)) {
            ToastUtils.showToast(mContext, "手机号格式不正确");
            return;
        }

        manager.getVCodeReauest(userPhone, SDKConstant.REG_PHONE_VCODE, new FTHttpClient.OpenCallBack() {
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

    public void toRegister(EditText phone, EditText pwd, EditText code, boolean isCheckBox) {
        final String userPhone = phone.getText().toString().trim();
        final String password = pwd.getText().toString();
        final String vcode = code.getText().toString().trim();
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
        if (password.equals("")) {
            ToastUtils.showToast(mContext, "请输入密码");
            return;
        }
        if (!isCheckBox) {
            ToastUtils.showToast(mContext, "请阅读用户协议后勾选同意");
            return;
        }

        manager.phoneRegReauest(userPhone, vcode, password, new FTHttpClient.OpenCallBack() {
            @Override
            public void onSuccess(ResponseData data) {
                if (data == null) {
                    return;
                }
                UserInfoBean userInfoBean = new UserInfoBean();
                userInfoBean.setVname(userPhone);
                userInfoBean.setPwd(password);
                SIMLoginHandle.handleLoginData(mContext, data, userInfoBean, loginDialog.getYLResultListener());

                if (data.getCode() == 200) {
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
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
