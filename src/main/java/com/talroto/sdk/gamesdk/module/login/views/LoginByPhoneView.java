/*
 * Builds the phone login screen: a phone field, a code field, a get-code control, a login button,
 * and links to phone registration and to username login. Every tap goes to a LoginPhonePresenter
 * that must be set through setPresenter before any click arrives. When the screen is built, the
 * phone field is pre-filled from the saved account name, but only if that name is a mobile number.
 * initView must run before setOnClick, which wires the views it finds.
 */
package com.talroto.sdk.gamesdk.module.login.views;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talroto.sdk.gamesdk.module.common.view.base.BaseView;
import com.talroto.sdk.gamesdk.module.common.view.base.IBaseView;
import com.talroto.sdk.gamesdk.module.login.presenter.LoginPhonePresenter;
import com.talroto.sdk.msdk.model.login.LoginDataConfig;
import com.talroto.sdk.msdk.utils.LayoutUtil;
import com.talroto.sdk.msdk.utils.app.AppUtils;

public class LoginByPhoneView extends BaseView implements IBaseView<LoginPhonePresenter> {
    /**
     * Only the context is stored here. The views do not exist until initView inflates the layout.
     */
    public LoginByPhoneView(Context context) {
        super(context);
    }

    private EditText sim_login_user_phone;//手机号登录 注册
    private EditText sim_login_verificationCode;//手机号登录 验证码
    private Button sim_login_byphone_loginBtn;//手机号登录按钮
    private TextView sim_login_getVerificationCode;//获取验证码 button
    private LinearLayout sim_login_home_phoneReg;//手机号注册
    private LinearLayout sim_login_uname_layout;//用户名登录
    private View loginPhoneView;
    /**
     * Set after construction, and every click branch calls it without a null check.
     */
    private LoginPhonePresenter presenter;
    @Override
    public void setPresenter(LoginPhonePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public View initView() {
        // Child views are looked up by resource name, so these strings must match the ids in the
        // layout file.
        loginPhoneView = LayoutUtil.inflate(mContext, "sim_login_by_phone");
        sim_login_user_phone = (EditText) loginPhoneView.
                findViewById(LayoutUtil.getIdByName("sim_login_user_phone", "id", mContext));
        sim_login_verificationCode = (EditText) loginPhoneView
                .findViewById(LayoutUtil.getIdByName("sim_login_verificationCode", "id", mContext));
        sim_login_byphone_loginBtn = (Button) loginPhoneView
                .findViewById(LayoutUtil.getIdByName("sim_login_byphone_loginBtn", "id", mContext));
        sim_login_getVerificationCode = (TextView) loginPhoneView
                .findViewById(LayoutUtil.getIdByName("sim_login_getVerificationCode", "id", mContext));
        sim_login_home_phoneReg = (LinearLayout) loginPhoneView
                .findViewById(LayoutUtil.getIdByName("sim_login_home_phoneReg", "id", mContext));
        sim_login_uname_layout = (LinearLayout) loginPhoneView
                .findViewById(LayoutUtil.getIdByName("sim_login_uname_layout", "id", mContext));

        // The saved account name is used only if it is non-empty and passes isMobileNO. A stored
        // plain username leaves the phone field blank.
        String loginName = LoginDataConfig.getAccountUname(mContext);
        if(!TextUtils.isEmpty(loginName)){
            if(AppUtils.isMobileNO(loginName)){
                sim_login_user_phone.setText(loginName);
            }
        }
        return loginPhoneView;
    }

    @Override
    public void setOnClick() {
        // Each branch passes the live widgets, so the presenter reads the current text and can
        // update the get-code control directly.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == sim_login_home_phoneReg) {//手机号注册
                    presenter.toRegistByPhone();
                }
                if(view == sim_login_uname_layout){//返回用户名登录界面
                 // Goes back to the username login screen through the presenter.
                 presenter.toLoginHome();
                }
                if (view == sim_login_byphone_loginBtn) {//手机号登录
                    // The login branch passes the phone and code fields, so any input checks
                    // happen in the presenter.
                    presenter.login(sim_login_user_phone,sim_login_verificationCode);
                }
                if (view == sim_login_getVerificationCode) {//获取验证码
                    presenter.getVerificationCode(sim_login_user_phone,sim_login_getVerificationCode);
                }
            }
        };
        // The two edit fields get no listener, so only these four controls trigger presenter
        // calls.
        sim_login_byphone_loginBtn.setOnClickListener(onClickListener);
        sim_login_uname_layout.setOnClickListener(onClickListener);
        sim_login_home_phoneReg.setOnClickListener(onClickListener);
        sim_login_getVerificationCode.setOnClickListener(onClickListener);
    }
}
