// Small replacement, built on OkHttp, for the okgo HTTP library: a GET whose parameters are
// appended to the url's query.
package com.ft.sdk.http.okgo.request;

import java.util.Map;

import okhttp3.HttpUrl;

public class GetRequest<T> extends Request<T, GetRequest<T>> {
    public GetRequest(String url) {
        super(url);
    }

    @Override
    public okhttp3.Request generateRequest() {
        HttpUrl.Builder b = parsedUrl().newBuilder();
        for (Map.Entry<String, String> e : params.getParams().entrySet()) {
            b.addQueryParameter(e.getKey(), e.getValue());
        }
        return new okhttp3.Request.Builder().url(b.build()).tag(tag).get().build();
    }
}
