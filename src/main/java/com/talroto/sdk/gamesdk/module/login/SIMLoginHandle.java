/*
 * Turns a login response into a logged-in session. It reads the "uinfo" field, decodes it and
 * parses it again as JSON. It then writes the token and user ids to LoginDataConfig and sets the
 * shared binding, certification and adult flags in FTGameSDKConstant. It may open a certification
 * dialog, reports the token to the listener and shows the float view again. Last, it saves the
 * account and its packed password for later automatic login. A code other than 200, and any
 * missing or malformed field, ends in onFail with code 207.
 */
package com.talroto.sdk.gamesdk.module.login;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.talroto.sdk.gamesdk.model.FTGameSDKConstant;
import com.talroto.sdk.gamesdk.module.common.dialog.SDKCommonDialog;
import com.talroto.sdk.gamesdk.module.floatView.FloatViewManager;
import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.model.login.LoginDataConfig;
import com.talroto.sdk.msdk.model.login.UserInfoBean;
import com.talroto.sdk.msdk.utils.AccountTools;
import com.talroto.sdk.msdk.utils.LogUtil;
import com.talroto.sdk.msdk.utils.SDKUtils;
import com.talroto.sdk.msdk.utils.ToastUtils;
import com.talroto.sdk.msdk.utils.ZipString;

import org.json.JSONException;
import org.json.JSONObject;

public class SIMLoginHandle {

