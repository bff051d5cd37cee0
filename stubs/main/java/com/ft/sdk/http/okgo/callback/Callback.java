// Small replacement, built on OkHttp, for the okgo HTTP library: the base of request callbacks.
// convertResponse runs on OkHttp's thread; onSuccess and onError run on the main looper.
package com.ft.sdk.http.okgo.callback;

import com.ft.sdk.http.okgo.model.Response;

public abstract class Callback<T> {
    /** Turns a 2xx answer into the body handed to onSuccess. */
    public abstract T convertResponse(okhttp3.Response response) throws Exception;

    public abstract void onSuccess(Response<T> response);

    /** Transport failure, non-2xx status or failed conversion; getException() says which. */
    public void onError(Response<T> response) {
    }
}
