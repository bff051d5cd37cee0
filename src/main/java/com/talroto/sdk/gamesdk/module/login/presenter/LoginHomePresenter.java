/*
 * Drives the account-login screen of the login dialog. It checks that the typed account and
 * password are not empty and sends a login request through the HTTP manager. On a 200 response it
 * uses the phone-binding settings to decide whether to close the dialog or show the bind-phone
 * view. Other actions switch the dialog to its register, phone-login or forgot-password views, or
 * report cancellation with code 205. It also keeps state for this screen: a password-visibility
 * flag flipped by the eye icon, and a saved-accounts popup that is built on first use and fills
 * both fields when an entry is picked.
 */
package com.talroto.sdk.gamesdk.module.login.presenter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talroto.sdk.gamesdk.model.FTGameSDKConstant;
import com.talroto.sdk.gamesdk.model.common.GameSDKCommonConfig;
import com.talroto.sdk.gamesdk.module.login.LoginDialog;
import com.talroto.sdk.gamesdk.module.login.SIMLoginHandle;
import com.talroto.sdk.gamesdk.module.login.adapter.AccountPopAdapter;
import com.talroto.sdk.gamesdk.module.login.interfaces.ILoginHomePresenter;
import com.talroto.sdk.http.api.HttpManager;
import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.http.api.client.FTHttpClient;
import com.talroto.sdk.msdk.model.login.UserInfoBean;
import com.talroto.sdk.msdk.utils.AccountTools;
import com.talroto.sdk.msdk.utils.LayoutUtil;
import com.talroto.sdk.msdk.utils.ToastUtils;

import java.util.List;

public class LoginHomePresenter implements ILoginHomePresenter {
    private Context mContext;
    private LoginDialog loginDialog;
    private HttpManager manager;
    /**
     * Time in milliseconds of the last account-list tap, read and overwritten by isQuickClick.
     */
    protected long clickTime = 0;// 登录点击时间

    /**
     * Reread from the saved accounts file on every showAccountList call; the popup's item listener
     * indexes into this field.
     */
    private List<UserInfoBean> accountList;// 账号信息
    /**
     * Created once by initPopWindows when the saved list is first non-empty, then reused and
     * toggled open or closed.
     */
    private PopupWindow accountSelectPop;
    private AccountPopAdapter accountAdapter;

    /**
     * True means the next showPassword call reveals the text; each call flips it.
     */
    private boolean isShowPwd = true;


    public LoginHomePresenter(Context context, LoginDialog loginDialog, HttpManager manager) {
        this.mContext = context;
        this.loginDialog = loginDialog;
        this.manager = manager;
    }

    @Override
    public void login(final EditText uname, final EditText pwd) {
        final String username = uname.getText().toString();
        final String password = pwd.getText().toString();
        // An empty account is reported first, then an empty password, and no request is sent;
        // whitespace-only input counts as non-empty because only equals("") is checked.
        if (!username.equals("")) {
            if (!password.equals("")) {
                manager.loginReauest(username, password, new FTHttpClient.OpenCallBack() {
                    @Override
                    public void onSuccess(ResponseData data) {

                        UserInfoBean userInfoBean = new UserInfoBean();
                        userInfoBean.setVname(username);
                        userInfoBean.setPwd(password);
                        // The response goes to SIMLoginHandle with the typed credentials whatever
                        // its code, before the dialog is changed.
                        SIMLoginHandle.handleLoginData(mContext, data, userInfoBean, loginDialog.getYLResultListener());


                        // Only code 200 changes the dialog; any other code leaves it open with the
                        // fields as typed.
                        if (data.getCode() == 200) {
                            if (!FTGameSDKConstant.isPhoneBind) {
                                // Setting "0" closes the dialog, "1" shows the bind view only
                                // while the saved bind check is false, and "2" shows it on every
                                // login and also makes the dialog non-cancelable; any other value
                                // leaves the dialog open.
                                if (FTGameSDKConstant.isShowBindPhoneView.equals("0")) {
                                    // 不显示绑定手机
                                    loginDialog.dismiss();
                                } else if (FTGameSDKConstant.isShowBindPhoneView.equals("1")) {
                                    // 条件显示绑定手机
                                    boolean isBind = GameSDKCommonConfig.getBindChecked(mContext);
                                    if (!isBind) {
                                        loginDialog.showBindPhoneView();
                                    } else {
                                        loginDialog.dismiss();
                                    }
                                } else if (FTGameSDKConstant.isShowBindPhoneView.equals("2")) {
                                    // 每次登录都显示
                                    loginDialog.showBindPhoneView();
                                    loginDialog.setCancelable(false);
                                }
                            } else {
                                loginDialog.dismiss();
                            }

                        }

                    }

                    @Override
                    public void onFail(int code, String msg) {
                        // A failed request only shows the message; the fields and the dialog stay
                        // as they are.
                        ToastUtils.showToast(mContext, msg);
                    }
                }, true);

            } else {
                ToastUtils.showToast(mContext, "请输入您的密码");
            }
        } else {
            ToastUtils.showToast(mContext, "请输入您的账号");
        }
    }

