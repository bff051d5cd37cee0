package com.talroto.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.talroto.sdk.demo.MainActivity;
import com.talroto.sdk.gamesdk.module.common.dialog.SDKCommonDialog;
import com.talroto.sdk.gamesdk.module.floatView.FloatDiaLog;
import com.talroto.sdk.gamesdk.module.login.AutoLoginDialog;
import com.talroto.sdk.gamesdk.module.login.LoginDialog;
import com.talroto.sdk.gamesdk.module.login.SIMLoginHandle;
import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.model.download.ApkDownloadManager;
import com.talroto.sdk.msdk.model.download.ApkFileProvider;
import com.talroto.sdk.msdk.utils.SDKUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The SDK's own account system (init answer cdata "1"), driven from the demo's login button. */
public class OwnAccountTest extends AppTestBase {

    /** Inits the demo on the SDK's own account system and taps its login button. */
    private void openLogin() {
        // "1" puts the init answer on the SDK's own account system.
        server.settings.cdata = "1";
        launch(MainActivity.class);
        agreeAndGrant();
        pass(3);
        assertTrue(demoLog(), demoLog().contains("初始化成功"));
        tap("loginBtn");
        assertTrue(shownDialog() instanceof LoginDialog);
    }

    /** Quick registration with the offered account; returns its name and password. */
    private String[] quickRegister() {
        tap("sim_login_home_fastRegister");
        // Read before registering, because registering closes the dialog.
        String[] account = {text("sim_login_reg_accountCod"), text("sim_login_reg_pwd")};
        // Without the agreement ticked, registration is refused and nothing is sent.
        tap("sim_login_user_agree");
        tap("sim_login_reg_registerBtn");
        return account;
    }

    @Test
    public void quickRegistrationOffersAnAccountAndNeedsTheAgreement() {
        openLogin();
        tap("sim_login_home_fastRegister");
        assertEquals(1, server.received("/user/create_account").size());
        String name = text("sim_login_reg_accountCod");
        // The test server logs each name it offers, so the field must show exactly that name.
        assertTrue(server.takeLog().contains("account name " + name + " offered"));
        assertFalse(text("sim_login_reg_pwd").isEmpty());

        tap("sim_login_reg_registerBtn");
        assertEquals("请阅读用户协议后勾选同意", ShadowToast.getTextOfLatestToast());
        assertTrue(server.received("/user/account_reg").isEmpty());

        tap("sim_login_user_agree");
        tap("sim_login_reg_registerBtn");
        assertEquals(1, server.received("/user/account_reg").size());
        assertNull(shownDialog());
        assertTrue(demoLog(), demoLog().contains("登陆成功:\n\n token: gt_"));
    }

    @Test
    public void accountLoginWithSavedAccountsAndPasswordCheck() {
        // Accounts are saved only with the storage permission, and the saved list below needs the
        // registered one.
        grantStorage();
        openLogin();
        String[] account = quickRegister();
        tap("changeAccountBtn");      // after a change of account the full dialog opens, not the auto login
        assertTrue(demoLog().contains("登出成功"));
        assertTrue(shownDialog() instanceof LoginDialog);

        // Cleared so that the values checked after picking come from the saved list, not from
        // leftover text.
        type("sim_login_home_username", "");
        type("sim_login_home_pwd", "");
        tap("sim_login_home_arrowR1");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView();
        // The one saved account is the quick registration.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list, 0, 0);
        assertEquals(account[0], text("sim_login_home_username"));
        assertEquals(account[1], text("sim_login_home_pwd"));

        EditText pwd = view("sim_login_home_pwd");
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        tap("sim_login_pwd_eye");
        assertFalse(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        tap("sim_login_pwd_eye");
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);

        // An extra character makes the password wrong; the dialog stays open.
        type("sim_login_home_pwd", account[1] + "x");
        tap("sim_login_home_loginBtn");
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(shownDialog() instanceof LoginDialog);

        type("sim_login_home_pwd", account[1]);
        tap("sim_login_home_loginBtn");
        assertNull(shownDialog());
        // Both the refused and the accepted attempt reach the server; registration does not use
        // this endpoint.
        assertEquals(2, server.received("/user/login").size());
        // The login result is the last thing the demo writes.
        assertTrue(demoLog(), demoLog().endsWith("app_cch_id: 18\n--------------------------------"));
    }

