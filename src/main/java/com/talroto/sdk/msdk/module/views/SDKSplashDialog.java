package com.talroto.sdk.msdk.module.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.talroto.sdk.msdk.utils.LayoutUtil;
import com.talroto.sdk.msdk.utils.SDKUtils;

/**
 * 闪屏：显示闪屏图片片刻后关闭并回调 afterSplash
 */
public class SDKSplashDialog extends Dialog {
    private static final long SPLASH_TIME = 2000;
    private SplahListener splashListener;

    public interface SplahListener {
        void afterSplash();
    }

    public SDKSplashDialog(Context context) {
        // The style is looked up by name at run time, so a style named sim_Mdialog must exist in
        // the app's resources.
        super(context, LayoutUtil.getIdByName("sim_Mdialog", "style", context));
    }

    public void setSplashListener(SplahListener listener) {
        splashListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before content is set, or the window feature request throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        ImageView image = new ImageView(getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Picks the portrait or landscape image from the current orientation.
        String name = SDKUtils.isScreenOrientationPortrait(getContext()) ? "sdk_splash_port" : "sdk_splash_land";
        image.setImageResource(LayoutUtil.getIdByName(name, "drawable", getContext()));
        setContentView(image);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Posted to the main looper, so dismiss and afterSplash run on the main thread after 2000
        // ms. The listener is read only when the delay ends, so it may be set after show().
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
                if (splashListener != null) {
                    splashListener.afterSplash();
                }
            }
        }, SPLASH_TIME);
    }
}
