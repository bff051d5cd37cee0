package com.talroto.sdk.gamesdk.module.login.interfaces;

import android.widget.EditText;
import android.widget.ImageView;

/**
 * 账号注册
 */
public interface IRegisterByAccountPresenter {

    /**
     * isCheckBox is the agreement checkbox state, read by the view.
     */
    void toRegister(EditText uname, EditText pwd, boolean isCheckBox);

    void toLoginHome();

    void toRegByPhone();

    void showPassword(ImageView pwdEyeView, EditText etPwd);

    void close();
}
