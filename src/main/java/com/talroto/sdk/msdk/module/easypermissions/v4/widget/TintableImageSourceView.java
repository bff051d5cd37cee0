/*
 * Contract for views whose image source takes a tint, set and read as a per-state ColorStateList
 * and a PorterDuff blend mode.
 */
package com.talroto.sdk.msdk.module.easypermissions.v4.widget;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

/**
 *
 * 功能：通用控件
 */


public interface TintableImageSourceView {
    void setSupportImageTintList(ColorStateList tint);

    ColorStateList getSupportImageTintList();

    void setSupportImageTintMode(PorterDuff.Mode tintMode);

    PorterDuff.Mode getSupportImageTintMode();
}
