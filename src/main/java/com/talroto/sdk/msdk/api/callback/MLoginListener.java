package com.talroto.sdk.msdk.api.callback;

/**
 * 登录数据回调：服务端返回的数据及解密后的用户信息
 */
public interface MLoginListener {
    /**
     * Both strings arrive together in a single call.
     */
    void data(String data, String uinfo);
}
