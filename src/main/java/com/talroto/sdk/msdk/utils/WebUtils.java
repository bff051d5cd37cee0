/*
 * Builds and opens web URLs. constructWebUrlParam adds the SDK's identifying query parameters only
 * for its own hosts, toSdkUrl passes that result to toUri, and toUri opens it with an ACTION_VIEW
 * intent.
 */
package com.talroto.sdk.msdk.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.talroto.sdk.msdk.model.init.SDKDataConfig;
import com.talroto.sdk.msdk.model.login.LoginDataConfig;

public class WebUtils {
    public static String constructWebUrlParam(Context context, String webUrl) {

        //判断url  如果是SDK自身的域名，重新拼接参数
        String host = Uri.parse(webUrl).getHost();
        // Prepending '.' lets both the bare domain and any subdomain match, while a host that
        // merely ends in the same letters without a dot boundary does not.
        if (host != null && (("." + host).endsWith(".sdkhost.example") || ("." + host).endsWith(".sdkhost-cn.example"))) {
            String param = "?appid=" + SDKDataConfig.getAppID(context)
                    + "&cchid=" + SDKDataConfig.getCCHID(context)
                    + "&dev=" + SDKDataConfig.getDeviceID(context)
                    + "&token=" + LoginDataConfig.getLoginToken(context)
                    + "&sversion=2.1.0"
                    + "&mdid=" + SDKDataConfig.getMDID(context);
            // If the URL already has a query, the leading '?' becomes '&', so "a?x=1" gains
            // "&appid=..." instead of a second '?'.
            if (webUrl.contains("?")) {
                param = param.replace("?", "&");
            }
            webUrl = webUrl + param;

        }
        LogUtil.i("sdk weburl：" + webUrl);
        return webUrl;
    }

    public static void toSdkUrl(Context context,String webUrl){
        if(webUrl==null)return ;
        toUri(context,constructWebUrlParam(context,webUrl));
    }

    public static void toUri(Context context,String webUrl){
        // startActivity throws ActivityNotFoundException when no app can handle the URI.
        Intent intent = new Intent();
        //该标记用于启动Activity
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //Intent.ACTION_VIEW 是Android默认的查看所给Uri资源的标准action。不同类型的Uri将会匹配到相应的目标Activity。如打网络链接的话，默认会打开系统浏览器或直接跳转到浏览器Activity（如果有多个浏览器可供选择的话，会提示用户选哪个）。
        intent.setAction(Intent.ACTION_VIEW);
        //设置 Data
        intent.setData(Uri.parse(webUrl));
        //启动
        context.startActivity(intent);
    }


}
