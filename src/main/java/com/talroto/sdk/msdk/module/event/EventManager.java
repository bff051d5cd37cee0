/*
 * Reports SDK events to the server through one shared instance. eventReport builds an HttpManager
 * from the given context and sends the event id. It only logs the outcome, so callers get no
 * result back.
 */
package com.talroto.sdk.msdk.module.event;

import android.content.Context;

import com.talroto.sdk.http.api.HttpManager;
import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.http.api.client.FTHttpClient;
import com.talroto.sdk.msdk.utils.LogUtil;

/**
 * 功能：MSDK事件管理类
 */
public class EventManager {

    /**
     * The holder class is initialized on the first getInstance call, so the single instance is
     * created once, under the JVM's class-initialization lock.
     */
    public static class SingletonHolder {
        private static EventManager instance = new EventManager();
    }

    public static EventManager getInstance() {
        return EventManager.SingletonHolder.instance;
    }

    public static byte[] lock = new byte[0];
    private HttpManager httpManager;

    public void eventReport(Context context, String event_id) {

        httpManager = new HttpManager(context);
        httpManager.sdkEventRequest(event_id, new FTHttpClient.OpenCallBack() {
            @Override
            public void onFail(int statusCode, String error_msg) {
                LogUtil.e("日志上报失败：code:" + statusCode +
                        ";msg:" + error_msg);
            }

            @Override
            public void onSuccess(ResponseData responseData) {
                // Only a 200 code is logged as success; any other code in a delivered response
                // produces no log.
                if (responseData.getCode() == 200) {
                    LogUtil.i("日志上报成功");
                    return;
                }
            }
        });
    }
}
