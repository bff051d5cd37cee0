/*
 * Handles the login server reply. On code 200 it parses the JSON and decodes the "uinfo" string
 * with SDKUtils.decodeSpecial. It then stores the token, uid, raw uinfo and utype in
 * LoginDataConfig, may show notice dialogs, saves the account, and finally notifies the listener
 * and callBack. Any other code goes to onFail(207) with the server message plus a toast. A missing
 * key throws JSONException, which is reported as 207 with a fixed message; values stored before
 * the throw stay stored.
 */
package com.talroto.sdk.msdk.module.login;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.talroto.sdk.gamesdk.model.FTGameSDKConstant;
import com.talroto.sdk.http.api.FTHttpUtils;
import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.msdk.api.callback.MLoginListener;
import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.model.init.SDKDataConfig;
import com.talroto.sdk.msdk.model.login.LoginDataConfig;
import com.talroto.sdk.msdk.model.login.UserInfoBean;
import com.talroto.sdk.msdk.module.MSDKManager;
import com.talroto.sdk.msdk.utils.AccountTools;
import com.talroto.sdk.msdk.utils.LogUtil;
import com.talroto.sdk.msdk.utils.SDKUtils;
import com.talroto.sdk.msdk.utils.ToastUtils;
import com.talroto.sdk.msdk.utils.ZipString;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK登录相应处理类
 */
public class MLoginHandle {

    /**
     * SDK登录成功后数据重组处理
     * @param context 上下文
     * @param data 返回数据
     * @param listener 登录功能监听
     * @param callBack 登录数据回调
     */
    public static void loginData(Context context, ResponseData data, final SDKResultListener listener, MLoginListener callBack){
        if (data.getCode()==200){
            try {
                JSONObject json = new JSONObject(data.getData());
                String uinfoDecoded = new SDKUtils(context).decodeSpecial(json.getString("uinfo"));
                LogUtil.w("login uinfo ==1=> decoded");
                //更新uinfo和access_token
                JSONObject uinfoJson = new JSONObject(uinfoDecoded);
                // All five fields must be present in the decoded uinfo. A missing one throws
                // before any login value is stored.
                String uid = uinfoJson.getString("uid");
                String uname = uinfoJson.getString("uname");
                String vname = uinfoJson.getString("vname");
                String utype = uinfoJson.getString("utype");
                String nickName = uinfoJson.getString("nick_name");

                LoginDataConfig.setLoginToken(context,json.getString("access_token"));
                LoginDataConfig.setLoginUid(context, uid);
                // The stored uinfo is the still-encoded string from the reply, not the decoded
                // one.
                LoginDataConfig.setLoginUinfo(context,json.getString("uinfo"));
                LoginDataConfig.setLoginUtype(context,utype);
                FTGameSDKConstant.userNickName = nickName;

                //登录时弹出公告
                if (FTGameSDKConstant.loginNoticeFlag.equals("1")&&!FTGameSDKConstant.loginNoticeUrl.equals("")){
                    MSDKManager.showNoticeDialog(context,FTGameSDKConstant.loginNoticeUrl,false);
                } else if (FTGameSDKConstant.loginNoticeFlag.equals("2")&&!FTGameSDKConstant.loginNoticeUrl.equals("")){
                    MSDKManager.showNoticeDialog(context,FTGameSDKConstant.loginNoticeUrl,true);
                }

                try {
                    // The popup is shown once per stored flag: after it is shown,
                    // setIsShowPopupGame(true) makes later logins skip it. If buildUinfoUrl throws
                    // IOException, the flag stays unset and login continues.
                    if (FTGameSDKConstant.popup_game_flag.equals("1")&&!FTGameSDKConstant.popop_game_url.equals("")){
                        //未弹出过时才弹出
                        if (!SDKDataConfig.getIsShowPopouGame(context)){

                            MSDKManager.showNoticeDialog(context,
                                    FTHttpUtils.buildUinfoUrl(context,FTGameSDKConstant.popop_game_url), false);
                            SDKDataConfig.setIsShowPopupGame(context,true);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // The account is saved only when the decoded uinfo has a non-null, non-empty
                // "pwd". The login name stored is vname, and the password is converted through
                // ZipString.json2ZipString.
                if (!uinfoJson.isNull("pwd")&&!TextUtils.isEmpty(uinfoJson.getString("pwd"))) {
                    String pwd = uinfoJson.getString("pwd");
                    //保存账号和密码
                    UserInfoBean userInfoBean = new UserInfoBean();
                    userInfoBean.setVname(vname);
                    userInfoBean.setPwd(pwd);

                    LoginDataConfig.setAccountUname(context,vname);
                    LoginDataConfig.setAccountPwd(context,ZipString.json2ZipString(userInfoBean.getPwd()));

                    userInfoBean.setUname(uname);
                    new AccountTools(context).addAccountToFile(context,userInfoBean);
                }

                // With a null listener, callBack is not called and isLoginYQSDK is not set,
                // although the login data is already stored. callBack receives the raw reply data
                // and the decoded uinfo.
                if (listener!=null){
                    Bundle bundle = new Bundle();
                    bundle.putString("login_token",json.getString("access_token"));
                    bundle.putString("cchid",SDKDataConfig.getCCHID(context));
                    bundle.putString("appid",SDKDataConfig.getAppID(context));
                    bundle.putString("app_cch_id", SDKDataConfig.getAPPCCHID(context));
                    listener.onSuccess(bundle);
                    callBack.data(data.getData(),uinfoDecoded);
                    FTGameSDKConstant.isLoginYQSDK=true;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                if (listener!=null)
                    listener.onFail(207,"登陆数据解析错误，请检查服务端返回是否正确！");
            }
        }else{
            // For a non-200 code, the listener gets 207, and the server message is also shown as a
            // toast.
            if (listener!=null)
                listener.onFail(207,data.getMsg());
            ToastUtils.showToast(context,data.getMsg());
        }
    }

}
