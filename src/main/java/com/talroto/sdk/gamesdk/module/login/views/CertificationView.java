/*
 * Collects a real name and an ID number, checks them locally, and sends them to the certification
 * endpoint through HttpManager. A success response marks the session certified and may record
 * adult status in shared constants. Any other response code replaces the dialog with a TipsDialog
 * that can send the player back to game login. A time-based guard drops taps on the submit button
 * that come too close together.
 */
package com.talroto.sdk.gamesdk.module.login.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talroto.sdk.gamesdk.api.SIMGameManager;
import com.talroto.sdk.gamesdk.model.FTGameSDKConstant;
import com.talroto.sdk.gamesdk.module.common.view.base.BaseView;
import com.talroto.sdk.gamesdk.module.login.TipsDialog;
import com.talroto.sdk.gamesdk.utils.IDCardUtil;
import com.talroto.sdk.http.api.HttpManager;
import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.http.api.client.FTHttpClient;
import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.model.login.LoginDataConfig;
import com.talroto.sdk.msdk.utils.LayoutUtil;
import com.talroto.sdk.msdk.utils.LogUtil;
import com.talroto.sdk.msdk.utils.ToastUtils;
import com.talroto.sdk.msdk.utils.app.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CertificationView extends BaseView {
    private EditText userName;
    private EditText userId;
    private Button btn;
    private Button close;
    private Dialog commonDialog;
    private HttpManager httpManager;
    private View view;
    // 两次点击按钮之间的点击间隔不能少于500毫秒
    private static final int MIN_CLICK_DELAY_TIME = 500;
    /**
     * Time of the last submit tap in milliseconds. It starts at 0, so the first tap always passes
     * the guard.
     */
    protected long clickTime = 0;

    public CertificationView(Context context, Dialog dialog) {
        super(context);
        this.commonDialog = dialog;
        // One HttpManager is created per view and reused for every certification request.
        httpManager = new HttpManager(context);
    }

    @Override
    public View initView() {
        view = LayoutUtil.inflate(mContext, "sim_certification_view");
        userName = (EditText) view.findViewById(LayoutUtil.getIdByName("sim_cert_name", "id", mContext));
        userId = (EditText) view.findViewById(LayoutUtil.getIdByName("sim_cert_userId", "id", mContext));
        btn = (Button) view.findViewById(LayoutUtil.getIdByName("sim_cert_completeBtn", "id", mContext));
        close = (Button) view.findViewById(LayoutUtil.getIdByName("sim_close_btn", "id", mContext));
        AppUtils.setButtonColor(mContext, btn);
        // When the flag is "2", the close button is hidden and the dialog can be left only by
        // certifying.
        if(FTGameSDKConstant.isShowCertView.equals("2")){
            close.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void setOnClick() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == btn) {
                    toCert();
                }
                if (view == close) {
                    commonDialog.dismiss();
                }
            }
        };
        userName.setOnClickListener(onClickListener);
        userId.setOnClickListener(onClickListener);
        btn.setOnClickListener(onClickListener);
        close.setOnClickListener(onClickListener);
    }

    /**
     * The checks run in order, so the user sees one message at a time: tap guard, empty name,
     * empty ID, name shorter than 2 chars, then ID format. The request is sent only after all of
     * them pass.
     */
    private void toCert() {
        if (isQuickClick()) {
            return;
        }

        String name = userName.getText().toString();
        String identityNumber = userId.getText().toString();
        if (name.equals("")) {
            ToastUtils.showToast(mContext, "请输入您的名字");
            return;
        }
        if (identityNumber.equals("")) {
            ToastUtils.showToast(mContext, "请输入您的身份证号");
            return;
        }

        // length counts UTF-16 chars, so a two-character Chinese name such as "张三" gives 2 and
        // passes.
        if (name.length() < 2) {
            ToastUtils.showToast(mContext, "姓名最少2个字");
            return;
        }
        if (!IDCardUtil.validate_effective(identityNumber)) {
            ToastUtils.showToast(mContext, "身份证号格式不正确");
            return;
        }
        httpManager.certificateReauest(identityNumber, name, new FTHttpClient.OpenCallBack() {
                    @Override
                    public void onSuccess(ResponseData responseData) {
                        // The dialog is dismissed for every server reply that reaches onSuccess,
                        // whatever its code.
                        commonDialog.dismiss();
                        if (responseData.getCode()==200) {
                            commonDialog.dismiss();
                            // The session is marked certified before parsing, so it stays
                            // certified even if the JSON below fails to parse.
                            FTGameSDKConstant.isCertificate = true;
                            try {
                                JSONObject jsonObject = new JSONObject(responseData.getData());
                                // If "is_adult" is missing or null, the previous is_adult value is
                                // kept. The value 1 maps to true and any other integer maps to
                                // false.
                                if(!jsonObject.isNull("is_adult")){
                                    FTGameSDKConstant.is_adult = jsonObject.getInt("is_adult") == 1;
                                }
                                LogUtil.i("is_adult:" + FTGameSDKConstant.is_adult);
                                // This branch only logs. Nothing here blocks a minor from
                                // continuing.
                                if(!FTGameSDKConstant.is_adult && !FTGameSDKConstant.minors_login){
                                    LogUtil.i("未成年人，且当前不允许未成年人登陆游戏！！");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            commonDialog.dismiss();

                            // The tip shows the server message. On confirmation, if a
                            // back-to-login listener is registered, the login flags are cleared
                            // and the listener gets an empty Bundle.
                            TipsDialog tipsDialog = new TipsDialog(mContext, new SDKResultListener() {
                                @Override
                                public void onSuccess(Bundle bundle) {
                                    if (SIMGameManager.backToGameLoginListener != null) {
                                        FTGameSDKConstant.isLoginYQSDK = false;
                                        LoginDataConfig.setIsLogin(mContext, false);
                                        SIMGameManager.backToGameLoginListener.onSuccess(new Bundle());
                                    }
                                }

                                @Override
                                public void onFail(int i, String s) {

                                }
                            }, responseData.getMsg());

                            tipsDialog.show();
                            // Making the tip non-cancelable keeps back presses and outside taps
                            // from closing it, so the user must respond.
                            tipsDialog.setCancelable(false);
                        }
                    }

                    // Transport failures are ignored, so the dialog stays open with no message.
                    @Override
                    public void onFail(int errorCode, String errorMessage) {
                    }
                }, true
        );
    }

    /**
     * Returns true when less than 500 ms have passed since the previous call. clickTime is updated
     * even for blocked taps, so taps at 1000, 1300 and 1700 ms are all blocked, because each gap
     * (300 and 400) is under 500.
     */
    protected synchronized boolean isQuickClick() {
        boolean flag = true;
        long currentClickTime = System.currentTimeMillis();
        if ((currentClickTime - clickTime) >= MIN_CLICK_DELAY_TIME) {
            flag = false;
        }
        clickTime = currentClickTime;
        return flag;
    }

}
