package com.talroto.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.talroto.sdk.host.Host;
import com.talroto.sdk.host.SdkServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the app under Robolectric against the server stand-in on 127.0.0.1, with the SDK's
 * process-wide singletons put back to their start-up values before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected SdkServer server;
    protected Activity activity;

    @Before
    public void startServer() throws Exception {
        // Runs first so no singleton state from an earlier test reaches this one.
        Host.restoreStatics();
        // Every test starts with the channel stub's payment unpaid; tests that want success set it
        // themselves.
        com.xiaomi.gamecenter.sdk.MiCommplatform.setPayResult(com.xiaomi.gamecenter.sdk.MiCommplatform.PAY_UNPAID);
        // Mounted storage lets the code paths that write files run.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = new SdkServer();
        server.start();
        // Set after start() so both SDK base addresses point at the running server.
        com.talroto.sdk.msdk.Config.URL = server.baseUrl();
        com.talroto.sdk.msdk.Config.WK_URL = server.baseUrl();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Lets the app run until the main looper and the server have been quiet for a while. */
    protected void settle() {
        // Capped at 15 s of wall time. On timeout it returns quietly rather than failing.
        long end = System.currentTimeMillis() + 15000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            // Busy means queued main-looper work or a request the server is still handling.
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || server.busy() > 0;
            // Drain the looper every pass so answers posted back by server threads run.
            shadowOf(Looper.getMainLooper()).idle();
            long now = System.currentTimeMillis();
            if (busy) {
                quietSince = now;
            } else if (now - quietSince > 550) {
                return;
            }
            try {
                // Gives the server threads time to answer between passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Lets time pass on the app's clock (splash, count-downs), then settles. */
    protected void pass(int seconds) {
        // Advances the looper's clock, so delayed tasks due within those seconds run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        settle();
    }

    protected <T extends Activity> T launch(Class<T> cls) {
        // setup() takes the activity through create, start and resume. The field is kept for the
        // other helpers.
        ActivityController<T> controller = Robolectric.buildActivity(cls).setup();
        activity = controller.get();
        settle();
        return controller.get();
    }

    /** Agrees to the privacy dialog and grants the permission request, as the init asks. */
    protected void agreeAndGrant() {
        tap("confirm");
        grant(true);
    }

    protected void grant(boolean granted) {
        // Denying passes no names, so every requested permission is denied.
        answer(granted ? shadowOf(activity).getLastRequestedPermission().requestedPermissions : new String[0]);
    }

    /** Answers the pending permission request, granting only the named permissions. */
    protected void answer(String... granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = Arrays.asList(granted).contains(request.requestedPermissions[i])
                    ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // Granted on the application as well, so later permission checks match what the activity
        // was told.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(granted);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        settle();
    }

    protected void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The latest dialog that is still showing, or null. */
    protected Dialog shownDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Newest first. Dismissed dialogs stay in the list, hence the isShowing check.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    protected View topView() {
        Dialog dialog = shownDialog();
        return dialog != null ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    protected <T extends View> T view(String idName) {
        // Looked up by name in the app package, and only on the top window, so views behind a
        // dialog are not found.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = topView().findViewById(id);
        if (view == null) {
            throw new AssertionError("no view " + idName + " on the shown window");
        }
        @SuppressWarnings("unchecked") T t = (T) view;
        return t;
    }

    protected void tap(String idName) {
        View view = view(idName);
        // performClick would fire on a hidden view too, so refuse it here.
        if (!view.isShown()) {
            throw new AssertionError(idName + " is not shown");
        }
        view.performClick();
        settle();
    }

    protected void type(String idName, String text) {
        EditText edit = view(idName);
        edit.setText(text);
    }

    protected String text(String idName) {
        return ((TextView) view(idName)).getText().toString();
    }

    /** The demo's log text. */
    protected String demoLog() {
        return ((TextView) activity.findViewById(com.talroto.sdk.demo.R.id.demo_toast)).getText().toString();
    }

    protected static int count(String text, String part) {
        int n = 0;
        // Overlapping matches count: "aa" in "aaa" gives 2.
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
            n++;
        }
        return n;
    }

    /**
     * Depth-first; the first WebView found wins.
     */
    protected WebView webView(View root) {
        if (root instanceof WebView) {
            return (WebView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected Object jsInterface(String name) {
        return shadowOf(webView(topView())).getJavascriptInterface(name);
    }

    /** The verification code the server issued last for a phone. */
    protected String issuedCode(String phone) {
        String code = null;
        for (String line : server.takeLog()) {
            if (line.contains(phone)) {
                // A standalone six-digit number. The last matching log line wins; null if there is
                // none.
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\b(\\d{6})\\b").matcher(line);
                if (m.find()) {
                    code = m.group(1);
                }
            }
        }
        return code;
    }
}
