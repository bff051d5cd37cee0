/*
 * Drives the account-registration screen of the login dialog. It checks that both fields are
 * filled and the agreement box is ticked, sends the registration request and passes the response
 * to SIMLoginHandle. On code 200 it closes the dialog and saves an image of the new account name
 * and password to the gallery. getAccount fetches an account from the server, decodes its uinfo
 * payload and fills both fields with the password shown in plain text. The remaining actions
 * switch dialog views, toggle password visibility through isShowPwd, or report cancellation with
 * code 205.
 */
package com.talroto.sdk.gamesdk.module.login.presenter;

import android.content.Context;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talroto.sdk.gamesdk.model.FTGameSDKConstant;
import com.talroto.sdk.gamesdk.module.login.LoginDialog;
import com.talroto.sdk.gamesdk.module.login.SIMLoginHandle;
import com.talroto.sdk.gamesdk.module.login.interfaces.IRegisterByAccountPresenter;
import com.talroto.sdk.http.api.HttpManager;
import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.http.api.client.FTHttpClient;
import com.talroto.sdk.msdk.model.login.UserInfoBean;
import com.talroto.sdk.msdk.utils.LayoutUtil;
import com.talroto.sdk.msdk.utils.LogUtil;
import com.talroto.sdk.msdk.utils.SDKUtils;
import com.talroto.sdk.msdk.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterByAccountPresenter implements IRegisterByAccountPresenter {
    private Context mContext;
    private LoginDialog loginDialog;
    private HttpManager manager;

    /**
     * True means the next showPassword call reveals the text; getAccount sets it to false after
     * revealing the fetched password, so the next tap masks it.
     */
    private boolean isShowPwd = true;

    public RegisterByAccountPresenter(Context context, LoginDialog loginDialog, HttpManager manager) {
        this.mContext = context;
        this.loginDialog = loginDialog;
        this.manager = manager;
    }

    @Override
    public void toRegister(EditText uname, EditText pwd, boolean isCheckBox) {
        final String username = uname.getText().toString();
        final String password = pwd.getText().toString();
        if (!username.equals("")) {
            if (!password.equals("")) {
                // The agreement check runs only after both fields are non-empty, so missing input
                // is reported first.
                if (!isCheckBox){
                    ToastUtils.showToast(mContext,"请阅读用户协议后勾选同意");
                    return;
                }
                manager.regAccountReauest(username, password, new FTHttpClient.OpenCallBack() {
                    @Override
                    public void onSuccess(ResponseData data) {
                        UserInfoBean userInfoBean = new UserInfoBean();
                        userInfoBean.setVname(username);
                        userInfoBean.setPwd(password);
                        // The response is handled before the code check, whatever its code.
                        SIMLoginHandle.handleLoginData(mContext, data, userInfoBean, loginDialog.getYLResultListener());

                        // Only code 200 closes the dialog and saves the credential image; other
                        // codes leave the screen open.
                        if (data.getCode() == 200) {
                            loginDialog.dismiss();
                            saveImg(mContext, username, password);
                        }
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        ToastUtils.showToast(mContext, msg);
                    }
                });

            } else {
                ToastUtils.showToast(mContext, "请输入您的密码");
            }
        } else {
            ToastUtils.showToast(mContext, "请输入您的账号");
        }

    }

    @Override
    public void toLoginHome() {
        loginDialog.showLoginHomeView();
    }

    @Override
    public void toRegByPhone() {
        loginDialog.showRegisterByPhoneView();
    }

    @Override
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

    @Override
    public void close() {
        loginDialog.getYLResultListener().onFail(205, "取消登录");
        loginDialog.dismiss();
    }


    /**
     * Asks the server for an account to prefill. Nothing happens on failure, and a payload that is
     * not valid JSON only has its stack trace printed by the catch.
     */
    public void getAccount(final EditText username, final EditText pwd, final ImageView pwdEyeView) {
        manager.getAccount(new FTHttpClient.OpenCallBack() {
            @Override
            public void onSuccess(ResponseData data) {

                try {
                    JSONObject jsonObject = new JSONObject(data.getData());
                    SDKUtils sdkUtils = new SDKUtils(mContext);
                    // The uinfo field must go through SDKUtils.decodeSpecial before it can be
                    // parsed as JSON with vname and pwd keys.
                    String uinfoReulst = sdkUtils.decodeSpecial(jsonObject.getString("uinfo"));
                    LogUtil.w("getAccount uinfo received");

                    JSONObject uinfoObject = new JSONObject(uinfoReulst);
                    String vname = uinfoObject.getString("vname");
                    String password = uinfoObject.getString("pwd");
                    username.setText(vname);
                    pwd.setText(password);
                    username.setSelection(username.getText().toString().length());
                    // The fetched password is shown unmasked, and the icon and flag are set to
                    // match.
                    pwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    pwdEyeView.setImageResource(LayoutUtil.getIdByName("sim_open_eye_icon", "drawable", mContext));
                    isShowPwd = false;

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFail(int code, String msg) {

            }
        });
    }


    /**
     * 注册成功保存账号密码
     */
    private static void saveImg(Context context, String uname, String pwd) {
        View bitmapView = View.inflate(context, LayoutUtil.getIdByName("sim_save_pwd_img", "layout", context), null);
        TextView accountTv = bitmapView.findViewById(LayoutUtil.getIdByName("accountTv", "id", context));
        TextView pwdTv = bitmapView.findViewById(LayoutUtil.getIdByName("pwdTv", "id", context));
        ImageView logoImg = bitmapView.findViewById(LayoutUtil.getIdByName("sim_logo", "id", context));
        // When isShowPureUI is "1", the logo is hidden from the saved image.
        if("1".equals(FTGameSDKConstant.isShowPureUI)){
            logoImg.setVisibility(View.GONE);
        }

        accountTv.setText("游戏账号:" + uname);
        pwdTv.setText("游戏密码:" + pwd);

        //测量内容大小
        bitmapView.setDrawingCacheEnabled(true);
        // The inflated view is never attached to a window, so it is measured with UNSPECIFIED
        // specs and laid out at a fixed 390 by 320 dp; without this it has no size to draw.
        bitmapView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        //布局大小
        bitmapView.layout(0, 0, dip2px(context, 390), dip2px(context, 320));

        //开始绘制
        bitmapView.buildDrawingCache();
        // The drawing-cache bitmap of the laid-out view is what is saved to the gallery.
        SDKUtils.saveImageToGallery(context, bitmapView.getDrawingCache());
    }

    /**
     * Converts dp to pixels and rounds to the nearest pixel. Example: at density 2.75, 390 dp
     * gives 390 * 2.75 + 0.5 = 1073.0, so 1073.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
