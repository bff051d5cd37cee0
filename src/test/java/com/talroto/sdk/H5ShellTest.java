package com.talroto.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class H5ShellTest extends AppTestBase {
    private static final String ROLE =
            "{\"roleId\":\"1001\",\"roleName\":\"测试角色\",\"roleLevel\":1,\"serverId\":\"1\",\"serverName\":\"一区\"}";

    private WebView web;

    /** Starts the H5 shell, accepts the privacy dialog and permissions and lets init and login run. */
    private void startGame() {
        launch(H5GameActivity.class);
        web = webView(activity.getWindow().getDecorView());
        assertEquals("file:///android_asset/game_background.html", shadowOf(web).getLastLoadedUrl());
        agreeAndGrant();
        pass(3);
    }

    /** Calls a method of the page's talrotoSDK interface, as the game's script does. */
    private void js(String method, String... arg) throws Exception {
        // The interface is found by the name the page script uses, and its methods are called by
        // name, so a renamed method fails here with NoSuchMethodException.
        Object sdk = shadowOf(web).getJavascriptInterface("talrotoSDK");
        // With no argument the no-argument method is called; otherwise the one taking a single
        // String, the JSON the page sends.
        if (arg.length == 0) {
            sdk.getClass().getMethod(method).invoke(sdk);
        } else {
            sdk.getClass().getMethod(method, String.class).invoke(sdk, arg[0]);
        }
        // Lets the call's posted work run before the caller asserts on it.
        pass(1);
    }

    @Test
    public void startShowsTheBackgroundThenLogsInAndOpensTheGame() {
        startGame();
        assertEquals(1, server.received("/user/channel_login").size());
        Uri game = Uri.parse(shadowOf(web).getLastLoadedUrl());
        assertEquals(server.baseUrl() + "/h5/game", game.getScheme() + "://" + game.getAuthority() + game.getPath());
        assertEquals("108", game.getQueryParameter("cchid"));
        assertEquals("1000008", game.getQueryParameter("appid"));
        assertEquals("18", game.getQueryParameter("app_cch_id"));
        assertTrue(game.getQueryParameter("access_token").startsWith("gt_"));
        assertEquals("javascript:output(\"登陆成功\")", shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void roleReportsFromThePageReachTheServer() throws Exception {
        startGame();
        js("createRoleInfo", ROLE);
        js("enterRoleInfo", ROLE);
        js("updateRoleInfo", ROLE);
        // Here the action travels inside the JSON; "2" is reported to the server as "enter", as
        // the last entry below shows.
        js("reportUserInfo", ROLE.replace("}", ",\"action\":\"2\"}"));
        List<String> actions = new ArrayList<>();
        for (Map<String, String> p : server.received("/log/role_info")) {
            actions.add(p.get("action"));
            assertTrue(p.get("role_info"), p.get("role_info").contains("\"roleName\":\"测试角色\""));
        }
        // The reports keep the call order, and updateRoleInfo is sent as "up_level".
        assertEquals(List.of("create", "enter", "up_level", "enter"), actions);
    }

    @Test
    public void payFromThePageOrdersOrRejectsBadData() throws Exception {
        startGame();
        js("pay", "{\"dmoney\":\"6\",\"doid\":\"cp1\",\"drid\":\"1001\",\"drname\":\"测试角色\",\"drlevel\":1,\"dsid\":\"1\","
                + "\"dsname\":\"一区\",\"productId\":\"p6\",\"productName\":\"60钻石\",\"productDesc\":\"60钻石\"}");
        Map<String, String> order = server.received("/pay/order").get(0);
        assertEquals("cp1", order.get("cp_order_no"));
        // The amount "6" is parsed as a number and sent as "6.0".
        assertEquals("6.0", order.get("order_amt"));
        assertEquals("支付失败：支付失败, 渠道Code :-18003", ShadowToast.getTextOfLatestToast());

        // Truncated JSON is refused before any request, so the order count stays at 1.
        js("pay", "{\"dmoney\":");
        assertEquals("下单参数解析出错！！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.received("/pay/order").size());
    }

    @Test
    public void logoutLogsInAgainAndASecondLoginDoesNothing() throws Exception {
        startGame();
        String first = shadowOf(web).getLastLoadedUrl();
        pass(1);   // the SDK drops a login that comes within 500 ms of the one before
        js("logout");
        assertEquals(2, server.received("/user/channel_login").size());
        String second = shadowOf(web).getLastLoadedUrl();
        assertTrue(second, second.startsWith(server.baseUrl() + "/h5/game?") && !second.equals(first));

        pass(1);
        // A login while already logged in sends nothing and leaves the loaded game URL as it was.
        js("login");
        assertEquals(2, server.received("/user/channel_login").size());
        assertEquals(second, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void backKeyOnTheGameLeavesThroughTheSdkExit() {
        startGame();
        ExitGuard guard = new ExitGuard();
        // The SDK's exit calls System.exit, which would end the test JVM; the guard turns it into
        // a SecurityException.
        System.setSecurityManager(guard);
        try {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            settle();
        } catch (SecurityException expected) {
            // System.exit was stopped by the guard
        } finally {
            // Always removed, so later tests in the same JVM run without the guard.
            System.setSecurityManager(null);
        }
        // The SDK leaves with status 1.
        assertEquals(Integer.valueOf(1), guard.status);
    }

    /** Stops System.exit and keeps the status it was asked for. */
    private static class ExitGuard extends SecurityManager {
        Integer status;

        /**
         * Every other check passes, so installing the guard changes nothing but exit, and it can
         * be removed again in the finally.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            // The status is kept before throwing, because the exception unwinds out of the exit
            // call.
            this.status = status;
            throw new SecurityException("System.exit(" + status + ")");
        }
    }
}
