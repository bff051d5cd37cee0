package com.talroto.sdk.http.api;

/**
 * 服务端返回数据：code、msg、data
 */
public class ResponseData {
    private int code;
    private String msg;
    private String data;

    /**
     * Fields are fixed at construction. Callers treat code 200 as success.
     */
    public ResponseData(int code, String msg, String data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "code:" + code + ", msg:" + msg + ", data:" + data;
    }
}
