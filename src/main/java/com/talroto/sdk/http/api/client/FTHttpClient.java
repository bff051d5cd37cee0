/*
 * Sends form-parameter GET and POST requests through OkGo, which the constructor sets up with an
 * OkHttpClient whose connect, read and write timeouts are 10 seconds. Both methods copy the map
 * into HttpParams, log the request and run asynchronously. A success hands the body, parsed by
 * FTHttpUtils.responseData, to OpenCallBack.onSuccess, and any error reaches onFail as code 211.
 * Only get can show the shared ProgressDialog, and it closes it on either outcome.
 */
package com.talroto.sdk.http.api.client;

import android.app.Activity;
import android.content.Context;

import com.ft.sdk.http.okgo.OkGo;
import com.ft.sdk.http.okgo.callback.StringCallback;
import com.ft.sdk.http.okgo.model.HttpParams;
import com.ft.sdk.http.okgo.model.Response;
import okhttp3.OkHttpClient;
import com.talroto.sdk.http.api.FTHttpUtils;
import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.msdk.utils.LogUtil;
import com.talroto.sdk.msdk.utils.ProgressDialog;
import com.talroto.sdk.msdk.utils.SDKUtils;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide singleton; the first caller's context sets up OkGo, the latest caller's context is
 * kept for dialogs.
 */
public class FTHttpClient {
    private static FTHttpClient mHttpClient;
    private ProgressDialog dialog;
    private Context mContext;

    //私有化初始化，保证实例的唯一性
    private static FTHttpClient init(Context context){
        // The null test is repeated under the lock because getInstance checks without it; two
        // threads that both saw null still get one client, built with the first one's context.
        synchronized (FTHttpClient.class){
            if (mHttpClient==null){
                mHttpClient = new FTHttpClient(context);
            }
        }
        return mHttpClient;
    }
    public static FTHttpClient getInstance(Context context) {
        // Once the client exists, this read skips the lock, so init only runs while no instance
        // has been set.
        FTHttpClient client = mHttpClient==null?init(context):mHttpClient;
        // A later caller's screen replaces the kept one, unless a loading dialog is still shown on
        // it, so the dialog opens on the screen that asks and an earlier, closed screen is let go;
        // get makes the dialog again for the new screen.
        if (client.mContext!=context&&(client.dialog==null||!client.dialog.isShowing())){
            client.mContext=context;
            client.dialog=null;
        }
        return client;
    }


    /**
     * The context must be an Activity, since it is cast to reach its Application for OkGo; this
     * first screen also becomes mContext and gets the first dialog.
     */
    private FTHttpClient(Context context) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //超时时间设置
        builder.readTimeout(10000, TimeUnit.MILLISECONDS);      //全局的读取超时时间
        builder.writeTimeout(10000, TimeUnit.MILLISECONDS);     //全局的写入超时时间
        builder.connectTimeout(10000, TimeUnit.MILLISECONDS);   //全局的连接超时时间

        //通过OkGo初始化OKHTTPClient
        OkGo.getInstance().init(((Activity)context).getApplication()).setOkHttpClient(builder.build());
        //上下文
        mContext=context;
        dialog=new ProgressDialog(context);
    }

    public void post(final String url, Map<String,String> maps, final OpenCallBack callback){
        printLog("调用post方法");
        HttpParams params = new HttpParams();
        // A null or empty map leaves params empty, so the request carries no form fields.
        if (maps!=null&&!maps.isEmpty()){
            for (Map.Entry<String,String> entry :maps.entrySet()){
                params.put(entry.getKey(),entry.getValue());
            }
        }
        LogUtil.w("request: > "+url+"?\n    " + FTHttpUtils.getRequestParamsToString(maps));
        // Tagging with this client ties every request to the one shared instance, so a tag-based
        // cancel in OkGo would stop all of them at once.
        OkGo.<String>post(url)//
                .tag(this)//
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        // The decoded string is only logged; responseData gets the raw body.
                        LogUtil.d("response: > "+url+"\n   " + SDKUtils.encoding2Str(response.body()));
                        callback.onSuccess(FTHttpUtils.responseData(response.body()));
                    }
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        LogUtil.d("response: > "+response.getException().toString());
                        // The HTTP status and exception are not passed on: every failure reaches
                        // the caller as 211 with the same message.
                        callback.onFail(211, "服务器请求失败");
                    }
                });
    }

    public void get(final String url, Map<String,String> maps, final OpenCallBack callback, boolean showLoading){
        printLog("调用get方法");
        // getInstance drops the dialog when another screen calls, so it is made here for that screen.
        if (dialog==null){
            dialog=new ProgressDialog(mContext);
        }
        // The dialog is shown only when asked for, but it is closed after every get that finds it
        // showing.
        if (showLoading&&dialog!=null&&mContext!=null){
            dialog.show();
        }
        HttpParams params = new HttpParams();
        if (maps!=null&&!maps.isEmpty()){
            for (Map.Entry<String,String> entry :maps.entrySet()){
                params.put(entry.getKey(),entry.getValue());
            }
        }
        LogUtil.w("request: > "+url+"?\n    " + FTHttpUtils.getRequestParamsToString(maps));
        OkGo.<String>get(url)//
                .tag(this)//
                .params(params)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtil.d("response: > "+url+"\n   " + SDKUtils.encoding2Str(response.body()));
                        callback.onSuccess(FTHttpUtils.responseData(response.body()));
                        // The caller's onSuccess runs first, so the dialog is still up while the
                        // result is handled.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        LogUtil.d("response: > "+response.getException().toString());
                        callback.onFail(211, "服务器请求失败");
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
    }

    public void printLog(String log){
        System.out.println("DHttp--->"+log);
    }

    public interface OpenCallBack {
        void onSuccess(ResponseData data);

        void onFail(int code, String error);
    }
}
