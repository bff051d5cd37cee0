// Small replacement, built on OkHttp, for the okserver download manager: one file download.
// It runs on OkHttp's threads, writes folder/fileName, and reports to its listeners on the main
// looper. A start after a pause goes on from the bytes already on disk (an HTTP Range request).
package com.ft.sdk.http.okserver.download;

import android.os.Handler;
import android.os.Looper;

import com.ft.sdk.http.okgo.OkGo;
import com.ft.sdk.http.okgo.model.Progress;
import com.ft.sdk.http.okgo.request.GetRequest;
import com.ft.sdk.http.okserver.OkDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.ResponseBody;

public class DownloadTask {
    private final String tag;
    private final GetRequest<?> request;
    private final String folder;
    private String fileName;
    private final Map<Object, DownloadListener> listeners = new LinkedHashMap<>();
    private final Progress progress = new Progress();
    private Call call;
    /** Bumped by pause/remove/restart so that the answers of an older run are dropped. */
    private int run;
    private boolean running;
    private boolean started;
    private boolean finished;

    public DownloadTask(String tag, GetRequest<?> request, String folder) {
        this.tag = tag;
        this.request = request;
        this.folder = folder;
        progress.tag = tag;
    }

    public synchronized DownloadTask fileName(String name) {
        fileName = name;
        return this;
    }

    /** Tasks are kept by OkDownload for the life of the process; nothing more is stored. */
    public DownloadTask save() {
        return this;
    }

    /** A listener with the tag of one already registered takes its place. */
    public synchronized DownloadTask register(DownloadListener listener) {
        listeners.put(listener.tag, listener);
        return this;
    }

    public synchronized void start() {
        if (running) {
            return;
        }
        final File file = getFile();
        if (finished && file.exists()) {
            post(Event.FINISH, progress.copy(), file);
            return;
        }
        final long offset = started && file.exists() ? file.length() : 0;
        if (offset == 0) {
            file.delete();
        }
        final int myRun = ++run;
        running = true;
        started = true;
        finished = false;
        post(Event.START, progress.copy(), null);
        okhttp3.Request req;
        try {
            req = request.generateRequest();
            File dir = file.getParentFile();
            if (dir != null && !dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot make folder " + dir);
            }
        } catch (Exception e) {
            fail(myRun, 0);
            return;
        }
        if (offset > 0) {
            req = req.newBuilder().header("Range", "bytes=" + offset + "-").build();
        }
        call = OkGo.getInstance().getOkHttpClient().newCall(req);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                fail(myRun, 0);
            }

            @Override
            public void onResponse(Call c, okhttp3.Response response) {
                try {
                    download(myRun, response, offset, file);
                } finally {
                    response.close();
                }
            }
        });
    }

    /** Stops the running transfer; the bytes written stay for the next start. */
    public synchronized void pause() {
        run++;
        running = false;
        if (call != null) {
            call.cancel();
        }
    }

    /** Stops, deletes the file and forgets the task. */
    public void remove() {
        synchronized (this) {
            pause();
            started = false;
            finished = false;
            getFile().delete();
            post(Event.REMOVE, progress.copy(), null);
        }
        OkDownload.getInstance().removeTask(tag);
    }

    /** Deletes what was downloaded and downloads again from the start. */
    public synchronized void restart() {
        pause();
        started = false;
        finished = false;
        getFile().delete();
        progress.totalSize = -1;
        progress.fraction = 0;
        progress.status = 0;
        start();
    }

    private void download(int myRun, okhttp3.Response response, long offset, File file) {
        int code = response.code();
        ResponseBody body = response.body();
        if (!response.isSuccessful() || body == null) {
            fail(myRun, code);
            return;
        }
        boolean append = code == HttpURLConnection.HTTP_PARTIAL && offset > 0;
        long done = append ? offset : 0;
        long length = body.contentLength();
        synchronized (this) {
            progress.status = code;
            progress.totalSize = length < 0 ? -1 : done + length;
        }
        long lastPost = 0;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file, append)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                done += n;
                long now = System.currentTimeMillis();
                if (now - lastPost >= 200) {
                    lastPost = now;
                    if (!report(myRun, done)) {
                        return;
                    }
                }
            }
        } catch (IOException e) {
            fail(myRun, 0);
            return;
        }
        synchronized (this) {
            if (myRun != run) {
                return;
            }
            running = false;
            finished = true;
            progress.totalSize = done;
            progress.fraction = 1f;
            post(Event.PROGRESS, progress.copy(), null);
            post(Event.FINISH, progress.copy(), file);
        }
    }

    /** Posts the progress; false when this run was stopped meanwhile. */
    private synchronized boolean report(int myRun, long done) {
        if (myRun != run) {
            return false;
        }
        progress.fraction = progress.totalSize > 0 ? Math.min(1f, (float) done / progress.totalSize) : 0f;
        post(Event.PROGRESS, progress.copy(), null);
        return true;
    }

    private synchronized void fail(int myRun, int status) {
        if (myRun != run) {
            return;
        }
        running = false;
        progress.status = status;
        post(Event.ERROR, progress.copy(), null);
    }

    private File getFile() {
        String name = fileName;
        if (name == null || name.isEmpty()) {
            String path = tag == null ? "" : tag.replaceAll("[?#].*$", "");
            name = path.substring(path.lastIndexOf('/') + 1);
            if (name.isEmpty()) {
                name = "download";
            }
        }
        return folder == null ? new File(name) : new File(folder, name);
    }

    private enum Event { START, PROGRESS, ERROR, FINISH, REMOVE }

    private synchronized void post(final Event event, final Progress p, final File file) {
        final List<DownloadListener> targets = new ArrayList<>(listeners.values());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener l : targets) {
                    switch (event) {
                        case START: l.onStart(p); break;
                        case PROGRESS: l.onProgress(p); break;
                        case ERROR: l.onError(p); break;
                        case FINISH: l.onFinish(file, p); break;
                        default: l.onRemove(p); break;
                    }
                }
            }
        });
    }
}
