package com.talroto.sdk.http.api.listener;

import com.talroto.sdk.http.api.ResponseData;

/**
 * 额外接口请求回调
 */
public interface ExtCallback {
    /**
     * Receives the response of a successful extra request; failures instead get a numeric code and
     * a message.
     */
    void onSuccess(ResponseData data);

    void onFail(int code, String msg);
}
