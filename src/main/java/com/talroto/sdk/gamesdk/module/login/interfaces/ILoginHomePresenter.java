package com.talroto.sdk.gamesdk.module.login.interfaces;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * 登录首页
 */
public interface ILoginHomePresenter {

    void login(EditText uname, EditText pwd);

    void fastRegister();

    void phoneRegister();

    void toLoginByPhone();

    void forgetPwd();

    void close();

    /**
     * Same signature as PhoneCodePresenter.showPassword: the eye icon plus the password field it
     * toggles.
     */
    void showPassword(ImageView pwdEyeView, EditText pwd);

    void showAccountList(EditText uname, EditText pwd, LinearLayout linearLayout);

    void kefuMessage();

    void personal();
}