    @Test
    public void phoneLoginWithACode() {
        openLogin();
        tap("sim_login_home_by_phone");
        type("sim_login_user_phone", "13800138000");
        tap("sim_login_getVerificationCode");
        String code = issuedCode("13800138000");
        assertNotNull(code);
        assertEquals("6", server.received("/user/mobile_vcode").get(0).get("vcode_type"));
        // The code button stays disabled for a 60-second countdown: after pass(2) it shows 58s.
        assertFalse(view("sim_login_getVerificationCode").isClickable());
        assertEquals("60s", text("sim_login_getVerificationCode"));
        pass(2);
        assertEquals("58s", text("sim_login_getVerificationCode"));

        // Any code other than the issued one; the choice of two makes sure they differ.
        type("sim_login_verificationCode", code.equals("000000") ? "111111" : "000000");
        tap("sim_login_byphone_loginBtn");
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(shownDialog() instanceof LoginDialog);

        type("sim_login_verificationCode", code);
        tap("sim_login_byphone_loginBtn");
        assertNull(shownDialog());
        assertTrue(demoLog(), demoLog().contains("登陆成功:\n\n token: gt_"));
    }

    @Test
    public void phoneRegistrationThenPasswordRecovery() {
        openLogin();
        String phone = "13900139000";
        tap("sim_login_home_phoneReg");
        type("sim_login_phonereg_userPhone", phone);
        tap("sim_login_phonereg_getVerificationCode");
        type("sim_login_phonereg_verificationCode", issuedCode(phone));
        type("sim_login_phonereg_pwd", "first123");
        tap("sim_login_user_agree");
        tap("sim_login_phonereg_loginBtn");
        assertNull(shownDialog());
        assertTrue(demoLog(), demoLog().contains("登陆成功"));

        tap("changeAccountBtn");
        tap("sim_login_home_forgetPwd");
        type("sim_login_find_pwd_userPhone", phone);
        tap("sim_login_find_pwd_getVerificationCode");
        type("sim_login_find_pwd_verificationCode", issuedCode(phone));
        type("sim_login_find_pwd_pwd", "second456");
        tap("sim_login_find_pwd_Btn");
        assertEquals("密码重置成功，请重新登录", ShadowToast.getTextOfLatestToast());

        type("sim_login_home_username", phone);
        type("sim_login_home_pwd", "second456");
        tap("sim_login_home_loginBtn");
        assertNull(shownDialog());
        // Only the final login uses this endpoint; registration and the password reset have their
        // own.
        assertEquals(1, server.received("/user/login").size());
        assertTrue(demoLog(), demoLog().endsWith("app_cch_id: 18\n--------------------------------"));
    }

    @Test
    public void autoLoginByTokenOnTheNextStart() {
        openLogin();
        String[] account = quickRegister();
        // Kept so the token sent on the next start can be checked against this login's data.
        String cchData = server.received("/user/channel_login").get(0).get("cch_login_data");

        // No agreeAndGrant here: the policy and permissions are already settled.
        launch(MainActivity.class);   // the next start: policy and permissions are already settled
        pass(3);
        tap("loginBtn");
        assertTrue(shownDialog() instanceof AutoLoginDialog);
        assertEquals(account[0], text("text_account"));
        // The auto-login dialog waits before sending the token login, so nothing has been sent
        // yet.
        assertTrue(server.received("/user/token_login").isEmpty());
        pass(4);
        assertNull(shownDialog());
        Map<String, String> sent = server.received("/user/token_login").get(0);
        // The channel login data is URL-encoded, so it is decoded before looking for the token in
        // it.
        assertTrue(URLDecoder.decode(cchData, StandardCharsets.UTF_8).contains(sent.get("access_token")));
        assertTrue(demoLog(), demoLog().contains("登陆成功"));
    }

