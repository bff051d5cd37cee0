package com.talroto.sdk.gamesdk.module.common.view.base;

import android.content.Context;
import android.view.View;

/**
 * 界面基类：构造时即创建界面（initView），再设置点击事件（setOnClick）。
 * 子类的 setPresenter 在构造之后调用，可以直接使用已创建好的控件。
 */
public abstract class BaseView {

    protected Context mContext;
    private View mView;

    public BaseView(Context context) {
        this.mContext = context;
        // initView runs inside the superclass constructor, before subclass field initializers, so
        // it must not rely on subclass fields.
        this.mView = initView();
        setOnClick();
    }

    /**
     * 创建并返回界面
     */
    public abstract View initView();

    /**
     * 设置点击事件
     */
    public abstract void setOnClick();

    public View getmView() {
        return mView;
    }
}
