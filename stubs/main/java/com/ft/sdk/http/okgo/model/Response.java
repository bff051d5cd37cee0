// Small replacement, built on OkHttp, for the okgo HTTP library: the result handed to a
// callback, the converted body on success or the exception on error.
package com.ft.sdk.http.okgo.model;

public class Response<T> {
    private final T body;
    private final Throwable exception;

    public Response(T body, Throwable exception) {
        this.body = body;
        this.exception = exception;
    }

    public T body() {
        return body;
    }

    /** Null on success. */
    public Throwable getException() {
        return exception;
    }
}