    /**
     * mUser may be null. When it is null or has no vname, the account saved comes from the
     * server's vname and pwd; otherwise the caller's user is updated and saved.
     */
    public static void handleLoginData(Context mContext, ResponseData data, UserInfoBean mUser, SDKResultListener loginListener) {
        if (data.getCode() == 200) {
            JSONObject myjson = null;
            try {
                myjson = new JSONObject(data.getData());

                SDKUtils util = new SDKUtils(mContext);
                // "uinfo" holds encoded text; only after decodeSpecial can it be parsed as the
                // JSON object read below.
                String decUInfo = util.decodeSpecial(myjson.getString("uinfo"));
                LogUtil.w("SIMLoginHandle login uinfo decoded");
                JSONObject myjson_uinfo = new JSONObject(decUInfo);
                String uid = myjson_uinfo.getString("uid");
                String uname = myjson_uinfo.getString("uname");
                String vname = myjson_uinfo.getString("vname");
                String utype = myjson_uinfo.getString("utype");
                // getString returns the text of any value, including a nested object, so an empty
                // string marks a missing binding and a non-empty value is read again as an object
                // at the else branch. A missing key throws JSONException, as for every getString
                // here.
                String bind_info_json = myjson_uinfo.getString("bind_info");
                String nick_name = myjson_uinfo.getString("nick_name");
                String secPwd = myjson_uinfo.getString("pwd");
                // is_adult is optional; when it is absent or null, the previous value of
                // FTGameSDKConstant.is_adult is kept.
                if (!myjson_uinfo.isNull("is_adult")) {
                    FTGameSDKConstant.is_adult = myjson_uinfo.getInt("is_adult") == 1;
                    LogUtil.w("is_adult === " + FTGameSDKConstant.is_adult);
                }

                FTGameSDKConstant.userNickName = nick_name;
                // access_token is required; the same token is stored here and passed to the
                // listener below.
                LoginDataConfig.setWKLoginToken(mContext, myjson.getString("access_token"));
                LoginDataConfig.setIsLogin(mContext, true);
                LoginDataConfig.setLoginUid(mContext, uid);
                LoginDataConfig.setLoginUname(mContext, uname);
                LoginDataConfig.setLoginUtype(mContext, utype);

                if (bind_info_json.equals("")) {
                    FTGameSDKConstant.isPhoneBind = false;
                    FTGameSDKConstant.isCertificate = false;
                    FTGameSDKConstant.userQQ = "";
                } else {
                    JSONObject bindInfo = myjson_uinfo.getJSONObject("bind_info");
                    // Any non-null "mobile" entry counts as a bound phone, whatever its value.
                    if (!bindInfo.isNull("mobile")) {
                        FTGameSDKConstant.isPhoneBind = true;
                    } else {
                        FTGameSDKConstant.isPhoneBind = false;
                    }
                    // Only an idcard value of exactly 1 counts as certified; e.g. 0 or a null
                    // entry leaves isCertificate false.
                    if (!bindInfo.isNull("idcard") && bindInfo.getInt("idcard") == 1) {
                        FTGameSDKConstant.isCertificate = true;
                    } else {
                        FTGameSDKConstant.isCertificate = false;
                    }
                    if (bindInfo.isNull("qq")) {
                        FTGameSDKConstant.userQQ = "";
                    } else {
                        FTGameSDKConstant.userQQ = bindInfo.getString("qq");
                    }
                }

                LogUtil.w("isShowCertView === " + !FTGameSDKConstant.isShowCertView.equals("0"));
                LogUtil.w("isCertificate === " + !FTGameSDKConstant.isCertificate);
                // The certification dialog appears only for uncertified users when the flag is not
                // "0"; "2" makes it impossible to cancel, while "1" lets the user dismiss it.
                if (!FTGameSDKConstant.isCertificate && !FTGameSDKConstant.isShowCertView.equals("0")) {
                    SDKCommonDialog sdkCommonDialog = new SDKCommonDialog(mContext);
                    if (FTGameSDKConstant.isShowCertView.equals("2")) {
                        sdkCommonDialog.setCancelable(false);
                    }
                    sdkCommonDialog.show();
                    sdkCommonDialog.showCertificationView();
                }

                if (loginListener != null) {
                    Bundle b = new Bundle();
                    b.putString("login_token", myjson.getString("access_token"));
                    loginListener.onSuccess(b);
                    // isLoginYQSDK is set only when a listener was given.
                    FTGameSDKConstant.isLoginYQSDK = true;
                }

                FloatViewManager.instance = null;
                FloatViewManager.getInstance().show(mContext);
                if (mUser == null || TextUtils.isEmpty(mUser.getVname())) {
                    // Without a caller-supplied user, an account is saved only when the server
                    // returned a non-empty password.
                    if (!myjson_uinfo.isNull("pwd") && !TextUtils.isEmpty(secPwd)) {
                        UserInfoBean userInfoBean = new UserInfoBean();
                        userInfoBean.setVname(vname);
                        userInfoBean.setUname(uname);
                        userInfoBean.setPwd(myjson_uinfo.getString("pwd"));
                        LoginDataConfig.setAccountUname(mContext, vname);
                        // Packed with json2ZipString so that LoginManager.login can unpack it with
                        // zipString2Json.
                        LoginDataConfig.setAccountPwd(mContext, ZipString.json2ZipString(userInfoBean.getPwd()));
                        new AccountTools(mContext).addAccountToFile(mContext, userInfoBean);
                    }
                } else {
                    // A non-empty server password replaces the one the caller supplied; otherwise
                    // the password the caller supplied is kept and saved.
                    if (!myjson_uinfo.isNull("pwd") && !TextUtils.isEmpty(secPwd)) {
                        mUser.setPwd(secPwd);
                    }
                    mUser.setUname(uname);
                    LoginDataConfig.setAccountUname(mContext, mUser.getVname());
                    LoginDataConfig.setAccountPwd(mContext, ZipString.json2ZipString(mUser.getPwd()));
                    new AccountTools(mContext).addAccountToFile(mContext, mUser);
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // Every parse error gets the same code and message. Preferences and flags written
                // before the failing read stay as they were set.
                loginListener.onFail(207, "登陆数据解析错误，请检查服务端返回是否正确！");
            }
        } else {
            // The server message is both shown as a toast and passed to onFail, with the same code
            // 207 used for parse errors.
            ToastUtils.showToast(mContext, data.getMsg());
            loginListener.onFail(207, data.getMsg());
        }
    }

}
