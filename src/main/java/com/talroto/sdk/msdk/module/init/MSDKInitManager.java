/*
 * Shared instance from getInstance that drives SDK startup: it stores the app key and asks the
 * server for the policy config, runs the init request, fills in missing device identifiers, and
 * reads two properties files from assets. Each request builds a fresh HttpManager and passes the
 * server reply to MInitHandle, which reports to the caller's SDKResultListener. Transport failures
 * reach the listener as code 211 with the message. getGameConfig ends by calling checkSDKVersion,
 * which sets the static debug4cp. getMultiConfig also switches the global LogUtil.isShowLog flag.
 */
package com.talroto.sdk.msdk.module.init;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.talroto.sdk.http.api.HttpManager;
import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.http.api.client.FTHttpClient;
import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.model.SDKConstant;
import com.talroto.sdk.msdk.model.init.InitParams;
import com.talroto.sdk.msdk.model.init.SDKDataConfig;
import com.talroto.sdk.msdk.model.login.LoginDataConfig;
import com.talroto.sdk.msdk.utils.LogUtil;
import com.talroto.sdk.msdk.utils.SDKUtils;
import com.talroto.sdk.msdk.utils.ZipString;
import com.talroto.sdk.msdk.utils.app.DeviceUtils;

import java.util.Properties;

/**
 * SDK初始化管理器
 */
public class MSDKInitManager {
    private HttpManager httpManager;
    private GetGameConfig gameConfig = null;
    //SDKgame_info中的debug配置，缺省为"0"
    public static String debug4cp;
    public static boolean isLoad=true;
    private int devInitTime = 1;

    /**
     * Creates the instance on the first call. The second null check inside the synchronized block
     * stops two threads that both passed the first check from each creating one.
     */
    public static MSDKInitManager getInstance(){

        if (instance==null){
            synchronized (lock){
                if (instance==null)
                    instance = new MSDKInitManager();
            }
        }
        return instance;
    }
    private static MSDKInitManager instance;
    public static byte[] lock = new byte[0];

    /**
     * An empty app key only shows a toast and returns, so the listener gets no callback in that
     * case. Otherwise the key is converted with ZipString.json2ZipString and stored before the
     * request is sent.
     */
    public void requestPolicyConfig(final Context context, String appkey, final SDKResultListener listener){
        httpManager = new HttpManager(context);
        if (TextUtils.isEmpty(appkey)){
            Toast.makeText(context,"appkey为空",Toast.LENGTH_LONG).show();
            return;
        }
        SDKDataConfig.putAppKey(context, ZipString.json2ZipString(appkey));
        httpManager.requestPolicyConfig(new FTHttpClient.OpenCallBack() {
            @Override
            public void onSuccess(ResponseData data) {
                MInitHandle.handlePolicyRsp(context,data,listener);
            }

            @Override
            public void onFail(int code, String msg) {
                // The transport error code is dropped, and every failure is reported as 211 with
                // the message.
                listener.onFail(211,msg);
            }
        });
    }
    /**
     * 进行初始化请求方法
     * @param context 上下文
     * @param listener 返回初始化结果监听
     */
    public void init(final Context context, final SDKResultListener listener){
        // The stored login token is set to "" before the init request, so no earlier token remains
        // stored while init runs.
        httpManager = new HttpManager(context);
        LoginDataConfig.setLoginToken(context,"");

        httpManager.initReauest(new FTHttpClient.OpenCallBack() {
            @Override
            public void onSuccess(ResponseData data) {
                MInitHandle.handleInitRsp(context,data,listener);
            }

            @Override
            public void onFail(int code, String msg) {

                listener.onFail(211,msg);

            }
        });
    }

    /**
     * 获取游戏配置信息
     *@param   context 上下文
     */
    public void getGameConfig(Context context){
        String mac = SDKDataConfig.getDeviceMac(context);
        String imei = SDKDataConfig.getDeviceIMEI(context);
        String ua = SDKDataConfig.getUA(context);
        // Each identifier is read from the device only when its stored value is empty, so later
        // calls reuse the stored values.
        if (TextUtils.isEmpty(mac)){
            SDKDataConfig.putDeviceMac(context,new DeviceUtils(context).getMac());
        }
        if (TextUtils.isEmpty(imei)){
            SDKDataConfig.putDeviceIMEI(context,new DeviceUtils(context).getImei());
        }
        if (TextUtils.isEmpty(ua)){
            // A WebView is built only to read its default user-agent string, which is then stored.
            SDKDataConfig.setUA(context,new WebView(context).getSettings().getUserAgentString());
        }
        LogUtil.noDebug("mac="+SDKDataConfig.getDeviceMac(context)+", imei="+ SDKDataConfig.getDeviceIMEI(context));
        checkSDKVersion(context);
    }

    /**
     * 读取SDKmulti_info配置信息
     *@param   context 上下文
     */
    public InitParams getMultiConfig(Context context){
        // If inflactBean returns null, a default InitParams is used with IsSplashShow 0 and
        // UsePlatformExit 1.
        InitParams gameConfigBean = InitParams.inflactBean(context,SDKUtils.readProperties(context,SDKConstant.MULTI_CONFIG_FILE));
        if (gameConfigBean==null){
            gameConfigBean = new InitParams();
            gameConfigBean.setIsSplashShow(0);
            gameConfigBean.setUsePlatformExit(1);
        }
        // A debug value of 1 turns global logging on. Any other value turns it off and overwrites
        // the earlier setting.
        if (gameConfigBean.getDebug()==1){
            LogUtil.isShowLog=true;
        }else{
            LogUtil.isShowLog=false;
        }
        return gameConfigBean;
    }

    /**
     * 检测sdk的版本号
     *@param   context 上下文
     */
    public void checkSDKVersion(Context context){
        // This is the version the properties file is expected to declare.
        String gameSDKVersion = "2.1.0";
        //检测assets中是否缺少配置文件
        Properties properties = SDKUtils.readProperties(context, SDKConstant.FT_VERSION_CONFIG);
        // When the file is missing, a toast is the only effect, and debug4cp keeps its earlier
        // value, which is null if it was never set.
        if (properties==null ){
            Toast.makeText(context,"assets缺少SDKgame_info文件",Toast.LENGTH_LONG).show();
        } else {
            String sdkVersion = properties.getProperty("sdkVersion");
            if (sdkVersion==null){
                // A missing key falls back to "1.0.1", which differs from "2.1.0", so a file
                // without sdkVersion still triggers the mismatch toast below.
                sdkVersion = "1.0.1";
            }
            String debug = properties.getProperty("debug");
            if (debug==null){
                debug = "0";
            }
            // debug4cp receives the file's debug value, or "0" when the key is absent.
            debug4cp = debug;
            if (!TextUtils.isEmpty(gameSDKVersion)&&(sdkVersion!=null)&&!gameSDKVersion.equals(sdkVersion)){
                Toast.makeText(context,"sdkVersion不正确，请检查SDKgame_info文件",Toast.LENGTH_LONG).show();
            }
        }
    }
}
