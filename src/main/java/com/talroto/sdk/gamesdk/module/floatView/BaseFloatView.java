/*
 * Holds shared state and helpers for a draggable floating button, shown as an ImageView in a
 * window attached to an Activity. Callers set mContext to an Activity, call getScreenSize so the
 * screen size is known, then initFloat to build window parameters from the last saved position,
 * and initFloatView to create the icon. During a drag the touch coordinate fields are updated and
 * updateViewPosition moves the window and saves the position; isTouchClick decides whether a
 * gesture was a tap.
 */
package com.talroto.sdk.gamesdk.module.floatView;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

import com.talroto.sdk.msdk.utils.LayoutUtil;

import java.lang.reflect.Field;

public class BaseFloatView {
    /*保存当前屏幕宽度像素个数*/
    protected int screenWidth = 0;
    /*保存当前屏幕高度像素个数*/
    protected int screenHeight = 0;
    /*手指出现落点的X坐标*/
    protected float xDownInScreen;
    /*手指出现落点的Y坐标*/
    protected float yDownInScreen;
    /*手指在屏幕上坐标的X值*/
    protected float xInScreen;
    /*手指在屏幕上坐标的Y值*/
    protected float yInScreen;
    /*手指点击的坐标相对于自身控件的X值*/
    protected float xInView;
    /*手指点击的坐标相对于自身控件的Y值*/
    protected float yInView;
    /*Context*/
    protected Context mContext;
    /*浮动菜单期望要显示的View*/
    protected ImageView FloatView;
    /*Window的Manager*/
    protected WindowManager wManager = null;

    /*WindowManager.LayoutParams的实例对象*/
    protected WindowManager.LayoutParams wmParams;
    protected SharedPreferences locationPreferences;
    protected int statusBarHeight;

    protected void initFloat() {
        wmParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                LayoutParams.TYPE_TOAST, LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.RGBA_8888);
        // The type passed to the constructor is replaced here; the token of the activity's decor
        // view ties the float to that activity, and that token is null until the decor view is
        // attached to a window.
        wmParams.type = LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        wmParams.token = ((Activity) mContext).getWindow().getDecorView().getWindowToken();
        wmParams.gravity = Gravity.LEFT | Gravity.TOP;

        locationPreferences = ((Activity) mContext).getPreferences(Activity.MODE_PRIVATE);
        xInScreen = locationPreferences.getFloat("x", 0);
        // The default y uses screenHeight, which is 0 unless getScreenSize ran first; with a
        // 1920-pixel screen, an unsaved float starts at y = 960 on the left edge.
        yInScreen = locationPreferences.getFloat("y", screenHeight / 2);
        wmParams.x = (int) xInScreen;
        wmParams.y = (int) yInScreen;
    }

    protected void initFloatView() {
        // 实例化MyFloatView
        FloatView = new ImageView(mContext);
        // 加载浮标图片
        FloatView
                .setImageResource(LayoutUtil.getIdByName("sim_float_button_icon", "drawable", mContext));
    }

    protected void updateViewPosition() {
        if (wManager != null && FloatView != null && wmParams != null) {
            // 更新浮动窗口位置参数
            wmParams.x = (int) (xInScreen - xInView);
            wmParams.y = (int) (yInScreen - yInView);
            wManager.updateViewLayout(FloatView, wmParams); // 刷新显示
            // 保存到SharedPreferences中
            SharedPreferences.Editor editor = locationPreferences.edit();
            // Only a float on the right half keeps its x; anything at or left of centre is saved
            // as 0, so the next initFloat reopens it at the left edge.
            if (isRightFloat()) {
                editor.putFloat("x", (int) xInScreen);
            } else {
                editor.putFloat("x", 0);
            }
            editor.putFloat("y", wmParams.y);
            editor.commit();
        }

    }

    protected boolean isRightFloat() {
        // With screenWidth 1080 the split is at 540: a touch x of 600 counts as right, and 540 or
        // less counts as left.
        if (xInScreen > screenWidth / 2)
            return true;
        else
            return false;
    }

    protected void getScreenSize() {
        // 保存屏幕像素宽度
        screenWidth = getWindowManager(mContext).getDefaultDisplay().getWidth();
        // 保存屏幕像素高度
        screenHeight = getWindowManager(mContext).getDefaultDisplay().getHeight();
    }

    protected WindowManager getWindowManager(Context context) {
        if (wManager == null) {
            // The first context's WindowManager is cached on this float and reused for its later
            // calls.
            wManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return wManager;
    }

    protected int getStatusBarHeight() {
        // 0 means not yet read, so a failed lookup leaves 0 and is retried on every call.
        if (statusBarHeight == 0) {
            try {
                // The internal status_bar_height dimension id is read by reflection and converted
                // to pixels with this context's resources.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = field.getInt(o);
                statusBarHeight = mContext.getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    protected boolean isTouchClick(View v) {
        // A gesture counts as a tap when the finger ends less than 12 pixels from where it went
        // down on both axes: down at (100, 200) and up at (108, 195) differ by 8 and 5, so it is a
        // click.
        if (Math.abs(Math.abs(xDownInScreen) - Math.abs(xInScreen)) < 12
                && Math.abs(Math.abs(yDownInScreen) - Math.abs(yInScreen)) < 12) {
            return true;
        }
        return false;
    }
}
