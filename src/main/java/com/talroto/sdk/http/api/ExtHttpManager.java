/*
 * Sends POST requests through the shared FTHttpClient after adding the common, signed parameters,
 * and passes the result or failure on to an ExtCallback.
 */
package com.talroto.sdk.http.api;

import android.content.Context;

import com.talroto.sdk.http.api.client.FTHttpClient;
import com.talroto.sdk.http.api.listener.ExtCallback;

import java.io.IOException;
import java.util.HashMap;

public class ExtHttpManager {
	private Context mContext;
	public ExtHttpManager(Context context) {
		this.mContext = context;
	}


    /**
     * 额外接口请求
     */
    public void extReauset(String url, HashMap<String, String> params, final ExtCallback callBack) {
        // The caller's map is filled in place with the common fields and the sign.
        reauset(url, addCommonParams(mContext, params), callBack);
    }

  	/**
	 * SDK 日志上报
	 */
	public void sdkErrorLog(String type, String msg, final ExtCallback callBack) {
		HashMap<String, String> params = new HashMap<>();
		params.put("action", type);
		params.put("err_msg", msg);
        reauset(ApiUrl.SDK_ERROR, addCommonParams(mContext, params), callBack);
	}


	private void reauset(String url, HashMap<String, String> params, final ExtCallback callBack) {

		// callBack must not be null; both outcomes are forwarded unchanged.
		FTHttpClient.getInstance(mContext).post(url, params, new FTHttpClient.OpenCallBack() {

			@Override
			public void onFail(int code, String msg) {
				callBack.onFail(code, msg);
			}

			@Override
			public void onSuccess(ResponseData responseData) {
				callBack.onSuccess(responseData);
			}
		});
	}


	//网络请求添加通用参数
	private HashMap<String, String> addCommonParams(Context context, HashMap<String, String> params) {
		HashMap<String, String> comParams = null;
		try {
			// If signing throws IOException, the trace is printed and null is returned in place of
			// the map.
			comParams = FTHttpUtils.addCommonParams(context, params);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return comParams;
	}

}
