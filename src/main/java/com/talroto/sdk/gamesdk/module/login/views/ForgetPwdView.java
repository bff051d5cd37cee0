/*
 * Builds the password recovery screen: a phone field, a get-code control, a code field, a new
 * password field, a visibility eye icon and a submit button. Clicks on the code control, the eye
 * and the submit button go to a ForgetPwdPresenter. That presenter must be supplied through
 * setPresenter before the user can tap anything. setOnClick depends on the views found by
 * initView, so initView must be called first.
 */
package com.talroto.sdk.gamesdk.module.login.views;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talroto.sdk.gamesdk.module.common.view.base.BaseView;
import com.talroto.sdk.gamesdk.module.common.view.base.IBaseView;
import com.talroto.sdk.gamesdk.module.login.presenter.ForgetPwdPresenter;
import com.talroto.sdk.msdk.utils.LayoutUtil;
import com.talroto.sdk.msdk.utils.app.AppUtils;

/**
 * 找回密码
 */
public class ForgetPwdView extends BaseView implements IBaseView<ForgetPwdPresenter> {
    /**
     * The inflated root, returned by initView to whoever places it on screen.
     */
    private View forgetPwdView;
    private EditText sim_login_find_pwd_userPhone;
    private TextView sim_login_find_pwd_getVerificationCode;
    private EditText sim_login_find_pwd_verificationCode;
    private EditText sim_login_find_pwd_pwd;
    private ImageView sim_login_find_pwd_eye;
    private Button sim_login_find_pwd_Btn;
    /**
     * Stays null until setPresenter is called, and each click branch dereferences it.
     */
    private ForgetPwdPresenter forgetPwdPresenter;

    public ForgetPwdView(Context context) {
        super(context);
    }

    @Override
    public void setPresenter(ForgetPwdPresenter presenter) {
        forgetPwdPresenter = presenter;
    }

    /**
     * 初始化View
     */
    @Override
    public View initView() {
        // The layout and every child are found by resource name at runtime, so a renamed resource
        // makes a lookup fail only when this screen is built.
        forgetPwdView = LayoutUtil.inflate(mContext, "sim_login_find_account");
        sim_login_find_pwd_userPhone = (EditText) forgetPwdView.
                findViewById(LayoutUtil.getIdByName("sim_login_find_pwd_userPhone", "id", mContext));
        sim_login_find_pwd_getVerificationCode = (TextView) forgetPwdView
                .findViewById(LayoutUtil.getIdByName("sim_login_find_pwd_getVerificationCode", "id", mContext));
        sim_login_find_pwd_verificationCode = (EditText) forgetPwdView
                .findViewById(LayoutUtil.getIdByName("sim_login_find_pwd_verificationCode", "id", mContext));
        sim_login_find_pwd_pwd = (EditText) forgetPwdView
                .findViewById(LayoutUtil.getIdByName("sim_login_find_pwd_pwd", "id", mContext));
        sim_login_find_pwd_eye = (ImageView) forgetPwdView
                .findViewById(LayoutUtil.getIdByName("sim_login_find_pwd_eye", "id", mContext));
        sim_login_find_pwd_Btn = (Button) forgetPwdView
                .findViewById(LayoutUtil.getIdByName("sim_login_find_pwd_Btn", "id", mContext));
        // The shared button and text tint from AppUtils is applied to the submit button and the
        // get-code control.
        AppUtils.setButtonColor(mContext,sim_login_find_pwd_Btn);
        AppUtils.setTextViewColor(mContext,sim_login_find_pwd_getVerificationCode);
        return forgetPwdView;
    }

    /**
     * 设置点击事件
     */
    @Override
    public void setOnClick() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == sim_login_find_pwd_getVerificationCode) {
                    // The phone field and the get-code control are handed over together, so the
                    // presenter reads the number and can update the control.
                    forgetPwdPresenter.getVCode(sim_login_find_pwd_userPhone,sim_login_find_pwd_getVerificationCode);
                }
                if (view == sim_login_find_pwd_eye) {
                    // The eye icon and the password field are passed as a pair so the presenter
                    // can toggle visibility and update the icon.
                    forgetPwdPresenter.showPassword(sim_login_find_pwd_eye,sim_login_find_pwd_pwd);
                }
                if (view == sim_login_find_pwd_Btn) {
                    // The arguments go in the order phone, password, code, which differs from the
                    // order the fields appear on screen.
                    forgetPwdPresenter.toSetPwd(sim_login_find_pwd_userPhone,sim_login_find_pwd_pwd,sim_login_find_pwd_verificationCode);
                }
            }
        };
        // Only these three views get the listener, and the edit fields keep their default touch
        // behaviour.
        sim_login_find_pwd_getVerificationCode.setOnClickListener(onClickListener);
        sim_login_find_pwd_eye.setOnClickListener(onClickListener);
        sim_login_find_pwd_Btn.setOnClickListener(onClickListener);
    }
}
