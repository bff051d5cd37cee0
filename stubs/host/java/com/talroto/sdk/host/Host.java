// The host that runs the demo app under Robolectric on this machine, in place of a phone. It starts
// the SDK server stand-in, launches the app's activity and does for the app only what a phone
// would: it starts the activities the app asks for, loads the pages its web views open, answers
// permission requests as the user does, and delivers the user's actions read from standard input,
// one action a line. Start: java -cp <test classpath> com.talroto.sdk.host.Host [Activity] [--key=value ...]
package com.talroto.sdk.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talroto.sdk.msdk.Config;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Host {
    private static final String ARGS = "talroto.host.args";
    /** The app's classes whose static fields hold process state: the SDK's singletons and flags. */
    private static final String[] STATIC_CLASSES = {
            "com.talroto.sdk.msdk.TalroToGameSDK", "com.talroto.sdk.msdk.api.BaseGameApi",
            "com.talroto.sdk.msdk.api.Platform", "com.talroto.sdk.http.api.client.FTHttpClient",
            "com.talroto.sdk.msdk.module.init.MSDKInitManager", "com.talroto.sdk.gamesdk.api.SIMGame",
            "com.talroto.sdk.gamesdk.api.SIMGameManager", "com.talroto.sdk.gamesdk.module.login.LoginManager",
            "com.talroto.sdk.gamesdk.module.floatView.FloatViewManager",
            "com.talroto.sdk.gamesdk.module.floatView.BaseFloatView",
            "com.talroto.sdk.gamesdk.module.floatView.FloatDiaLog",
            "com.talroto.sdk.gamesdk.module.login.AutoLoginDialog",
            "com.talroto.sdk.gamesdk.module.exit.ExitManager", "com.talroto.sdk.gamesdk.module.pay.PayManager",
            "com.talroto.sdk.msdk.model.SDKConstant", "com.talroto.sdk.gamesdk.model.FTGameSDKConstant",
            "com.talroto.sdk.http.api.ApiUrl", "com.talroto.sdk.msdk.Config",
            "com.talroto.sdk.msdk.utils.ChannelUtils", "com.talroto.sdk.H5GameActivity"};
    private static Map<Field, Object> startValues;
    private static volatile boolean ended;

    public static void main(String[] args) {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        System.setProperty(ARGS, String.join("\u0001", args));
        System.setProperty("java.awt.headless", "true");
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            if (!ended) System.out.println("app process ended");
        }));
        Result result = new JUnitCore().run(Request.method(Host.class, "run"));
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        ended = true;
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** One window on the screen: its root view and what owns it (an Activity, a Dialog, or null). */
    private record Win(View root, Object owner, String kind) {
        String name() {
            return owner != null ? kind + " " + owner.getClass().getName().replaceAll(".*\\.", "") : kind;
        }
    }

    private final PrintStream out = System.out;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Map<WebView, String> pages = new WeakHashMap<>();
    private final Map<Object, Boolean> answered = new IdentityHashMap<>();
    private final List<String> logSinceShow = new ArrayList<>();
    private SdkServer server;
    private Application app;
    private int toastsSeen;
    private Toast lastShownToast;
    private ShadowActivity.PermissionsRequest askedRequest;
    /** The activity waiting for the result of a screen outside the app, and what it asked for. */
    private ActivityController<? extends Activity> outsideAsker;
    private ShadowActivity.IntentForResult outside;

    /**
     * Puts the app's statics back to the values a new process starts with: the first call takes
     * them, later calls restore them.
     */
    public static void restoreStatics() throws Exception {
        if (startValues == null) {
            startValues = new HashMap<>();
            for (String name : STATIC_CLASSES) {
                for (Field f : Class.forName(name).getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                        f.setAccessible(true);
                        startValues.put(f, f.get(null));
                    }
                }
            }
        }
        for (Map.Entry<Field, Object> e : startValues.entrySet()) {
            e.getKey().set(null, e.getValue());
        }
    }

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new SdkServer();
        String activity = null;
        String qualifiers = "w360dp-h640dp-xhdpi";
        String joined = System.getProperty(ARGS, "");
        for (String a : joined.isEmpty() ? new String[0] : joined.split("\u0001")) {
            if (!a.startsWith("--")) {
                activity = a;
                continue;
            }
            int i = a.indexOf('=');
            String k = i < 0 ? a.substring(2) : a.substring(2, i), v = i < 0 ? "1" : a.substring(i + 1);
            if (k.equals("qualifiers")) qualifiers = v;
            else if (k.equals("emulator")) ShadowBuild.setFingerprint("generic/sdk_gphone64_arm64/emu64a:15/AE3A.240806.005/12228598:userdebug/dev-keys");
            else if (!server.settings.set(k, v)) out.println("unknown option: " + a);
        }
        RuntimeEnvironment.setQualifiers(qualifiers);
        // a phone has its shared storage mounted
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server.start();
        newProcess();
        out.println("SDK server stand-in on " + server.baseUrl());
        try {
            launch(launchIntent(activity));
        } catch (Throwable t) {
            out.println("error: " + oneLine(t));
        }
        after();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            out.println("> " + line);
            if (line.equals("quit")) break;
            try {
                act(line);
            } catch (Throwable t) {
                out.println("error: " + oneLine(t));
            }
            after();
        }
        server.stop();
    }

    private void after() {
        try {
            settle();
        } catch (Throwable t) {
            out.println("app error: " + oneLine(t));
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        for (; toastsSeen < toasts.size(); toastsSeen++) out.println("toast: " + toastText(toasts.get(toastsSeen)));
        for (String l : server.takeLog()) {
            out.println("server: " + l);
            logSinceShow.add(l);
        }
        Activity a = current();
        ShadowActivity.PermissionsRequest req = a == null ? null : shadowOf(a).getLastRequestedPermission();
        if (req != null && req != askedRequest && !answered.containsKey(req)) {
            askedRequest = req;
            out.println("app asks for permissions: " + String.join(", ", req.requestedPermissions)
                    + " (grant / deny)");
        }
    }

    // ---------------------------------------------------------------- running the app

    /**
     * Runs the app until nothing has happened for 300 ms (at most 10 s). Delays that a user does
     * not notice pass too: up to 500 ms of the app's clock per action (a 100 ms post runs, a
     * splash or a count-down waits for the wait action).
     */
    private void settle() throws Exception {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long start = System.currentTimeMillis(), quiet = start, advanced = 0;
        int handled = server.handled();
        while (System.currentTimeMillis() - start < 10_000) {
            boolean work = !main.isIdle();
            main.idle();
            work |= followActivities();
            work |= watchPages();
            Thread.sleep(15);
            if (server.busy() > 0 || server.handled() != handled) {
                handled = server.handled();
                work = true;
            }
            long now = System.currentTimeMillis();
            if (work) quiet = now;
            if (now - quiet < 300) continue;
            long delay = main.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
            if (main.getNextScheduledTaskTime().isZero() || delay > 500 - advanced) return;
            delay = Math.max(delay, 0);
            main.idleFor(Duration.ofMillis(delay));
            advanced += delay;
            quiet = System.currentTimeMillis() - 250; // a request it starts shows within 50 ms
        }
    }

    /** The state a new process of the app starts with, pointed at the server stand-in. */
    private void newProcess() throws Exception {
        restoreStatics();
        Config.URL = server.baseUrl();
        Config.WK_URL = server.baseUrl();
    }

    /**
     * Closes the app as a phone does when the user leaves it and it is swiped away: the shown
     * activity stops, the process ends with its windows and statics, the saved data stays. Then the
     * launcher opens it in a new process.
     */
    private void restart() throws Exception {
        if (!stack.isEmpty() && outsideAsker == null) stack.get(stack.size() - 1).pause().stop();
        stack.clear();
        outsideAsker = null;
        for (View root : new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews())) {
            WindowManagerGlobal.getInstance().removeView(root, true);
        }
        out.println("app closed; it starts again");
        newProcess();
        app.onCreate();
        launch(launchIntent(null));
    }

    private Intent launchIntent(String name) throws Exception {
        PackageManager pm = app.getPackageManager();
        if (name == null) {
            Intent i = pm.getLaunchIntentForPackage(app.getPackageName());
            if (i != null) return i;
        }
        ActivityInfo[] acts = pm.getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo ai : acts) {
            if (name == null || ai.name.equals(name) || ai.name.endsWith("." + name)) {
                return new Intent().setClassName(app, ai.name);
            }
        }
        if (name.contains(".")) return new Intent().setClassName(app, name);
        throw new IllegalArgumentException("no activity named " + name);
    }

    private void launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> prev = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (prev != null) prev.pause();
        out.println("activity " + cls.getSimpleName() + " starts");
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
        stack.add(c);
        c.setup();
        if (prev != null) prev.stop();
    }

    /** Starts the activities the app asked for and ends the finished ones, as the system does. */
    private boolean followActivities() throws ClassNotFoundException {
        boolean changed = false;
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            ShadowActivity.IntentForResult asked = stack.isEmpty() ? null : shadowOf(current()).getNextStartedActivityForResult();
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) continue;
            changed = true;
            ResolveInfo ri = next.getComponent() != null ? null : app.getPackageManager().resolveActivity(next, 0);
            if (ri != null && app.getPackageName().equals(ri.activityInfo.packageName)) {
                next.setClassName(app, ri.activityInfo.name);
            }
            if (next.getComponent() != null && app.getPackageName().equals(next.getComponent().getPackageName())) {
                launch(next);
            } else {
                out.println("app opens outside itself: " + next.getAction() + " " + next.getDataString());
                if (asked != null && asked.intent == next && asked.requestCode >= 0 && outsideAsker == null) {
                    outsideAsker = stack.get(stack.size() - 1);
                    outside = asked;
                    outsideAsker.pause().stop();
                    out.println("the app waits for its result (back returns to the app)");
                }
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (!c.get().isFinishing()) continue;
            boolean top = i == stack.size() - 1;
            stack.remove(i);
            changed = true;
            out.println("activity " + c.get().getClass().getSimpleName() + " finished");
            if (top) c.pause();
            c.stop().destroy();
            if (top && !stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
            if (stack.isEmpty()) out.println("no activity left");
        }
        return changed;
    }

    /** Loads the pages that the app's shown web views open: page callbacks, and a fetch from the server. */
    private boolean watchPages() throws Exception {
        boolean changed = false;
        for (Win w : windows()) {
            for (View v : views(w.root, WebView.class)) {
                WebView wv = (WebView) v;
                ShadowWebView sw = shadowOf(wv);
                String url = sw.getLastLoadedUrl();
                if (!pages.containsKey(wv)) {
                    sw.performSuccessfulPageLoadClientCallbacks();
                    if (url != null) {
                        Method m = ShadowWebView.class.getDeclaredMethod("performSuccessfulPageLoad", String.class);
                        m.setAccessible(true);
                        m.invoke(sw, url);
                    }
                } else if (url == null || url.equals(pages.get(wv))) {
                    continue;
                }
                pages.put(wv, url);
                changed = true;
                if (url != null && url.startsWith(server.baseUrl())) fetch(url);
            }
        }
        return changed;
    }

    private static void fetch(String address) {
        StringBuilder url = new StringBuilder();   // as a browser sends it: spaces and non-ASCII escaped
        for (byte b : address.getBytes(StandardCharsets.UTF_8)) {
            url.append(b <= ' ' || b == '"' ? String.format("%%%02X", b & 0xff) : String.valueOf((char) b));
        }
        Thread t = new Thread(() -> {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url.toString()).openConnection();
                c.getInputStream().readAllBytes();
                c.disconnect();
            } catch (Exception ignored) {
                // the page simply stays empty
            }
        }, "page-load");
        t.setDaemon(true);
        t.start();
    }

    // ---------------------------------------------------------------- windows and views

    private Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * The shown windows, bottom first, stacked as on a phone: each activity's own window under the
     * dialogs shown over it (in the order they were added), activities in the order they started,
     * and a window attached to another (a popup, the float button) just above that window.
     */
    private List<Win> windows() {
        List<Win> added = new ArrayList<>();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.getVisibility() != View.VISIBLE || !root.isAttachedToWindow()) continue;
            Object owner = null;
            String kind = root.getClass().getName().contains("PopupDecorView") ? "popup" : "float window";
            for (ActivityController<? extends Activity> c : stack) {
                if (c.get().getWindow().peekDecorView() == root) {
                    owner = c.get();
                    kind = "activity";
                }
            }
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.getWindow() != null && d.getWindow().peekDecorView() == root) {
                    owner = d;
                    kind = "dialog";
                }
            }
            added.add(new Win(root, owner, kind));
        }
        List<Win> list = new ArrayList<>();
        for (ActivityController<? extends Activity> c : stack) {
            for (Win w : added) if (w.owner == c.get()) list.add(w);
            for (Win w : added) if (w.owner instanceof Dialog && activityOf(((Dialog) w.owner).getContext()) == c.get()) list.add(w);
        }
        for (Win w : added) if (!list.contains(w) && parentOf(w, added) == null) list.add(w);
        for (Win w : added) {
            Win parent = parentOf(w, added);
            if (parent == null) continue;
            int at = list.indexOf(parent) + 1;
            while (at > 0 && at < list.size() && parentOf(list.get(at), added) == parent) at++;
            list.add(at > 0 ? at : list.size(), w);
        }
        return list;
    }

    /** The window that this sub-window (a popup, the float button) is attached to, or null. */
    private static Win parentOf(Win w, List<Win> all) {
        if (!(w.root.getLayoutParams() instanceof WindowManager.LayoutParams)) return null;
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) w.root.getLayoutParams();
        if (lp.type < WindowManager.LayoutParams.FIRST_SUB_WINDOW || lp.type > WindowManager.LayoutParams.LAST_SUB_WINDOW) return null;
        for (Win p : all) if (p != w && lp.token != null && p.root.getWindowToken() == lp.token) return p;
        return null;
    }

    private static Activity activityOf(Context c) {
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return c instanceof Activity ? (Activity) c : null;
    }

    /** The window the user works in: the topmost one that is not a floating overlay. */
    private Win top() {
        List<Win> list = windows();
        for (int i = list.size() - 1; i >= 0; i--) {
            if (!list.get(i).kind.equals("float window")) return list.get(i);
        }
        throw new IllegalStateException("no window is shown");
    }

    private static List<View> views(View v, Class<?> type) {
        List<View> found = new ArrayList<>();
        if (type.isInstance(v)) found.add(v);
        if (v instanceof ViewGroup && !(v instanceof WebView)) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) found.addAll(views(g.getChildAt(i), type));
        }
        return found;
    }

    private String idName(View v) {
        if (v.getId() == View.NO_ID) return null;
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return null;
        }
    }

    /** The shown, enabled view with this id name in the topmost window. */
    private View byId(String name) {
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) throw new IllegalArgumentException("unknown id " + name);
        Win w = top();
        View hidden = null;
        for (View v : views(w.root, View.class)) {
            if (v.getId() != id) continue;
            if (v.isShown() && v.isEnabled()) return v;
            hidden = v;
        }
        throw new IllegalArgumentException(name + (hidden == null ? " is not in the " + w.name()
                : hidden.isShown() ? " is disabled" : " is not shown"));
    }

    // ---------------------------------------------------------------- actions

    private void act(String line) throws Exception {
        String[] p = line.split("\\s+");
        String rest = p.length > 1 ? line.substring(line.indexOf(p[1], p[0].length())) : "";
        switch (p[0]) {
            case "tap": {
                if (p.length < 2) throw new IllegalArgumentException("tap <idName>");
                if (p[1].equals("float")) {
                    for (Win w : windows()) {
                        if (w.kind.equals("float window")) {
                            w.root.performClick();
                            out.println("tapped the float button");
                            return;
                        }
                    }
                    throw new IllegalArgumentException("no float button is shown");
                }
                boolean handled = byId(p[1]).performClick();
                out.println("tapped " + p[1] + (handled ? "" : " (nothing listens to it)"));
                break;
            }
            case "item": {
                int n = Integer.parseInt(p[1]);
                List<View> lists = new ArrayList<>();
                for (View v : views(top().root, AdapterView.class)) if (v.isShown()) lists.add(v);
                if (lists.isEmpty()) throw new IllegalArgumentException("no list is shown");
                AdapterView<?> lv = (AdapterView<?>) lists.get(0);
                Adapter ad = lv.getAdapter();
                if (n < 0 || n >= ad.getCount()) throw new IllegalArgumentException("the list has " + ad.getCount() + " rows");
                View row = lv.getChildAt(n - lv.getFirstVisiblePosition());
                if (row == null) row = ad.getView(n, null, lv);
                lv.performItemClick(row, n, ad.getItemId(n));
                out.println("clicked item " + n + ": " + rowText(ad, n, lv));
                break;
            }
            case "type": {
                if (p.length < 2) throw new IllegalArgumentException("type <idName> <text>");
                View v = byId(p[1]);
                if (!(v instanceof EditText)) throw new IllegalArgumentException(p[1] + " is not a text field");
                String text = p.length > 2 ? rest.substring(rest.indexOf(p[2], p[1].length())) : "";
                v.requestFocus();
                ((EditText) v).setText(text);
                out.println("typed into " + p[1]);
                break;
            }
            case "back": {
                if (outsideAsker != null) {
                    ActivityController<? extends Activity> c = outsideAsker;
                    outsideAsker = null;
                    out.println("back pressed on the outside screen; it closes");
                    c.restart();
                    shadowOf(c.get()).callOnActivityResult(outside.requestCode, Activity.RESULT_CANCELED, null);
                    c.resume();
                    break;
                }
                Win w = top();
                for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                    KeyEvent e = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
                    if (w.owner instanceof Dialog) ((Dialog) w.owner).dispatchKeyEvent(e);
                    else if (w.owner instanceof Activity) ((Activity) w.owner).dispatchKeyEvent(e);
                    else w.root.dispatchKeyEvent(e);
                }
                out.println("back pressed on " + w.name());
                break;
            }
            case "grant":
            case "deny":
                answer(p[0].equals("grant"));
                break;
            case "js":
                js(p, line);
                break;
            case "wait": {
                double secs = Double.parseDouble(p[1]);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (secs * 1000)));
                out.println("waited " + p[1] + " s");
                break;
            }
            case "show":
                show();
                break;
            case "screenshot":
                screenshot(new File(p.length > 1 ? rest : "screen.png"));
                break;
            case "restart":
                restart();
                break;
            default:
                throw new IllegalArgumentException("unknown action " + p[0]
                        + " (tap, item, type, back, grant, deny, js, wait, show, screenshot, restart, quit)");
        }
    }

    private void answer(boolean grant) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
            if (req == null || answered.containsKey(req)) continue;
            answered.put(req, true);
            int[] results = new int[req.requestedPermissions.length];
            Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if (grant) shadowOf(app).grantPermissions(req.requestedPermissions);
            else shadowOf(app).denyPermissions(req.requestedPermissions);
            out.println((grant ? "granted: " : "denied: ") + String.join(", ", req.requestedPermissions));
            a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, results);
            return;
        }
        throw new IllegalStateException("no permission request is waiting");
    }

    /**
     * Calls a JavaScript-interface method as the page would. A phone calls it on a bridge thread
     * with a looper of its own; here it runs on the app's main thread, where what it shows stays usable.
     */
    private void js(String[] p, String line) throws Exception {
        if (p.length < 3) throw new IllegalArgumentException("js <interfaceName> <method> [args...]");
        Object target = null;
        List<Win> ws = windows();
        for (int i = ws.size() - 1; i >= 0 && target == null; i--) {
            for (View v : views(ws.get(i).root, WebView.class)) {
                if (target == null && v.isShown()) target = shadowOf((WebView) v).getJavascriptInterface(p[1]);
            }
        }
        if (target == null) throw new IllegalArgumentException("no shown web view has the interface " + p[1]);
        int at = line.indexOf(p[2], line.indexOf(p[1], 2) + p[1].length()) + p[2].length();
        String argText = line.substring(at).trim();
        Method method = null;
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(p[2]) && m.isAnnotationPresent(JavascriptInterface.class)) method = m;
        }
        if (method == null) throw new IllegalArgumentException(p[1] + " has no JavaScript method " + p[2]);
        Class<?>[] types = method.getParameterTypes();
        Object[] args = new Object[types.length];
        String[] parts = types.length == 1 ? new String[]{argText} : argText.isEmpty() ? new String[0] : argText.split("\\s+");
        if (parts.length != types.length) throw new IllegalArgumentException(p[2] + " takes " + types.length + " arguments");
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i];
            String s = parts[i];
            args[i] = t == int.class ? Integer.valueOf(s) : t == long.class ? Long.valueOf(s) : t == boolean.class
                    ? Boolean.valueOf(s) : t == float.class ? Float.valueOf(s) : t == double.class ? Double.valueOf(s) : s;
        }
        method.setAccessible(true);
        Object result;
        try {
            result = method.invoke(target, args);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw new RuntimeException("in " + p[1] + "." + p[2] + ": " + oneLine(e.getCause()));
        }
        out.println("js " + p[1] + "." + p[2] + (method.getReturnType() == void.class ? " done" : " returned " + result));
    }

    // ---------------------------------------------------------------- screen

    private void show() {
        Activity a = current();
        out.println("activity: " + (a == null ? "(none)" : a.getClass().getName()));
        if (outsideAsker != null) out.println("outside the app: " + outside.intent.getAction() + " (back returns to the app)");
        List<Win> ws = windows();
        for (Win w : ws) {
            if (!w.kind.equals("activity")) out.println(w.kind + ": " + (w.owner != null ? w.owner.getClass().getName()
                    : w.kind.equals("popup") ? "PopupWindow" : "float button (tap float)"));
        }
        Win top = top();
        out.println("--- " + top.name() + " ---");
        dump(top.root);
        List<Toast> toasts = shadowOf(app).getShownToasts();
        Toast t = toasts.isEmpty() ? null : toasts.get(toasts.size() - 1);
        if (t != null && t != lastShownToast) {
            out.println("last toast: " + toastText(t));
            lastShownToast = t;
        }
        if (askedRequest != null && !answered.containsKey(askedRequest)) {
            out.println("permission request waiting: "
                    + String.join(", ", askedRequest.requestedPermissions));
        }
        if (!logSinceShow.isEmpty()) {
            out.println("server log since the last show:");
            for (String l : logSinceShow) out.println("  " + l);
            logSinceShow.clear();
        }
    }

    private void dump(View v) {
        if (!v.isShown()) return;
        String id = idName(v);
        String tag = id == null ? "" : " " + id;
        if (v instanceof WebView) {
            out.println("  WebView" + tag + ": " + clip(shadowOf((WebView) v).getLastLoadedUrl()));
            return;
        }
        if (v instanceof AdapterView) {
            Adapter ad = ((AdapterView<?>) v).getAdapter();
            int n = ad == null ? 0 : ad.getCount();
            out.println("  List" + tag + ": " + n + " rows");
            for (int i = 0; i < n; i++) out.println("    item " + i + ": " + rowText(ad, i, (ViewGroup) v));
            return;
        }
        String cls = v.getClass().getSimpleName();
        if (v instanceof CompoundButton) {
            CompoundButton b = (CompoundButton) v;
            out.println("  " + cls + tag + " [" + (b.isChecked() ? "x" : " ") + "] " + clip(b.getText()));
        } else if (v instanceof EditText) {
            EditText e = (EditText) v;
            int variation = e.getInputType() & InputType.TYPE_MASK_VARIATION;
            boolean secret = (e.getInputType() & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT
                    && (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)
                    || (e.getInputType() & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER
                    && variation == InputType.TYPE_NUMBER_VARIATION_PASSWORD;
            String text = e.getText().toString();
            out.println("  EditText" + tag + ": " + (text.isEmpty() ? "(hint: " + clip(e.getHint()) + ")"
                    : secret ? "•".repeat(text.length()) : "\"" + clip(text) + "\""));
        } else if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            if (id != null || text.length() > 0) out.println("  " + cls + tag + ": \"" + clip(text) + "\"" + (v.isEnabled() ? "" : " (disabled)"));
        } else if (id != null && (v.isClickable() || v instanceof ImageView && v.hasOnClickListeners())) {
            out.println("  " + cls + tag + (v.hasOnClickListeners() ? " (tap)" : ""));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i));
        }
    }

    private static String rowText(Adapter ad, int n, ViewGroup parent) {
        StringBuilder sb = new StringBuilder();
        for (View t : views(ad.getView(n, null, parent), TextView.class)) {
            CharSequence s = ((TextView) t).getText();
            if (s.length() > 0) sb.append(sb.length() > 0 ? " | " : "").append(s);
        }
        return sb.toString();
    }

    private static String clip(CharSequence s) {
        String t = s == null ? "" : s.toString().replace("\n", " / ");
        return t.length() > 400 ? t.substring(0, 100) + " … " + t.substring(t.length() - 300) : t;
    }

    private static String toastText(Toast t) {
        try {
            Object shadow = Shadow.extract(t);
            Field f = shadow.getClass().getDeclaredField("text");
            f.setAccessible(true);
            Object s = f.get(shadow);
            if (s != null) return s.toString();
        } catch (Exception ignored) {
            // a toast with a view of its own: the text is in the view
        }
        View v = t.getView();
        StringBuilder sb = new StringBuilder();
        if (v != null) for (View tv : views(v, TextView.class)) sb.append(((TextView) tv).getText());
        return sb.toString();
    }

    /** Draws the shown windows, bottom first, into a picture of the screen and saves it as PNG. */
    private void screenshot(File file) throws Exception {
        int w = app.getResources().getDisplayMetrics().widthPixels, h = app.getResources().getDisplayMetrics().heightPixels;
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.BLACK);
        for (Win win : windows()) {
            View root = win.root;
            if (root.getWidth() == 0 || root.getHeight() == 0) {
                root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
                root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
            }
            Rect at = new Rect(0, 0, root.getWidth(), root.getHeight());
            if (root.getLayoutParams() instanceof WindowManager.LayoutParams) {
                WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
                if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    canvas.drawColor(Color.argb((int) (255 * lp.dimAmount), 0, 0, 0));
                }
                Gravity.apply(lp.gravity, root.getWidth(), root.getHeight(), new Rect(0, 0, w, h), lp.x, lp.y, at);
            }
            canvas.save();
            canvas.translate(at.left, at.top);
            root.draw(canvas);
            canvas.restore();
        }
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null) dir.mkdirs();
        try (OutputStream os = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        out.println("screenshot saved: " + file.getAbsolutePath());
    }

    private static String oneLine(Throwable t) {
        StackTraceElement[] st = t.getStackTrace();
        boolean mine = st.length > 0 && st[0].getClassName().startsWith(Host.class.getName());
        StringBuilder sb = new StringBuilder(mine ? String.valueOf(t.getMessage()) : t.toString());
        if (st.length > 0 && !mine) sb.append(" at ").append(st[0]);
        if (t.getCause() != null && t.getCause() != t) sb.append(" (cause: ").append(t.getCause()).append(')');
        return sb.toString().replace('\n', ' ');
    }
}
