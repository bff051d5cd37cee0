package com.talroto.sdk.msdk.model.download;

/**
 * 通用结果回调
 */
public interface ICallBack<T> {
    /**
     * Success delivers a typed result; failure carries only a message and no code.
     */
    void onSuccess(T data);

    void onFailure(String msg);
}
