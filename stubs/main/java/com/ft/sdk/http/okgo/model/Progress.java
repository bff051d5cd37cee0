// Small replacement, built on OkHttp, for the okgo HTTP library: the state of a download as
// okserver reports it to its listeners.
package com.ft.sdk.http.okgo.model;

public class Progress {
    /** The download task's tag. */
    public String tag;
    /** Length of the whole file in bytes, -1 while the server has not told it. */
    public long totalSize = -1;
    /** Share done, 0 to 1. */
    public float fraction;
    /** HTTP status of the last answer (e.g. 200, 206, or 403/404/416 on error); 0 when none came. */
    public int status;

    public Progress copy() {
        Progress p = new Progress();
        p.tag = tag;
        p.totalSize = totalSize;
        p.fraction = fraction;
        p.status = status;
        return p;
    }
}