    @Override
    public void fastRegister() {
        loginDialog.showRegisterByAccountView();
    }

    @Override
    public void phoneRegister() {
        loginDialog.showRegisterByPhoneView();
    }

    @Override
    public void toLoginByPhone() {
        loginDialog.showLoginByPhoneView();
    }

    @Override
    public void forgetPwd() {
        loginDialog.showForgetPwdView();
    }


    @Override
    public void close() {
        // Cancellation is reported to the result listener with code 205 before the dialog is
        // dismissed, so the caller is told that login was cancelled.
        loginDialog.getYLResultListener().onFail(205, "取消登录");
        loginDialog.dismiss();
    }

    @Override
    public void showPassword(ImageView pwdEyeView, EditText pwd) {

        // HideReturnsTransformationMethod shows the text plainly and PasswordTransformationMethod
        // masks it; the icon changes to match, and the flag flip makes the next tap do the
        // opposite.
        if (isShowPwd) {
            pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            pwdEyeView.setImageResource(LayoutUtil.getIdByName("sim_open_eye_icon", "drawable", mContext));
        } else {
            pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
            pwdEyeView.setImageResource(LayoutUtil.getIdByName("sim_close_eye_icon", "drawable", mContext));
        }
        isShowPwd = !isShowPwd;
        // Puts the cursor back at the end of the text after the transformation change.
        pwd.setSelection(pwd.getText().toString().length());
    }


    @Override
    public void showAccountList(EditText uname, EditText pwd, LinearLayout linearLayout) {
        // A tap within 500 ms of the previous one is ignored, so a double tap cannot open the
        // popup and close it again at once.
        if (isQuickClick()) {
            return;
        }

        // Accounts are reread from the file on each tap, so the list reflects what is currently
        // saved.
        accountList = new AccountTools(mContext).getAccountsFromFile(mContext);

        // With no saved accounts, any open popup is closed and nothing is shown.
        if (accountList == null || accountList.size() == 0) {
            if (accountSelectPop != null) {
                if (accountSelectPop.isShowing()) {
                    accountSelectPop.dismiss();
                }
            }
            return;
        }

        // An existing popup is toggled: when hidden it gets a fresh adapter over the new list and
        // drops down below the layout; when showing, it is closed.
        if (accountSelectPop != null) {
            if (!accountSelectPop.isShowing()) {
                accountAdapter = new AccountPopAdapter(mContext, accountList);
                ((ListView) accountSelectPop.getContentView()).setAdapter(accountAdapter);
                accountSelectPop.showAsDropDown(linearLayout);
            } else {
                accountSelectPop.dismiss();
            }
        } else {
            // The first use builds the popup and then drops it down below the layout.
            initPopWindows(uname, pwd, linearLayout);
            if (!accountSelectPop.isShowing()) {
                accountSelectPop.showAsDropDown(linearLayout);
            } else {
                accountSelectPop.dismiss();
            }
        }
    }

    /**
     * Builds the dropdown: a borderless, non-focusable ListView inside a focusable,
     * outside-touchable PopupWindow as wide as the anchor layout. Picking a row closes the popup
     * and copies that account's name and password into the two fields.
     */
    private void initPopWindows(final TextView uname, final TextView pwd, LinearLayout linearLayout) {
        accountList = new AccountTools(mContext).getAccountsFromFile(mContext);
        ListView listView = new ListView(mContext);
        listView.setCacheColorHint(Color.WHITE);
        listView.setFocusable(false);
        listView.setDivider(null);
        listView.setBackgroundResource(LayoutUtil.getIdByName("sim_bg_pop", "drawable", mContext));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (accountSelectPop != null) {
                    accountSelectPop.dismiss();
                }
                // Reads the accountList field at click time rather than a copy captured when the
                // listener was created.
                uname.setText(accountList.get(position).getVname());
                pwd.setText(accountList.get(position).getPwd());
            }
        });
        // The width is read from the anchor now, so the anchor needs to be laid out already or
        // getWidth returns 0; the final argument makes the popup focusable.
        accountSelectPop = new PopupWindow(listView, linearLayout.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT, true);
        accountSelectPop.setFocusable(true);
        accountSelectPop.setOutsideTouchable(true);
        // A non-null background is set together with outside-touchable, so a tap outside the popup
        // can dismiss it.
        accountSelectPop.setBackgroundDrawable(new BitmapDrawable());
        accountAdapter = new AccountPopAdapter(mContext, accountList);
        listView.setAdapter(accountAdapter);
        accountAdapter.notifyDataSetChanged();
    }

    /**
     * Returns true when called less than 500 ms after the previous call, and records the time
     * either way. Example: with a previous call at 1000, a call at 1300 gives 300 < 500 and
     * returns true; a call at 1900 then gives 600 and returns false. Synchronized keeps the read
     * and update of clickTime together.
     */
    protected synchronized boolean isQuickClick() {
        long time = System.currentTimeMillis();
        if (time - clickTime < 500) {
            clickTime = time;
            return true;
        }
        clickTime = time;
        return false;
    }



    @Override
    public void kefuMessage() {

    }

    @Override
    public void personal() {

    }
}
