// Small replacement, built on OkHttp, for the okgo HTTP library: what GET and POST requests
// share. execute() runs the call on OkHttp's threads and delivers the answer on the main looper.
package com.ft.sdk.http.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.ft.sdk.http.okgo.OkGo;
import com.ft.sdk.http.okgo.callback.Callback;
import com.ft.sdk.http.okgo.model.HttpParams;
import com.ft.sdk.http.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;

public abstract class Request<T, R extends Request<T, R>> {
    protected final String url;
    protected Object tag;
    protected final HttpParams params = new HttpParams();

    protected Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /** Adds the given parameters to those already set. */
    @SuppressWarnings("unchecked")
    public R params(HttpParams more) {
        if (more != null) {
            for (java.util.Map.Entry<String, String> e : more.getParams().entrySet()) {
                params.put(e.getKey(), e.getValue());
            }
        }
        return (R) this;
    }

    /** The OkHttp request this one stands for; throws IllegalArgumentException on a bad url. */
    public abstract okhttp3.Request generateRequest();

    protected HttpUrl parsedUrl() {
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        if (parsed == null) {
            throw new IllegalArgumentException("bad url: " + url);
        }
        return parsed;
    }

    public void execute(final Callback<T> callback) {
        final okhttp3.Request request;
        try {
            request = generateRequest();
        } catch (RuntimeException e) {
            deliver(callback, null, e);
            return;
        }
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, null, e);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    if (!response.isSuccessful()) {
                        deliver(callback, null, new IOException("HTTP " + response.code() + " "
                                + response.message() + " : " + request.url()));
                        return;
                    }
                    deliver(callback, callback.convertResponse(response), null);
                } catch (Exception e) {
                    deliver(callback, null, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private void deliver(final Callback<T> callback, T body, Throwable error) {
        final Response<T> result = new Response<>(body, error);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (result.getException() == null) {
                    callback.onSuccess(result);
                } else {
                    callback.onError(result);
                }
            }
        });
    }
}
