/*
 * Initializes the MiCommplatform game SDK when the application process starts, using an app id and
 * key read by name from the SDKConstant.MULTI_CONFIG_FILE properties file; the init listener only
 * logs success.
 */
package com.talroto.sdk.msdk;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.talroto.sdk.msdk.model.SDKConstant;
import com.talroto.sdk.msdk.utils.SDKUtils;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnInitProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;

import java.util.List;
import java.util.Properties;

/*
   指定Application,并设置InitProcessListener   调用SDK初始化接口
 */
public class TalroToApplication extends Application {


    @Override
    public void onCreate() {
        super.onCreate();
        //从配置文件读取APP_ID和APP_KEY的值
        String appId = getChannelConfig(this,"XM_APP_ID");
        String appKey = getChannelConfig(this, "XM_APP_KEY");
        MiAppInfo appInfo = new MiAppInfo();
        appInfo.setAppId(appId);
        appInfo.setAppKey(appKey);

        // Init is given the Application itself; the login methods and gameConfig passed to
        // finishInitProcess are ignored.
        MiCommplatform.Init(this, appInfo, new OnInitProcessListener() {

            @Override
            public void finishInitProcess(
                    List<String> loginMethod, int gameConfig) {
                Log.i("Demo", "Init success");
            }

            @Override
            public void onMiSplashEnd() {
            }

        });
    }
    //read a channel config value from the SDKmulti_info file
    public static String getChannelConfig(Context context, String cfkey){
        // The properties file is read again on each call, so onCreate reads it twice.
        Properties propertes = SDKUtils.readProperties(context, SDKConstant.MULTI_CONFIG_FILE);
        // Returns null when the key or the file is absent.
        return propertes == null ? null : propertes.getProperty(cfkey);
    }
}
