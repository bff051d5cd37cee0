// Small replacement, built on OkHttp, for the okgo HTTP library: a POST sending its parameters
// as a form body (application/x-www-form-urlencoded).
package com.ft.sdk.http.okgo.request;

import java.util.Map;

import okhttp3.FormBody;

public class PostRequest<T> extends Request<T, PostRequest<T>> {
    public PostRequest(String url) {
        super(url);
    }

    @Override
    public okhttp3.Request generateRequest() {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : params.getParams().entrySet()) {
            form.add(e.getKey(), e.getValue());
        }
        return new okhttp3.Request.Builder().url(parsedUrl()).tag(tag).post(form.build()).build();
    }
}
