package com.talroto.sdk.msdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * 网络图片异步加载：后台下载，缓存后在主线程回调
 */
public class AsyncImageLoader {
    /**
     * A static cache shared by all loaders. Soft references let the VM drop bitmaps under memory
     * pressure, so a cached URL can turn into a fresh download.
     */
    private static final HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public AsyncImageLoader(Context context) {
    }

    /**
     * @return 已缓存的图片；未缓存时返回 null，加载完成后回调 imageCallback
     */
    public Bitmap loadDrawable(final String imageUrl, final ImageView imageView, final ImageCallback imageCallback) {
        // An empty URL returns null and never calls back.
        if (TextUtils.isEmpty(imageUrl)) {
            return null;
        }
        // Locked because download threads write to the same map.
        synchronized (imageCache) {
            SoftReference<Bitmap> cached = imageCache.get(imageUrl);
            if (cached != null && cached.get() != null) {
                return cached.get();
            }
        }
        // Each miss starts its own thread, so two calls for the same URL before it is cached
        // download it twice.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadImageFromUrl(imageUrl);
                // Failed loads are not cached, and the callback is never invoked for them.
                if (bitmap == null) {
                    return;
                }
                synchronized (imageCache) {
                    imageCache.put(imageUrl, new SoftReference<>(bitmap));
                }
                // Posted to the main thread so the callback can update views; imageCallback must
                // not be null.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        imageCallback.imageLoaded(bitmap, imageView, imageUrl);
                    }
                });
            }
        }).start();
        return null;
    }

    private static Bitmap loadImageFromUrl(String imageUrl) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(imageUrl).openConnection();
            // 10-second connect and read timeouts, so a stalled load fails instead of blocking the
            // thread.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            // decodeStream returns null for data it cannot decode, and the caller treats that as a
            // failure.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            LogUtil.e("图片加载失败：" + imageUrl);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public interface ImageCallback {
        void imageLoaded(Bitmap imageBitmap, ImageView imageView, String imageUrl);
    }
}
