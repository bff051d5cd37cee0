/*
 * A process-wide singleton that adds a draggable floating button through the window manager and
 * trades places with a FloatDiaLog menu. show() adds the button only when isShowFloatView is not
 * "0", the user is logged in, the dialog is not showing and the button is not already added. A tap
 * posts messages to popupHandler that open the dialog and then remove the button, and the dialog
 * calls show() again when it closes. popupHandler also tucks the button two thirds past the
 * nearest edge after three seconds and slides it back out when it is touched.
 */
package com.talroto.sdk.gamesdk.module.floatView;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.talroto.sdk.gamesdk.model.FTGameSDKConstant;

/**
 * 悬浮窗调用类
 */
public class FloatViewManager extends BaseFloatView {

    /**
     * True only between a successful addView in showFloat and removal in dmiss; it stops the
     * button from being added twice.
     */
    public Boolean isShowFloatButton = false;
    public static FloatViewManager instance;
    public static byte[] lock = new byte[0];

    private FloatDiaLog diaLog;

    /**
     * Double-checked creation under the static lock, so threads that race the first call share one
     * instance.
     */
    public static FloatViewManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new FloatViewManager();
                }
            }
        }
        return instance;
    }

    /**
     * The dialog is built once with the first context given; later calls only replace mContext.
     * The dialog is created even when the float view is turned off by the "0" flag.
     */
    public void show(Context context) {
        mContext = context;
        if (diaLog == null) {
            diaLog = new FloatDiaLog(context);
        }
        if (FTGameSDKConstant.isShowFloatView.equals("0")) {
            return;
        }
        if (diaLog.isShowing()) {
            return;
        } else if (!isShowFloatButton) {
            showFloat(context);
        }
    }

    /**
     * Clears the flag before removing the view, so the next show() can add the button again.
     */
    public void dmiss() {
        if (FTGameSDKConstant.isShowFloatView.equals("0")) {
            return;
        }
        if (isShowFloatButton) {
            isShowFloatButton = false;
            dismissFloat();
        }
    }


    /**
     * 显示浮窗按钮
     *
     * @param context
     */
    private void showFloat(Context context) {
        // Nothing is added unless a context is set and the login flag is true.
        if (mContext == null) {
            return;
        }
        if(!FTGameSDKConstant.isLoginYQSDK){
            return;
        }
        // Screen size, window parameters and the view must exist before listeners are set and the
        // view is added.
        getScreenSize();
        /** *初始化浮动窗口参数* */
        initFloat();
        /** *初始化浮动窗口的View* */
        initFloatView();
        /** *设置悬浮窗监听器* */
        FloatView.setOnTouchListener(new FloatViewManager.TouchListener());
        FloatView.setOnClickListener(floatviewListener);
        /** *添加浮动窗口* */
        wManager.addView(FloatView, wmParams);
        // Message 0 tucks the button against its edge; its animation itself waits 3000 ms.
        isShowFloatButton = true;
        popupHandler.sendEmptyMessageDelayed(0, 100);
    }

    /**
     * 关闭浮窗按钮
     */
    public void dismissFloat() {
        // Cancelling animatorSet stops a pending tuck on a view that is being removed; errors from
        // removeView are printed and dropped. isShowFloatButton is left as it is here.
        try {
            if (mContext == null || wManager == null || FloatView == null) {
                return;
            }
            if (animatorSet != null) {
                animatorSet.cancel();
            }
            wManager.removeView(FloatView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    View.OnClickListener floatviewListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tuck at 100 ms, then open the menu at 200 ms through message 2.
            if (v == FloatView) {
                popupHandler.sendEmptyMessageDelayed(0, 100);
                popupHandler.sendEmptyMessageDelayed(2, 200);
            }
        }
    };

    /**
     * 点击浮窗按钮弹出webview
     */
    protected void PullWindow() {
        // The dialog is shown before the button is removed, which makes show() skip the button
        // until the dialog closes.
        if (mContext == null) {
            return;
        }
        diaLog.show();
        dmiss();
    }

    private AnimatorSet animatorSet;
    private ObjectAnimator translateAnimation = null;
    private Handler popupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Message 0 snaps the window to the nearest edge and hides two thirds of the
                // button past it; for a 90 px button translationX runs to 60 px on the right or
                // -60 px on the left.
                case 0:
                    /* 隐藏浮动按钮 */
                    if (mContext == null || FloatView == null || wManager == null || wmParams == null) {
                        return;
                    }
                    if (isRightFloat()) {
                        translateAnimation = ObjectAnimator.ofFloat(FloatView,
                                "translationX", 0, FloatView.getMeasuredWidth() * 2 / 3);
                        wmParams.x = screenWidth;
                    } else {
                        translateAnimation = ObjectAnimator.ofFloat(FloatView,
                                "translationX", 0, -FloatView.getMeasuredWidth() * 2 / 3);
                        wmParams.x = 0;
                    }
                    // The layout is updated only while the view is added, since WindowManager
                    // rejects updates for a view it does not hold.
                    if (isShowFloatButton) {
                        wManager.updateViewLayout(FloatView, wmParams);
                    }
                    if (animatorSet != null && animatorSet.isStarted()) {
                        animatorSet.cancel();
                    }
                    animatorSet = new AnimatorSet();
                    animatorSet.setTarget(FloatView);
                    animatorSet.playTogether(translateAnimation);
                    animatorSet.setDuration(200);
                    // 3000 ms of idle time pass before the 200 ms slide, and a touch in that time
                    // cancels it.
                    animatorSet.setStartDelay(3000);
                    animatorSet.start();
                    break;
                // Message 1 slides the button back from its current offset to 0 over 10 ms,
                // undoing a tuck.
                case 1:
                    /* 显示浮动按钮 */
                    if (mContext == null || FloatView == null || wManager == null || wmParams == null) {
                        return;
                    }
                    translateAnimationShow = ObjectAnimator.ofFloat(FloatView,
                            "translationX", FloatView.getTranslationX(), 0);
                    animatorSetShow = new AnimatorSet();
                    animatorSetShow.setTarget(FloatView);
                    animatorSetShow.playTogether(translateAnimationShow);
                    animatorSetShow.setDuration(10);
                    animatorSetShow.setStartDelay(1);
                    animatorSetShow.start();
                    break;
                case 2:
                    PullWindow();
                    break;
            }
        }
    };

    private AnimatorSet animatorSetShow;
    private ObjectAnimator translateAnimationShow = null;

    /** 浮窗悬浮动作监听类 **/
    class TouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Returning true consumes every event, so taps reach floatviewListener only through
            // the performClick call on ACTION_UP.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A new touch cancels the pending tuck and schedules message 1 to pull the
                    // button back out.
                    if (animatorSet != null) {
                        animatorSet.cancel();
                    }
                    /** 获取可拖动窗口的当前位置* */
                    xInView = event.getX();
                    yInView = event.getY();
                    xDownInScreen = event.getRawX();
                    // Screen positions are shifted up by the status bar height so they match
                    // window coordinates below the bar.
                    yDownInScreen = event.getRawY() - getStatusBarHeight();
                    xInScreen = event.getRawX();
                    yInScreen = event.getRawY() - getStatusBarHeight();
                    popupHandler.sendEmptyMessageDelayed(1, 100);
                    break;
                case MotionEvent.ACTION_MOVE:
                    /** 更新可拖动窗口的位置* */
                    popupHandler.sendEmptyMessageDelayed(1, 100);
                    xInScreen = event.getRawX();
                    yInScreen = event.getRawY() - getStatusBarHeight();
                    /** 手指移动的时候更新悬浮窗口的位置* */
                    updateViewPosition();
                    break;
                case MotionEvent.ACTION_UP:
                    getScreenSize();
                    // isTouchClick decides whether the gesture was a tap or a drag; a tap goes on
                    // as a click.
                    if (isTouchClick(view)) {
                        FloatView.performClick();
                    } else {
                        popupHandler.sendEmptyMessageDelayed(0, 100);
                        if (isRightFloat()) {
                            // A drag that ends on the right sends x to screenWidth plus the button
                            // width, otherwise to 0, so updateViewPosition pins it to that edge
                            // before the tuck.
                            xInScreen = screenWidth + FloatView.getWidth();
                        } else {
                            xInScreen = 0;
                        }
                        updateViewPosition();
                    }
                    break;
            }
            return true;
        }
    }

    /** 倒计时结束后隐藏浮动按钮 **/
    class FloatButtonTimeCount extends CountDownTimer {
        /**
         * A countdown whose finish posts message 0, tucking the button; ticks do nothing.
         */
        public FloatButtonTimeCount(long which, long interval) {
            super(which, interval);
        }

        @Override
        public void onFinish() {
            /** 更新浮动按钮位置 **/
            popupHandler.sendEmptyMessageDelayed(0, 100);
        }

        @Override
        public void onTick(long time) {

        }
    }
}
