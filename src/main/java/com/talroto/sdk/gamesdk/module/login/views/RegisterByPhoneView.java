/*
 * Builds the phone registration screen from the sim_login_reg_by_phone layout and sends its
 * actions to a RegisterByPhonePresenter. initView finds the widgets, tints the register button and
 * the code request text, and copies the consent check box's state into isCheckBox. It also creates
 * the agreement and policy dialogs once. setOnClick then wires one shared listener, so it depends
 * on initView having run. Requesting a code and registering both give the presenter the input
 * fields themselves, and registering also sends the consent flag.
 */
package com.talroto.sdk.gamesdk.module.login.views;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talroto.sdk.gamesdk.module.common.view.base.BaseView;
import com.talroto.sdk.gamesdk.module.common.view.base.IBaseView;
import com.talroto.sdk.gamesdk.module.login.presenter.RegisterByPhonePresenter;
import com.talroto.sdk.msdk.model.SDKConstant;
import com.talroto.sdk.msdk.module.views.SDKCommonWebViewDialog;
import com.talroto.sdk.msdk.utils.LayoutUtil;
import com.talroto.sdk.msdk.utils.app.AppUtils;

public class RegisterByPhoneView extends BaseView implements IBaseView<RegisterByPhonePresenter>{

    private EditText sim_login_phonereg_userPhone,sim_login_phonereg_verificationCode,sim_login_phonereg_pwd;
    private TextView sim_login_phonereg_getVerificationCode,user,policy;
    private ImageView sim_login_phonereg_eye;
    private Button sim_login_phonereg_loginBtn;

    private LinearLayout sim_login_home_regaccount,sim_login_home;

    private View registerByPhoneView;
    private RegisterByPhonePresenter presenter;
    /**
     * Starts false and changes only through the check change listener registered in initView.
     */
    private boolean isCheckBox = false;
    private CheckBox sim_login_user_agree;


    /**
     * Created once in initView and reused on each tap, whereas RegisterByAccountView builds a new
     * dialog for every tap.
     */
    private SDKCommonWebViewDialog userDialog,policyDialog;

    @Override
    public void setPresenter(RegisterByPhonePresenter presenter) {
        this.presenter = presenter;
    }

    public RegisterByPhoneView(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        registerByPhoneView = LayoutUtil.inflate(mContext, "sim_login_reg_by_phone");
        sim_login_phonereg_userPhone = (EditText) registerByPhoneView.findViewById(LayoutUtil.getIdByName("sim_login_phonereg_userPhone", "id", mContext));
        sim_login_phonereg_getVerificationCode = (TextView) registerByPhoneView.findViewById(LayoutUtil.getIdByName("sim_login_phonereg_getVerificationCode", "id", mContext));
        sim_login_phonereg_verificationCode = (EditText) registerByPhoneView.findViewById(LayoutUtil.getIdByName("sim_login_phonereg_verificationCode", "id", mContext));
        sim_login_phonereg_pwd = (EditText) registerByPhoneView.findViewById(LayoutUtil.getIdByName("sim_login_phonereg_pwd", "id", mContext));
        sim_login_phonereg_eye = (ImageView) registerByPhoneView.findViewById(LayoutUtil.getIdByName("sim_login_phonereg_eye", "id", mContext));
        sim_login_phonereg_loginBtn = (Button) registerByPhoneView.findViewById(LayoutUtil.getIdByName("sim_login_phonereg_loginBtn", "id", mContext));
        sim_login_home_regaccount = (LinearLayout) registerByPhoneView.findViewById(LayoutUtil.getIdByName("sim_login_home_regaccount", "id", mContext));
        sim_login_home = (LinearLayout) registerByPhoneView.findViewById(LayoutUtil.getIdByName("sim_login_home", "id", mContext));
        sim_login_user_agree = (CheckBox) registerByPhoneView.findViewById(LayoutUtil.getIdByName("sim_login_user_agree", "id", mContext));
        user = (TextView)registerByPhoneView.findViewById(LayoutUtil.getIdByName("user","id",mContext));
        policy = (TextView)registerByPhoneView.findViewById(LayoutUtil.getIdByName("policy","id",mContext));

        sim_login_user_agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isCheckBox =b;

            }

        });

        AppUtils.setButtonColor(mContext, sim_login_phonereg_loginBtn);
        // Tinted with the TextView helper, because the code request control is a TextView rather
        // than a Button.
        AppUtils.setTextViewColor(mContext, sim_login_phonereg_getVerificationCode);

        // Dialog titles are captured from the label text at this moment; changing the labels
        // afterwards does not retitle the dialogs.
        userDialog = new SDKCommonWebViewDialog(mContext,true,true,(String)user.getText());
        userDialog.setUrl(SDKConstant.userUrl);
        policyDialog = new SDKCommonWebViewDialog(mContext,true,true,(String)policy.getText());
        policyDialog.setUrl(SDKConstant.policyUrl);

        return registerByPhoneView;
    }

    @Override
    public void setOnClick() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == sim_login_phonereg_getVerificationCode) {
                    // Passes the phone field and the code request view itself, so the presenter
                    // can work with both.
                    presenter.getVerificationCode(sim_login_phonereg_userPhone, sim_login_phonereg_getVerificationCode);

                }

                if (v == sim_login_phonereg_eye) {
                    presenter.showPassword(sim_login_phonereg_eye,sim_login_phonereg_pwd);

                }

                if (v == sim_login_phonereg_loginBtn) {
                    // Although its field is named loginBtn, this button calls toRegister with the
                    // phone, password and code fields plus the consent flag.
                    presenter.toRegister(sim_login_phonereg_userPhone, sim_login_phonereg_pwd, sim_login_phonereg_verificationCode,isCheckBox);

                }
                if (v == sim_login_home_regaccount) {
                    presenter.toRegByAccount();

                }
                if (v == sim_login_home) {
                    presenter.toLoginHome();

                }
                if (v == user) {
                    // Shows the dialog built in initView instead of creating a new one.
                    userDialog.show();

                }
                if (v == policy) {
                    policyDialog.show();

                }


            }
        };
        sim_login_phonereg_getVerificationCode.setOnClickListener(clickListener);
        sim_login_phonereg_eye.setOnClickListener(clickListener);
        sim_login_phonereg_loginBtn.setOnClickListener(clickListener);
        sim_login_home.setOnClickListener(clickListener);
        sim_login_home_regaccount.setOnClickListener(clickListener);
        // Registered with the shared listener but matched by no branch; consent still reaches
        // toRegister through isCheckBox.
        sim_login_user_agree.setOnClickListener(clickListener);
        user.setOnClickListener(clickListener);
        policy.setOnClickListener(clickListener);

    }
}
