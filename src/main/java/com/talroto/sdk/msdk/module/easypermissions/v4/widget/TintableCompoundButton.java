/*
 * Contract for compound buttons whose button drawable takes a tint, given as a per-state
 * ColorStateList plus a PorterDuff blend mode.
 */
package com.talroto.sdk.msdk.module.easypermissions.v4.widget;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

/**
 *
 * 功能：通用按钮
 */

public interface TintableCompoundButton {
    void setSupportButtonTintList(ColorStateList tint);

    ColorStateList getSupportButtonTintList();

    void setSupportButtonTintMode(PorterDuff.Mode tintMode);

    PorterDuff.Mode getSupportButtonTintMode();
}