    @Test
    public void phoneBindingAfterLogin() {
        // "1" makes the server ask for phone binding after a login.
        server.settings.bind = "1";
        openLogin();
        quickRegister();              // registering closes the dialog; the bind step follows a login
        tap("changeAccountBtn");
        tap("sim_login_home_loginBtn");
        assertTrue(demoLog(), demoLog().endsWith("app_cch_id: 18\n--------------------------------"));
        assertEquals("绑定手机", text("sim_login_title"));

        type("sim_login_pb_userPhone", "13700137000");
        tap("sim_login_pb_getVerificationCode");
        type("sim_login_pb_verificationCode", issuedCode("13700137000"));
        tap("sim_login_pb_btn");
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertNull(shownDialog());
        assertEquals("13700137000", server.received("/user/bind_mobile").get(0).get("mobile"));
        assertTrue(server.takeLog().stream().anyMatch(l -> l.endsWith("bound to 13700137000")));
    }

    @Test
    public void realNameCheckAfterLogin() {
        server.settings.cert = "1";
        openLogin();
        quickRegister();
        // With "1" the real-name step opens straight after registering.
        assertTrue(shownDialog() instanceof SDKCommonDialog);
        assertEquals("实名认证", text("sim_login_title"));

        type("sim_cert_name", "张三");   // the form's own checks are in RulesTest
        // idNumber adds a valid check digit; with a 1990 birth date the holder counts as an adult.
        type("sim_cert_userId", idNumber("11010119900307123"));
        tap("sim_cert_completeBtn");
        assertEquals(1, server.received("/user/certificate").size());
        assertTrue(server.takeLog().stream().anyMatch(l -> l.endsWith("verified, adult true")));
        assertNull(shownDialog());
    }

