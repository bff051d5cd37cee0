// Small replacement, built on OkHttp, for the okgo HTTP library: a callback whose body is the
// answer's text.
package com.ft.sdk.http.okgo.callback;

public abstract class StringCallback extends Callback<String> {
    @Override
    public String convertResponse(okhttp3.Response response) throws Exception {
        return response.body() == null ? "" : response.body().string();
    }
}
