/*
 * Builds the bind-phone screen: a phone field, a code field, a get-code control, a submit button,
 * a close button and a checkbox. Clicks are routed to a BindPhonePresenter that must be set
 * through setPresenter before any click arrives. The checkbox state is kept in a field and saved
 * to common config only when the user closes the screen. initView must run before setOnClick,
 * because the listener wiring uses the views it looks up.
 */
package com.talroto.sdk.gamesdk.module.login.views;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.talroto.sdk.gamesdk.model.FTGameSDKConstant;
import com.talroto.sdk.gamesdk.model.common.GameSDKCommonConfig;
import com.talroto.sdk.gamesdk.module.common.view.base.BaseView;
import com.talroto.sdk.gamesdk.module.common.view.base.IBaseView;
import com.talroto.sdk.gamesdk.module.login.presenter.BindPhonePresenter;
import com.talroto.sdk.msdk.utils.LayoutUtil;
import com.talroto.sdk.msdk.utils.app.AppUtils;

public class BindPhoneView extends BaseView implements IBaseView<BindPhonePresenter> {

    private View view;
    private BindPhonePresenter bindPhonePresenter;
    private Button btn;
    private Button close;
    private TextView getCode;
    private EditText userPhone;
    private EditText code;
    private CheckBox tips;
    /**
     * Mirrors the checkbox on each change and starts as false, so closing without touching the box
     * saves false.
     */
    private boolean isCheckBox;

    @Override
    public void setPresenter(BindPhonePresenter presenter) {
        bindPhonePresenter=presenter;
    }

    public BindPhoneView(Context context) {
            super(context);
    }

    @Override
    public View initView() {
        view =LayoutUtil.inflate(mContext,"sim_phone_binding");
        userPhone = (EditText) view.findViewById(LayoutUtil.getIdByName("sim_login_pb_userPhone","id",mContext));
        code = (EditText) view.findViewById(LayoutUtil.getIdByName("sim_login_pb_verificationCode","id",mContext));
        getCode = (TextView) view.findViewById(LayoutUtil.getIdByName("sim_login_pb_getVerificationCode","id",mContext));
        btn = (Button) view.findViewById(LayoutUtil.getIdByName("sim_login_pb_btn","id",mContext));
        close =(Button) view.findViewById(LayoutUtil.getIdByName("sim_login_close_btn","id",mContext));
        tips =(CheckBox) view.findViewById(LayoutUtil.getIdByName("sim_bindphone_tips","id",mContext));
        AppUtils.setButtonColor(mContext,btn);
        AppUtils.setTextViewColor(mContext,getCode);
        // When the flag is "2", the close button is removed, so the user can leave only through
        // the presenter's bind flow.
        if(FTGameSDKConstant.isShowBindPhoneView.equals("2")){
            close.setVisibility(View.GONE);
        }
        tips.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isCheckBox=isChecked;
            }
        });
        return view;
    }

    @Override
    public void setOnClick() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The presenter closes first and the checkbox choice is persisted afterwards, and
                // only on this path.
                if (view == close) {
                    bindPhonePresenter.close();
                    GameSDKCommonConfig.setBindChecked(mContext,isCheckBox);
                }
                if (view == getCode) {
                    // The get-code TextView itself is passed so the presenter can act on the
                    // control the user tapped.
                    bindPhonePresenter.getVCode(userPhone,getCode);
                }
                if (view == btn) {
                    // Submitting hands over the raw fields, so any validation of phone and code
                    // happens in the presenter.
                    bindPhonePresenter.toBindPhone(userPhone,code);
                }
            }
        };
        // The phone and code fields are registered too, but no branch matches them, so tapping
        // them only focuses them.
        close.setOnClickListener(onClickListener);
        userPhone.setOnClickListener(onClickListener);
        code.setOnClickListener(onClickListener);
        getCode.setOnClickListener(onClickListener);
        btn.setOnClickListener(onClickListener);

    }
}
