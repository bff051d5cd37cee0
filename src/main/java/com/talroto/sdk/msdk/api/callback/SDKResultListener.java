package com.talroto.sdk.msdk.api.callback;

import android.os.Bundle;

/**
 * SDK接口结果回调
 */
public interface SDKResultListener {
    /**
     * Results arrive in a Bundle; failures get a code and a message instead.
     */
    void onSuccess(Bundle bundle);

    void onFail(int code, String msg);
}