    @Test
    public void floatWindowAfterOwnLogin() throws Exception {
        openLogin();
        quickRegister();
        // Pausing takes the float button away; resuming brings it back.
        new Instrumentation().callActivityOnPause(activity);   // to the background: the button goes
        assertNull(floatButton());
        new Instrumentation().callActivityOnResume(activity);
        floatButton().performClick();
        pass(1);
        assertTrue(String.valueOf(shownDialog()), shownDialog() instanceof FloatDiaLog);
        WebView web = webView(topView());
        String base = server.baseUrl();
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(base + "/ball/user?"));
        // Each tab loads its own page into the same WebView; the account tab goes back to the user
        // page.
        for (String[] tab : new String[][]{{"sim_float_gift_bt", "/ball/gift?"}, {"sim_float_service_bt", "/ball/service?"},
                {"sim_float_more_bt", "/ball/more?"}, {"sim_float_account_bt", "/ball/user?"}}) {
            tap(tab[0]);
            assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith(base + tab[1]));
        }

        // A download link on a page goes to the system download manager.
        shadowOf(web).getDownloadListener().onDownloadStart(base + "/file/gift.apk", "", "", "", 0);
        // Only the URL matters here; the type, disposition and length are left empty.
        settle();
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        // Without the system download service, the link opens in the browser instead.
        shadowOf(RuntimeEnvironment.getApplication()).removeSystemService(Context.DOWNLOAD_SERVICE);
        // Cleared so the next started activity is the one this link opens.
        shadowOf(activity).clearNextStartedActivities();
        shadowOf(web).getDownloadListener().onDownloadStart(base + "/file/gift2.apk", "", "", "", 0);
        settle();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertNotNull("browser opened", browser);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(base + "/file/gift2.apk", browser.getDataString());
        // A link to an APK already saved goes to the installer as a content URI.
        Files.write(new File(ApkDownloadManager.getSDPath(), "gift3.apk").toPath(), new byte[]{1, 2, 3});
        StrictMode.enableDeathOnFileUriExposure(); // as the system does for apps targeting 24 and up
        try {
            shadowOf(web).getDownloadListener().onDownloadStart(base + "/file/gift3.apk", "", "", "", 0);
        } finally {
            // Restored in the finally so other tests run without it.
            StrictMode.disableDeathOnFileUriExposure();
        }
        assertEquals("content", shadowOf(activity).getNextStartedActivity().getData().getScheme());

        Object js = jsInterface("androidUtils");
        // The page's change-account call asks for confirmation before logging out.
        js.getClass().getMethod("changeAccountBtn").invoke(js);
        settle();
        assertEquals("是否注销当前账号", text("message"));
        tap("confirm");
        pass(1);
        assertTrue(demoLog(), demoLog().contains("重制游戏状态，回到登陆界面"));
        assertTrue(String.valueOf(shownDialog()), shownDialog() instanceof LoginDialog);
    }

    @Test
    public void floatWindowPageInstallsTheDownloadedApkAndOpensMailLinks() throws Exception {
        openLogin();
        quickRegister();
        floatButton().performClick();
        pass(1);
        WebView web = webView(topView());
        Application app = RuntimeEnvironment.getApplication();

        // The page asks to install the APK its download link saved in the SDK's download folder.
        Object js = jsInterface("androidUtils");
        // The file is looked up in the SDK download folder by the URL's last segment and handed
        // over through ApkFileProvider.
        js.getClass().getMethod("installApp", String.class).invoke(js, server.baseUrl() + "/file/gift.apk");
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(ApkFileProvider.getUri(app, new File(ApkDownloadManager.getSDPath(), "gift.apk")), install.getData());

        // A mail link on a phone without a mail app leaves the page open with a message.
        shadowOf(app).checkActivities(true);
        // With checkActivities(true), starting an activity that no app handles throws, as on a
        // phone without a mail app.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:kf@example.com");
        assertEquals("您的手机未安装邮件应用", ShadowToast.getTextOfLatestToast());
        js.getClass().getMethod("openMail", String.class).invoke(js, "kf@example.com");
        assertEquals("未安装邮件应用", ShadowToast.getTextOfLatestToast());
        assertTrue(shownDialog() instanceof FloatDiaLog);
    }

    @Test
    public void aLoginAnswerLackingAUserFieldIsReportedAsAFailure() {
        openLogin();
        // This user info lacks a field that a login answer needs; it is encoded the way the server
        // encodes it.
        String uinfo = new SDKUtils(activity).encodeSpecial("{\"uid\":\"10001\",\"uname\":\"u10001\"}");
        ResponseData answer = new ResponseData(200, "", "{\"access_token\":\"wk_1\",\"uinfo\":\"" + uinfo + "\"}");
        List<String> told = new ArrayList<>();
        SIMLoginHandle.handleLoginData(activity, answer, null, new SDKResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                told.add("success");
            }

            @Override
            public void onFail(int code, String msg) {
                told.add("fail " + code);
            }
        });
        // Exactly one callback: the failure with code 207, never a success.
        assertEquals(List.of("fail 207"), told);
    }

    /** The float button the SDK added to the activity's window manager, or null. */
    private View floatButton() {
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getWindowManager());
        for (View v : wm.getViews()) {
            // The first ImageView in the window manager is taken to be the button.
            if (v instanceof ImageView) {
                return v;
            }
        }
        return null;
    }

    /** The 17 digits with their check digit (GB 11643). */
    private static String idNumber(String first17) {
        // Each weight is 2^(17 - position) mod 11.
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (first17.charAt(i) - '0') * w[i];
        }
        // The index is the weighted sum mod 11; a remainder of 2 gives 'X'. For
        // "11010119900307123" the sum is 174, 174 % 11 = 9, so the digit is '3'.
        return first17 + "10X98765432".charAt(sum % 11);
    }
}
