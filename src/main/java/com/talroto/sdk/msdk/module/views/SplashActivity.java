/*
 * Fills the window with a portrait or landscape splash drawable. It reads the game's main activity
 * class name from this activity's metadata and the app key from the application metadata, then
 * asks TalroToGameSDK to show the policy view. Agreement posts a message that opens the main
 * activity one second later and finishes the splash. The fail callback only finishes it.
 */
package com.talroto.sdk.msdk.module.views;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.LinearLayout;

import com.talroto.sdk.msdk.TalroToGameSDK;
import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.utils.LayoutUtil;
import com.talroto.sdk.msdk.utils.SDKUtils;

public class SplashActivity extends Activity {

    private String mMainActivity;

    private String mAppKey;

    /**
     * Created with the no-argument constructor while the activity is built, so it is bound to the
     * main thread's looper. Any message, whatever its what value, opens the game activity.
     */
    Handler splashHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            onTimeoutToOpenGameActivity();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);
        setContentView(layout);
        // The drawable name is chosen by the current orientation and resolved by name from the
        // host package.
        if(SDKUtils.isScreenOrientationPortrait(this)){
            layout.setBackgroundResource( LayoutUtil.getIdByName("sdk_splash_port", "drawable", getPackageName(), this));
        }else{
            layout.setBackgroundResource( LayoutUtil.getIdByName("sdk_splash_land", "drawable", getPackageName(), this));
        }
        //Get Main activity in meta data
        try {
            ActivityInfo activityInfo = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            if (null != activityInfo.metaData) {
                mMainActivity = activityInfo.metaData.getString("mainActivity");
            }
            ApplicationInfo applicationInfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            if(null != applicationInfo.metaData){
                mAppKey = applicationInfo.metaData.getString("WK_SDK_APPKEY");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("wk_dev", "SplashScreenActivity Fail to get activity");
            e.printStackTrace();
        }

        // Without a mainActivity entry there is nothing to launch, so startup fails at once. A
        // missing app key is passed on as null.
        if (null == mMainActivity) {
            throw new RuntimeException("Fail to get the main activity meta data");
        }
        TalroToGameSDK.getInstance().showPolicyView(SplashActivity.this, mAppKey, new SDKResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                Log.i("wk_dev", "同意协议！！");
                // 1*1000 ms keeps the splash up for one more second after agreement.
                splashHandler.sendEmptyMessageDelayed(0,1*1000);
            }

            @Override
            public void onFail(int code, String msg) {
                finish();
            }
        });
    }

    /**
     * Loads the class by the fully qualified name from the metadata. A wrong name becomes a
     * RuntimeException carrying the cause, and finish removes the splash from the back stack.
     */
    public void onTimeoutToOpenGameActivity() {
        Intent intent = new Intent();
        try {
            intent.setClass(getApplicationContext(), Class.forName(mMainActivity));
            startActivity(intent);
            finish();
        } catch (ClassNotFoundException e) {
            Log.d("wk_dev", e.toString());
            throw new RuntimeException("Fail to load the main activity " + mMainActivity, e);
        }
    }

}
