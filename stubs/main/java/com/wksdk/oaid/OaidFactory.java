// Stand-in for the device-id (OAID) service: answers ids derived from the device's ANDROID_ID
// (name-based UUIDs), the same on every call for one device; the AAID also depends on the app.
package com.wksdk.oaid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class OaidFactory {
    private static final OaidFactory INSTANCE = new OaidFactory();

    private OaidFactory() {
    }

    public static OaidFactory getDefault() {
        return INSTANCE;
    }

    /** Answers on the main looper. */
    public void initOaid(Context context, final OaidListener listener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            androidId = "";
        }
        final String oaid = id("oaid:" + androidId);
        final String vaid = id("vaid:" + androidId);
        final String aaid = id("aaid:" + androidId + ":" + context.getPackageName());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.OnIdsAvalid(oaid, vaid, aaid);
            }
        });
    }

    private static String id(String name) {
        return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
