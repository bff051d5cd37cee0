package com.talroto.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.StrictMode;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talroto.sdk.demo.MainActivity;
import com.talroto.sdk.demo.R;
import com.talroto.sdk.gamesdk.module.exit.ExitDialog;
import com.talroto.sdk.gamesdk.module.init.SIMInitHandle;
import com.talroto.sdk.gamesdk.module.login.TipsDialog;
import com.talroto.sdk.gamesdk.module.pay.PayWebDialog;
import com.talroto.sdk.http.api.ApiUrl;
import com.talroto.sdk.http.api.ExtHttpManager;
import com.talroto.sdk.http.api.FTHttpUtils;
import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.http.api.client.FTHttpClient;
import com.talroto.sdk.http.api.listener.ExtCallback;
import com.talroto.sdk.msdk.TalroToGameSDK;
import com.talroto.sdk.msdk.api.BaseGameApi;
import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.model.pay.MPayInfo;
import com.talroto.sdk.msdk.module.init.MInitHandle;
import com.talroto.sdk.msdk.module.views.SDKCommonWebViewDialog;
import com.talroto.sdk.msdk.module.views.SDKConfirmDialog;
import com.talroto.sdk.msdk.module.views.SDKNoticeDialog;
import com.talroto.sdk.msdk.module.views.SDKUpdateDialog;
import com.talroto.sdk.msdk.module.views.SplashActivity;
import com.talroto.sdk.msdk.utils.ProgressDialog;
import com.talroto.sdk.msdk.utils.SDKUtils;
import com.talroto.sdk.msdk.utils.WebUtils;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DemoJobsTest extends AppTestBase {

    @Test
    public void splashLauncherOpensTheGameAfterConsent() {
        launch(SplashActivity.class);
        assertNotNull("privacy dialog", shownDialog());
        tap("confirm");
        // Nothing starts before the splash delay has passed on the app's clock.
        assertNull(shadowOf(activity).getNextStartedActivity());
        pass(1);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("MainActivity started", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void initFromTheDemo() {
        launch(MainActivity.class);
        agreeAndGrant();
        // Init finishes only after the clock moves on, so this must still be absent.
        assertFalse(demoLog().contains("初始化成功"));
        pass(3);
        assertTrue(demoLog(), demoLog().contains("初始化成功"));
        assertEquals(1, server.received("/sdk/policy").size());
        assertEquals(1, server.received("/sdk/init").size());
        assertEquals("1000008", server.received("/sdk/init").get(0).get("appid"));
        assertEquals(1, server.received("/log/dev_init").size());
        // ml_init is only used when the server answers cdata "1", as the own-accounts test sets.
        assertTrue(server.received("/sdk/ml_init").isEmpty());
    }

    @Test
    public void initServerErrorIsReported() {
        // The server answers /sdk/init with a failure. The dev_init log then must not be sent.
        server.settings.fail.add("/sdk/init");
        launch(MainActivity.class);
        agreeAndGrant();
        pass(3);
        assertTrue(demoLog(), demoLog().contains("初始化失败"));
        assertFalse(demoLog().contains("初始化成功"));
        assertTrue(server.received("/log/dev_init").isEmpty());
    }

    @Test
    public void initWithOwnAccountsGoesThroughMlInit() {
        server.settings.cdata = "1";
        initDemo();
        assertEquals(1, server.received("/sdk/ml_init").size());
        assertTrue(demoLog(), demoLog().contains("初始化成功"));
    }

    @Test
    public void emulatorStopsInitBehindTips() {
        // An emulator fingerprint. Init stops at a tips dialog that cannot be cancelled, before
        // the policy request.
        ShadowBuild.setFingerprint("generic/sdk_gphone64_x86_64/emu64x:14/UE1A.230829.036/10733125:userdebug/dev-keys");
        launch(MainActivity.class);
        pass(3);
        assertTrue(shownDialog() instanceof TipsDialog);
        assertFalse(shadowOf(shownDialog()).isCancelable());
        assertTrue(server.received("/sdk/policy").isEmpty());
        assertFalse(demoLog().contains("初始化成功"));
    }

    @Test
    public void updateOfferDownloadsAndOffersInstall() throws Exception {
        server.settings.update = "1";
        grantStorage();
        initDemo();
        SDKUpdateDialog update = dialog(SDKUpdateDialog.class);
        assertNotNull("update dialog", update);
        tap("stop_start_btn");
        pass(1);
        assertFalse(update.isShowing());
        SDKConfirmDialog install = dialog(SDKConfirmDialog.class);
        assertNotNull("install offer", install);
        assertEquals("安装", text("confirm"));
        StrictMode.enableDeathOnFileUriExposure(); // as the system does for apps targeting 24 and up
        try {
            tap("confirm");
        } finally {
            StrictMode.disableDeathOnFileUriExposure();
        }
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals("content", installer.getData().getScheme());
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The content Uri's path is read as the downloaded file's path; both must give the same
        // bytes.
        try (InputStream in = activity.getContentResolver().openInputStream(installer.getData())) {
            assertArrayEquals(Files.readAllBytes(Paths.get(installer.getData().getPath())), in.readAllBytes());
        }
    }

    @Test
    public void forcedUpdateCannotBeDismissedWithBack() {
        // "2" is the forced update, which back must not close.
        server.settings.update = "2";
        initDemo();
        SDKUpdateDialog update = dialog(SDKUpdateDialog.class);
        assertNotNull("update dialog", update);
        update.onBackPressed();
        settle();
        assertTrue(update.isShowing());
    }

    @Test
    public void noticesShowAndReportPageEvents() throws Exception {
        server.settings.notice = "1";
        server.settings.loginNotice = "1";
        initDemo();
        SDKNoticeDialog notice = dialog(SDKNoticeDialog.class);
        assertNotNull("init notice", notice);
        assertTrue(loadedUrl(notice).startsWith(server.baseUrl() + "/page/notice"));
        // Calls the page-facing method by reflection, as the page's script would.
        js(jsInterface("talrotoSDK"), "gameEvent", "notice_read");
        settle();
        assertEquals("notice_read", last(server.received("/log/sdk_log")).get("event_tag"));
        tap("sim_notice_dialog_close");
        assertFalse(notice.isShowing());
        login();
        SDKNoticeDialog loginNotice = dialog(SDKNoticeDialog.class);
        assertNotNull("login notice", loginNotice);
        assertNotSame(notice, loginNotice);
        assertTrue(loadedUrl(loginNotice).startsWith(server.baseUrl() + "/page/login_notice"));
    }

    @Test
    public void pageParametersGoOnlyToTheSdksOwnDomain() {
        Context context = RuntimeEnvironment.getApplication();
        // Parameters are added with '?' or '&', depending on whether the address already has a
        // query.
        assertTrue(WebUtils.constructWebUrlParam(context, "https://test.sdkhost.example/page/notice").contains("?appid="));
        assertTrue(WebUtils.constructWebUrlParam(context, "https://sdkhost-cn.example/page?a=1").contains("&token="));
        String other = "https://sdkhost.example.net/page/notice";
        // A look-alike host under another suffix is returned unchanged.
        assertEquals(other, WebUtils.constructWebUrlParam(context, other));
    }

    @Test
    public void channelLoginFromTheDemo() {
        launch(MainActivity.class);
        // Login before init only logs a notice.
        activity.findViewById(R.id.loginBtn).performClick();
        settle();
        assertTrue(demoLog(), demoLog().contains("初始化未完成！"));
        agreeAndGrant();
        pass(3);
        login();
        String log = demoLog();
        assertTrue(log, log.contains("登陆成功"));
        assertTrue(log, log.contains("token: gt_"));
        assertTrue(log, log.contains("appid: 1000008"));
        assertTrue(log, log.contains("cchid: 108"));
        assertTrue(log, log.contains("app_cch_id: 18"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.after_login_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loginBtn).getVisibility());
        assertEquals(1, server.received("/user/channel_login").size());
    }

    @Test
    public void changeAccountLogsOutAndLogsInAgain() {
        initDemo();
        login();
        settle();
        tap("changeAccountBtn");
        String log = demoLog();
        assertTrue(log, log.contains("登出成功"));
        // A logout followed by a fresh login gives exactly two successes, the logout in between.
        assertEquals(log, 2, count(log, "登陆成功"));
        assertTrue(log.indexOf("登出成功") < log.lastIndexOf("登陆成功"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.after_login_layout).getVisibility());
        assertEquals(2, server.received("/user/channel_login").size());
    }

    @Test
    public void payThroughChannelAndPage() throws Exception {
        initDemo();
        activity.findViewById(R.id.payBtn).performClick();
        settle();
        // Pay before login shows a toast and sends no order.
        assertEquals("请登录之后再发起支付", ShadowToast.getTextOfLatestToast());
        assertTrue(server.received("/pay/order").isEmpty());

        settle();
        login();
        settle();
        tap("payBtn");
        assertEquals(1, server.received("/pay/order").size());
        // The channel stub starts unpaid (set before each test), so the first pay fails.
        // setPayResult(0) makes the next one succeed.
        assertTrue(demoLog(), demoLog().contains("支付失败"));
        assertFalse(demoLog().contains("支付成功"));
        settle();
        MiCommplatform.setPayResult(0);
        tap("payBtn");
        assertEquals(2, server.received("/pay/order").size());
        assertEquals(demoLog(), 1, count(demoLog(), "支付成功"));

        // payFlag "1" sends payment through the web pay page instead of the channel.
        server.settings.payFlag = "1";
        settle();
        tap("payBtn");
        assertEquals(3, server.received("/pay/order").size());
        PayWebDialog page = dialog(PayWebDialog.class);
        assertNotNull("pay page", page);
        // The newest order on the server is the one this pay created.
        String orderNo = last(new ArrayList<>(server.orders().keySet()));
        String url = loadedUrl(page);
        assertTrue(url, url.startsWith(server.baseUrl() + "/pay/center"));
        assertTrue(url, url.contains("m_order_no=" + orderNo));
        assertEquals(1, count(demoLog(), "支付成功"));
        js(shadowOf(webView(page.getWindow().getDecorView())).getJavascriptInterface("payUtils"), "paySuccess");
        settle();
        assertEquals(demoLog(), 2, count(demoLog(), "支付成功"));
        assertFalse(page.isShowing());
    }

    @Test
    public void payOrderRequestThatFailsIsReported() {
        initDemo();
        login();
        settle();
        // Nothing listens on loopback port 1 here, so the order request fails at connect.
        ApiUrl.SDK_PAY_ORDER = "http://127.0.0.1:1/pay/order";
        tap("payBtn");
        assertTrue(demoLog(), demoLog().contains("支付失败"));
    }

    @Test
    public void initAnswersLackingPartsFailOrKeepTheirOtherParts() {
        String[] answer = {null};
        SDKResultListener listener = new SDKResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                answer[0] = "success";
            }

            @Override
            public void onFail(int code, String msg) {
                answer[0] = "fail " + code;
            }
        };
        // A successful answer whose data is not a policy gives fail 211.
        MInitHandle.handlePolicyRsp(RuntimeEnvironment.getApplication(),
                new ResponseData(200, "成功", "not the policy"), listener);
        assertEquals("fail 211", answer[0]);
        // An own-account init answer with only the user addresses still sets them.
        String data = new SDKUtils(RuntimeEnvironment.getApplication())
                .encodeSpecial("{\"api\":{\"user\":{\"login\":\"http://127.0.0.1/u/login\"}}}");
        SIMInitHandle.handleInitRsp(RuntimeEnvironment.getApplication(), new ResponseData(200, "成功", data), listener);
        assertEquals("success", answer[0]);
        assertEquals("http://127.0.0.1/u/login", ApiUrl.FTSDK_LOGIN);
    }

    @Test
    public void exitThroughChannelAndSdkDialog() {
        initDemo();
        assertTrue("channel exit asks exit", asksExit(() -> tap("showExit")));

        // 0 switches from the channel's exit to the SDK's own exit dialog.
        BaseGameApi.initParams.setUsePlatformExit(0);
        tap("showExit");
        ExitDialog exit = dialog(ExitDialog.class);
        assertNotNull("exit dialog", exit);
        ImageView picture = view("sim_img_exit_res");
        assertTrue(picture.getDrawable() instanceof BitmapDrawable);
        assertNotNull(((BitmapDrawable) picture.getDrawable()).getBitmap());
        // The forum button closes the dialog without asking to exit.
        assertFalse(asksExit(() -> tap("sim_btn_enter_bbs")));
        assertFalse(exit.isShowing());

        tap("showExit");
        assertNotNull(dialog(ExitDialog.class));
        assertTrue("exit button asks exit", asksExit(() -> tap("sim_btn_exit_game")));
    }

    @Test
    public void exitBeforeInitDoesNotThrow() {
        // A plain activity with no init at all.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        TalroToGameSDK.getInstance().exit(activity, new SDKResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
        settle();
    }

    @Test
    public void backInThePrivacyPagesGoesBackAPageFirst() {
        launch(MainActivity.class);
        TextView content = view("tv_content");
        ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class)[0].onClick(content);
        settle();
        Dialog page = shownDialog();
        assertTrue(page instanceof SDKCommonWebViewDialog);
        WebView web = webView(page.getWindow().getDecorView());
        // Two history entries let the page go back once. The first back goes back a page, the
        // second closes the dialog.
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(server.baseUrl() + "/page/privacy");
        page.onBackPressed();
        assertTrue(page.isShowing());
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        page.onBackPressed();
        assertFalse(page.isShowing());
    }

    @Test
    public void confirmDialogBuiltWithTheContextAloneShows() {
        launch(MainActivity.class);
        SDKConfirmDialog confirm = new SDKConfirmDialog(activity);
        confirm.show();
        settle();
        assertTrue(confirm.isShowing());
    }

    @Test
    public void roleReportsReachServerAndChannel() {
        // The stub's role list is reached statically; cleared so the count covers this test only.
        MiCommplatform.getSubmittedRoles().clear();
        initDemo();
        login();
        tap("creatRoleBtn");
        tap("submitDataBtn");
        tap("upgradeDataBtn");
        List<Map<String, String>> reports = server.received("/log/role_info");
        assertEquals(3, reports.size());
        String[] actions = {"create", "enter", "up_level"};
        for (int i = 0; i < 3; i++) {
            assertEquals(actions[i], reports.get(i).get("action"));
            assertTrue(reports.get(i).get("role_info"), reports.get(i).get("role_info").contains("12321"));
        }
        // The level-up report carries the level "10".
        assertTrue(reports.get(2).get("role_info").contains("\"10\""));
        // Of the three reports, only one reaches the channel stub.
        assertEquals(1, MiCommplatform.getSubmittedRoles().size());
        assertEquals("12321", MiCommplatform.getSubmittedRoles().get(0).getRoleId());
    }

    @Test
    public void demoToolButtons() {
        initDemo();
        tap("getappconfigBtn");
        String log = demoLog();
        assertTrue(log, log.contains("appid:1000008"));
        assertTrue(log, log.contains("cchid:108"));
        assertTrue(log, log.contains("app_cch_id:18"));

        tap("getOaid");
        java.util.regex.Matcher oaid = java.util.regex.Pattern.compile("oaid:(\\S*)").matcher(demoLog());
        assertTrue(demoLog(), oaid.find());
        // Fails on an empty value and on the text "null".
        assertFalse("oaid empty", oaid.group(1).isEmpty() || "null".equals(oaid.group(1)));

        tap("showpolicy");
        assertTrue(demoLog(), demoLog().contains("用户同意"));

        tap("clearLog");
        assertEquals("", demoLog());
        // Clearing the log also leaves a tips dialog showing.
        assertTrue(shownDialog() instanceof TipsDialog);
    }

    @Test
    public void extHttpManagerSendsSignedRequests() {
        initDemo();
        List<Object[]> answers = new ArrayList<>();
        ExtCallback callback = new ExtCallback() {
            @Override
            public void onSuccess(ResponseData data) {
                // Records whether the answer arrived on the main thread.
                answers.add(new Object[]{data.getCode(), Looper.myLooper() == Looper.getMainLooper()});
            }

            @Override
            public void onFail(int code, String msg) {
                answers.add(new Object[]{"fail " + code + " " + msg, false});
            }
        };
        HashMap<String, String> params = new HashMap<>();
        params.put("event_id", "ext_test");
        new ExtHttpManager(activity).extReauset(server.baseUrl() + "/log/runlog", params, callback);
        settle();
        new ExtHttpManager(activity).sdkErrorLog("pay", "渠道异常", callback);
        settle();

        Map<String, String> run = last(server.received("/log/runlog"));
        assertEquals("ext_test", run.get("event_id"));
        Map<String, String> err = last(server.received("/log/errlog"));
        assertEquals("pay", err.get("action"));
        assertEquals("渠道异常", err.get("err_msg"));
        for (Map<String, String> p : List.of(run, err)) {
            assertEquals("1000008", p.get("appid"));
            assertEquals("108", p.get("cchid"));
            assertEquals("18", p.get("app_cch_id"));
            assertNotNull(p.get("tm"));
            assertNotNull(p.get("sign"));
        }
        assertEquals(2, answers.size());
        for (Object[] a : answers) {
            assertEquals(200, a[0]);
            assertEquals("answer on the main thread", true, a[1]);
        }
    }

    @Test
    public void loadingDialogOpensOnTheScreenThatAsks() {
        initDemo();
        // The first screen is finished, so the loading dialog must attach to the second.
        activity.finish();
        MainActivity second = launch(MainActivity.class);
        FTHttpClient.getInstance(second).get(server.baseUrl() + "/log/runlog", new HashMap<>(), new FTHttpClient.OpenCallBack() {
            @Override
            public void onSuccess(ResponseData data) {
            }

            @Override
            public void onFail(int code, String error) {
            }
        }, true);
        Dialog loading = shownDialog();
        assertTrue(String.valueOf(loading), loading instanceof ProgressDialog);
        // The dialog's context wraps the activity that made the request.
        assertSame(second, ((ContextWrapper) loading.getContext()).getBaseContext());
        settle();
        assertFalse(loading.isShowing());
    }

    @Test
    public void payPageKeepsValuesWithSpacesAndAmpersandsWhole() throws Exception {
        server.settings.payFlag = "1";
        initDemo();
        login();
        MPayInfo info = new MPayInfo();
        info.setDmoney(6f);
        info.setDoid("cp2");
        info.setDrid("12321");
        info.setDrname("Hero One");
        info.setDrlevel(1);
        info.setDsid("1");
        info.setDsname("S1");
        info.setProductId("p6");
        info.setProductNum(1);
        info.setProductName("Gold & Gems");
        info.setProductDesc("60 gems + 1 card");
        TalroToGameSDK.getInstance().pay(activity, info, new SDKResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
            }

            @Override
            public void onFail(int code, String msg) {
            }
        });
        settle();
        String url = loadedUrl(dialog(PayWebDialog.class));
        // read as a server reads a query: split at '&' and '=', then decode each part
        HashMap<String, String> query = new HashMap<>();
        // Split at '&' and '=' first, then decode each part, as a server reads a query.
        for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
            int i = pair.indexOf('=');
            query.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        assertEquals("Gold & Gems", query.get("product_name"));
        assertEquals("60 gems + 1 card", query.get("product_desc"));
        String sign = query.remove("sign");
        // The signature is over the decoded parameters without sign itself.
        assertEquals(FTHttpUtils.getSignature(query, activity), sign);
    }

    // ---------------------------------------------------------------- helpers

    private void initDemo() {
        launch(MainActivity.class);
        agreeAndGrant();
        pass(3);
        assertTrue(demoLog(), demoLog().contains("初始化成功"));
    }

    private void login() {
        tap("loginBtn");
        assertTrue(demoLog(), demoLog().contains("登陆成功"));
    }

    /** The latest still-showing dialog of this type, or null. */
    private <T extends Dialog> T dialog(Class<T> type) {
        // Newest first, skipping dismissed dialogs.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (type.isInstance(dialogs.get(i)) && dialogs.get(i).isShowing()) {
                return type.cast(dialogs.get(i));
            }
        }
        return null;
    }

    private String loadedUrl(Dialog dialog) {
        return shadowOf(webView(dialog.getWindow().getDecorView())).getLastLoadedUrl();
    }

    private static Object js(Object target, String name, Object... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            // Parameter types come from the arguments' runtime classes, so they must match the
            // declared types exactly. A boxed Integer does not match int.
            types[i] = args[i].getClass();
        }
        Method m = target.getClass().getMethod(name, types);
        m.setAccessible(true);
        return m.invoke(target, args);
    }

    private static <T> T last(List<T> list) {
        // Fails the test rather than throwing on an empty list.
        assertFalse("nothing received", list.isEmpty());
        return list.get(list.size() - 1);
    }

    /** Runs the action with System.exit blocked; true when the app asked to exit. */
    @SuppressWarnings("removal")
    private boolean asksExit(Runnable action) {
        boolean[] asked = {false};
        SecurityManager before = System.getSecurityManager();
        // Allows everything except exit.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                asked[0] = true;
                // Throwing stops the process from ending and unwinds out of the action.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
        } catch (RuntimeException e) {
            // Only the exit's own exception is swallowed; any other failure still fails the test.
            if (!asked[0]) {
                throw e;
            }
        } finally {
            // Put back before settling, so exit is blocked only during the action.
            System.setSecurityManager(before);
        }
        settle();
        return asked[0];
    }
}
