/*
 * Builds the account registration screen from the sim_login_reg layout and passes its actions to a
 * RegisterByAccountPresenter. initView finds the widgets, tints the register button and starts
 * copying the consent check box's state into isCheckBox. setOnClick attaches one shared listener.
 * setPresenter immediately asks the presenter to fill the account, password and eye widgets, so it
 * must be called after initView has assigned them. Registration sends the consent flag along,
 * while the agreement and policy labels open web dialogs directly without the presenter.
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
import com.talroto.sdk.gamesdk.module.login.presenter.RegisterByAccountPresenter;
import com.talroto.sdk.msdk.model.SDKConstant;
import com.talroto.sdk.msdk.module.views.SDKCommonWebViewDialog;
import com.talroto.sdk.msdk.utils.LayoutUtil;
import com.talroto.sdk.msdk.utils.app.AppUtils;

public class RegisterByAccountView extends BaseView implements  IBaseView<RegisterByAccountPresenter>{
    /**
     * Copy of the consent check box's state; false until its checked state first changes, and sent
     * with every register attempt.
     */
    private boolean isCheckBox=false;
    private EditText sim_login_reg_accountCod ,sim_login_reg_pwd;
    private ImageView sim_login_reg_eye;
    private Button sim_login_reg_registerBtn;
    private LinearLayout sim_login_reg_phoneRegister,sim_login_home;

    private View registerByAccountView;
    private RegisterByAccountPresenter presenter;
    private CheckBox sim_login_user_agree;
    private TextView sim_regist_user_aggrement,sim_regist_user_policy;

    @Override
    public void setPresenter(RegisterByAccountPresenter presenter) {
        this.presenter = presenter;
        presenter.getAccount(sim_login_reg_accountCod,sim_login_reg_pwd,sim_login_reg_eye);
    }

    public RegisterByAccountView(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        registerByAccountView = LayoutUtil.inflate(mContext, "sim_login_reg");
        sim_login_reg_accountCod = (EditText) registerByAccountView.findViewById(LayoutUtil.getIdByName("sim_login_reg_accountCod", "id", mContext));
        sim_login_reg_pwd = (EditText) registerByAccountView.findViewById(LayoutUtil.getIdByName("sim_login_reg_pwd", "id", mContext));
        sim_login_reg_eye = (ImageView) registerByAccountView.findViewById(LayoutUtil.getIdByName("sim_login_reg_eye", "id", mContext));
        sim_login_reg_registerBtn = (Button) registerByAccountView.findViewById(LayoutUtil.getIdByName("sim_login_reg_registerBtn", "id", mContext));
        sim_login_reg_phoneRegister = (LinearLayout) registerByAccountView.findViewById(LayoutUtil.getIdByName("sim_login_reg_phoneRegister", "id", mContext));
        sim_login_home = (LinearLayout) registerByAccountView.findViewById(LayoutUtil.getIdByName("sim_login_home", "id", mContext));
        sim_login_user_agree = (CheckBox) registerByAccountView.findViewById(LayoutUtil.getIdByName("sim_login_user_agree", "id", mContext));
        sim_regist_user_aggrement = (TextView) registerByAccountView.findViewById(LayoutUtil.getIdByName("sim_regist_user_aggrement", "id", mContext));
        sim_regist_user_policy = (TextView) registerByAccountView.findViewById(LayoutUtil.getIdByName("sim_regist_user_policy", "id", mContext));

        // At this point the field holds only the layout's own text, so text the presenter writes
        // later does not move the cursor here.
        sim_login_reg_accountCod.setSelection(sim_login_reg_accountCod.getText().toString().length());
        AppUtils.setButtonColor(mContext, sim_login_reg_registerBtn);

        // The consent flag is kept current by this change listener instead of being read from the
        // box at registration time.
        sim_login_user_agree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                isCheckBox = b;

            }
        });

        return registerByAccountView;
    }

    @Override
    public void setOnClick() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == sim_login_reg_eye) {
                    presenter.showPassword(sim_login_reg_eye,sim_login_reg_pwd);

                }
                if (v == sim_login_reg_registerBtn) {
                    // Sends the field references, not their text, together with the consent state
                    // current at the moment of the tap.
                    presenter.toRegister(sim_login_reg_accountCod,  sim_login_reg_pwd,isCheckBox);

                }

                if (v == sim_login_reg_phoneRegister) {
                    presenter.toRegByPhone();

                }

                if (v == sim_login_home) {
                    presenter.toLoginHome();

                }
                if (v == sim_regist_user_policy) {
                    // A new dialog is built on every tap, titled with the label's current text and
                    // pointed at SDKConstant.policyUrl.
                    SDKCommonWebViewDialog userDialog = new SDKCommonWebViewDialog(mContext, true, true,sim_regist_user_policy.getText().toString());
                    userDialog.setUrl(SDKConstant.policyUrl);
                    userDialog.show();
                }
                if (v == sim_regist_user_aggrement) {
                    // Same steps as the policy branch, but with the agreement label and
                    // SDKConstant.userUrl.
                    SDKCommonWebViewDialog userDialog = new SDKCommonWebViewDialog(mContext, true, true,sim_regist_user_aggrement.getText().toString());
                    userDialog.setUrl(SDKConstant.userUrl);
                    userDialog.show();
                }
            }
        };



        sim_login_reg_eye.setOnClickListener(clickListener);
        sim_login_reg_registerBtn.setOnClickListener(clickListener);
        sim_login_reg_phoneRegister.setOnClickListener(clickListener);
        sim_login_home.setOnClickListener(clickListener);
        // The check box is also registered here but no branch matches it; its state reaches
        // registration through isCheckBox instead.
        sim_login_user_agree.setOnClickListener(clickListener);
        sim_regist_user_aggrement.setOnClickListener(clickListener);
        sim_regist_user_policy.setOnClickListener(clickListener);

    }


}
