// Stand-in for the channel's game-center SDK (sign-in, billing, exit, role reports). Nothing is
// sent anywhere: every call answers its listener on the main looper, as the service would.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class MiCommplatform {
    /** Login failed (Init never ran). */
    public static final int LOGIN_FAILED = -102;
    /** The purchase was not paid. */
    public static final int PAY_UNPAID = -18003;
    /** The player chose to leave the game. */
    public static final int EXIT_CONFIRMED = 10001;

    private static final MiCommplatform INSTANCE = new MiCommplatform();
    private static final List<RoleData> submittedRoles = Collections.synchronizedList(new ArrayList<RoleData>());
    private static volatile int payResult = PAY_UNPAID;

    private volatile MiAppInfo appInfo;
    private String uid;

    private MiCommplatform() {
    }

    public static MiCommplatform getInstance() {
        return INSTANCE;
    }

    /** Keeps the app info and reports the init as done. */
    public static void Init(Context context, MiAppInfo info, final OnInitProcessListener listener) {
        INSTANCE.appInfo = info;
        post(new Runnable() {
            @Override
            public void run() {
                listener.finishInitProcess(new ArrayList<String>(), 0);
                listener.onMiSplashEnd();
            }
        });
    }

    /** The player accepted the privacy terms; the stand-in has nothing to unlock. */
    public void onUserAgreed(Activity activity) {
    }

    /** Success (0) with this process's uid and a new session id; LOGIN_FAILED before Init. */
    public void miLogin(Activity activity, final OnLoginProcessListener listener) {
        final MiAccountInfo account;
        synchronized (this) {
            if (appInfo == null) {
                account = null;
            } else {
                if (uid == null) {
                    uid = String.valueOf(1000000000L + new Random().nextInt(900000000));
                }
                account = new MiAccountInfo(uid, UUID.randomUUID().toString().replace("-", ""));
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.finishLoginProcess(account == null ? LOGIN_FAILED : 0, account);
            }
        });
    }

    /** Answers PAY_UNPAID, or the code a test set with setPayResult. */
    public void miUniPay(Activity activity, MiBuyInfo info, final OnPayProcessListener listener) {
        final int code = payResult;
        post(new Runnable() {
            @Override
            public void run() {
                listener.finishPayProcess(code);
            }
        });
    }

    /** Answers EXIT_CONFIRMED, as when the player confirms leaving. */
    public void miAppExit(Activity activity, final OnExitListner listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onExit(EXIT_CONFIRMED);
            }
        });
    }

    /** Records the role; getSubmittedRoles() lists what was given. */
    public void submitRoleData(Activity activity, RoleData data) {
        submittedRoles.add(data);
    }

    /** The roles given to submitRoleData, oldest first (a live list; tests may clear it). */
    public static List<RoleData> getSubmittedRoles() {
        return submittedRoles;
    }

    /**
     * Only tests call this: the code later miUniPay calls answer (0 = paid) until it is set again;
     * set PAY_UNPAID to go back to the default.
     */
    public static void setPayResult(int code) {
        payResult = code;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
