/*
 * Builds the login home screen from the sim_login_home_view layout and passes each user action to
 * a LoginHomePresenter. initView inflates the layout, finds every widget, tints the login button
 * and prefills the username and password. setOnClick then attaches one shared listener to the
 * clickable widgets, so initView has to run first or those fields are still null. The presenter
 * receives the EditText and layout widgets themselves rather than their text, so it reads and
 * changes them directly.
 */
package com.talroto.sdk.gamesdk.module.login.views;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talroto.sdk.gamesdk.module.common.view.base.BaseView;
import com.talroto.sdk.gamesdk.module.common.view.base.IBaseView;
import com.talroto.sdk.gamesdk.module.login.presenter.LoginHomePresenter;
import com.talroto.sdk.msdk.model.login.LoginDataConfig;
import com.talroto.sdk.msdk.model.login.UserInfoBean;
import com.talroto.sdk.msdk.utils.AccountTools;
import com.talroto.sdk.msdk.utils.LayoutUtil;
import com.talroto.sdk.msdk.utils.ZipString;
import com.talroto.sdk.msdk.utils.app.AppUtils;

import java.util.List;

public class LoginHomeView extends BaseView implements IBaseView<LoginHomePresenter> {
    private LinearLayout sim_login_home_by_phone, sim_login_home_forgetPwd, sim_login_home_phoneReg, sim_login_home_fastRegister;
    private Button sim_login_home_loginBtn;
    private EditText sim_login_home_username, sim_login_home_pwd;
    private ImageView sim_login_pwd_eye;


    /**
     * Saved accounts read from file; loaded only when the stored username or decoded password is
     * empty, otherwise left null.
     */
    private List<UserInfoBean> accountList;
    private RelativeLayout sim_login_home_arrowR1;

    private View loginHomeView;
    /**
     * Must be set before the first click, because every branch of the shared listener calls it
     * directly.
     */
    private LoginHomePresenter presenter;

    private LinearLayout sim_login_uname_layout;

    @Override
    public void setPresenter(LoginHomePresenter presenter) {
        this.presenter = presenter;
    }


    public LoginHomeView(Context context) {
        super(context);
    }

    @Override
    public View initView() {
        loginHomeView = LayoutUtil.inflate(mContext, "sim_login_home_view");
        // Each id is resolved from its name string at runtime, so renaming a view in the layout
        // means changing the matching string here.
        sim_login_home_username = (EditText) loginHomeView.findViewById(LayoutUtil.getIdByName("sim_login_home_username", "id", mContext));
        sim_login_home_pwd = (EditText) loginHomeView.findViewById(LayoutUtil.getIdByName("sim_login_home_pwd", "id", mContext));

        sim_login_home_forgetPwd = (LinearLayout) loginHomeView.findViewById(LayoutUtil.getIdByName("sim_login_home_forgetPwd", "id", mContext));
        sim_login_home_loginBtn = (Button) loginHomeView.findViewById(LayoutUtil.getIdByName("sim_login_home_loginBtn", "id", mContext));
        sim_login_home_phoneReg = (LinearLayout) loginHomeView.findViewById(LayoutUtil.getIdByName("sim_login_home_phoneReg", "id", mContext));
        sim_login_home_fastRegister = (LinearLayout) loginHomeView.findViewById(LayoutUtil.getIdByName("sim_login_home_fastRegister", "id", mContext));
        sim_login_home_by_phone = (LinearLayout) loginHomeView.findViewById(LayoutUtil.getIdByName("sim_login_home_by_phone", "id", mContext));
        sim_login_home_arrowR1 = (RelativeLayout) loginHomeView.findViewById(LayoutUtil.getIdByName("sim_login_home_arrowR1", "id", mContext));
        sim_login_uname_layout = (LinearLayout) loginHomeView.findViewById(LayoutUtil.getIdByName("sim_login_uname_layout", "id", mContext));

        sim_login_pwd_eye = (ImageView) loginHomeView.findViewById(LayoutUtil.getIdByName("sim_login_pwd_eye", "id", mContext));

        AppUtils.setButtonColor(mContext, sim_login_home_loginBtn);


        // Runs only after both EditText fields are found, because setAccount writes into them.
        setAccount();

        return loginHomeView;
    }

    @Override
    public void setOnClick() {
        // One listener serves every clickable widget and tells them apart by comparing the clicked
        // view's identity with each field, so a click runs only the branch of the view it came
        // from.
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v == sim_login_home_forgetPwd) {
                    presenter.forgetPwd();
                }
                if (v == sim_login_home_phoneReg) {
                    presenter.phoneRegister();
                }

                if (v == sim_login_home_fastRegister) {
                    presenter.fastRegister();
                }
                if (v == sim_login_home_loginBtn) {
                    // The fields themselves are passed, so the presenter reads whatever text they
                    // hold at the moment of the click.
                    presenter.login(sim_login_home_username, sim_login_home_pwd);
                }
                if (v == sim_login_home_by_phone) {
                    presenter.toLoginByPhone();
                }
                if (v == sim_login_home_arrowR1) {
                    presenter.showAccountList(sim_login_home_username,sim_login_home_pwd,sim_login_uname_layout);
                }
                if (v == sim_login_pwd_eye){
                    presenter.showPassword(sim_login_pwd_eye,sim_login_home_pwd);
                }
            }
        };

        // The username and password fields get no listener; only these seven widgets report
        // clicks.
        sim_login_home_forgetPwd.setOnClickListener(clickListener);
        sim_login_home_phoneReg.setOnClickListener(clickListener);
        sim_login_home_fastRegister.setOnClickListener(clickListener);
        sim_login_home_by_phone.setOnClickListener(clickListener);
        sim_login_home_loginBtn.setOnClickListener(clickListener);
        sim_login_home_arrowR1.setOnClickListener(clickListener);
        sim_login_pwd_eye.setOnClickListener(clickListener);
    }


    /**
     * Prefills credentials. The stored username and the password decoded by
     * ZipString.zipString2Json are used when both are non-empty; otherwise the last account in the
     * saved file is used. Example: stored name "abc" with an empty stored password falls through
     * to the file, and a file list of three accounts fills the fields from index 2. If that list
     * is null or empty, both fields keep the layout's own text.
     */
    private void setAccount() {
        String accountUname = LoginDataConfig.getAccountUname(mContext);
        // The password is decoded before the empty check, so the test applies to the decoded
        // value.
        String accountPwd = ZipString.zipString2Json(LoginDataConfig.getAccountPwd(mContext));

        if (accountUname.equals("") || accountPwd.equals("")){
            accountList = new AccountTools(mContext).getAccountsFromFile(mContext);

            if (accountList!=null && accountList.size()>0){

                // Name and password both come from the list's last entry, so the pair always
                // belongs to the same account.
                sim_login_home_username.setText(accountList.get(accountList.size()-1).getVname());
                sim_login_home_pwd.setText(accountList.get(accountList.size()-1).getPwd());
            }
        }else{

                sim_login_home_username.setText(accountUname);
                sim_login_home_pwd.setText(accountPwd);
            }

        // Puts the cursor after whatever username was filled in, or at position 0 when none was.
        sim_login_home_username.setSelection(sim_login_home_username.getText().toString().length());    }



}
