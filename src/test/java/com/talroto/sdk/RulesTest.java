package com.talroto.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;

import com.talroto.sdk.demo.MainActivity;
import com.talroto.sdk.demo.R;
import com.talroto.sdk.gamesdk.module.common.dialog.SDKCommonDialog;
import com.talroto.sdk.http.api.FTHttpUtils;
import com.talroto.sdk.msdk.model.SDKConstant;
import com.talroto.sdk.msdk.model.init.SDKDataConfig;
import com.talroto.sdk.msdk.model.login.UserInfoBean;
import com.talroto.sdk.msdk.module.views.SDKUpdateDialog;
import com.talroto.sdk.msdk.utils.AccountTools;
import com.talroto.sdk.msdk.utils.ChannelUtils;
import com.talroto.sdk.msdk.utils.SDKUtils;
import com.talroto.sdk.msdk.utils.SharePrefController;
import com.talroto.sdk.msdk.utils.ZipString;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * The rules the jobs rest on: signing and the codec of the protocol, version comparison, the
 * saved-account file, the ID number check, throttled taps, the device-activation retry budget,
 * the 48-hour permission window and the channel config file.
 */
public class RulesTest extends AppTestBase {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void requestsAreSignedAndFieldsEncodedWithTheAppsKey() throws Exception {
        SDKDataConfig.putAppId(context, "1000008");
        SDKDataConfig.putCCHID(context, "108");
        // The key is stored zipped; the secret is the MD5 of cchid, appid and the plain key joined
        // in that order.
        SDKDataConfig.putAppKey(context, ZipString.json2ZipString("YOUR_APP_KEY"));
        String key = SDKUtils.Md5("108" + "1000008" + "YOUR_APP_KEY");
        assertEquals(key, SDKUtils.getSecretKey(context));

        // Sorted by name, empty values left out, the channel login data signed decoded.
        HashMap<String, String> params = new HashMap<>();
        // The signature sorts the fields by name, drops empty values, URL-decodes cch_login_data
        // and appends "&" and the key: "a=1&b=2&cch_login_data={...}&" + key.
        params.put("b", "2");
        params.put("a", "1");
        params.put("empty", "");
        params.put("cch_login_data", URLEncoder.encode("{\"uid\":\"7 8\"}", "utf-8"));
        assertEquals(SDKUtils.Md5("a=1&b=2&cch_login_data={\"uid\":\"7 8\"}&" + key),
                FTHttpUtils.getSignature(params, context));

        // encodeSpecial strips '=' and is URL-safe; decodeSpecial takes it back for any length.
        SDKUtils utils = new SDKUtils(context);
        // The cases cover an empty string, non-ASCII text and the '+', '/' and '=' characters that
        // Base64 would produce.
        for (String text : Arrays.asList("{}", "{\"vname\":\"张三\"}", "{\"pwd\":\"a+b/c=\"}", "")) {
            String encoded = utils.encodeSpecial(text);
            assertFalse(encoded, encoded.contains("=") || encoded.contains("/") || encoded.contains("+"));
            assertEquals(text, utils.decodeSpecial(encoded));
        }
        // Decoding with a key other than the encoding key does not give the text back.
        assertNotEquals("{}", utils.decodeSpecial(utils.encodeSpecial("{}", "another key")));
    }

    @Test
    public void onlyANewerVersionIsOffered() {
        // Parts are compared as numbers (10 > 9), a missing part counts as lower ("2.0.1" <
        // "2.1"), and an empty version compares equal.
        assertEquals(1, SDKUtils.VersionComparison("2.0.10", "2.0.9"));
        assertEquals(-1, SDKUtils.VersionComparison("2.0.1", "2.1"));
        assertEquals(0, SDKUtils.VersionComparison("2.0.1", "2.0.1"));
        assertEquals(0, SDKUtils.VersionComparison("", "2.0.1"));

        server.settings.update = "1";
        // The offered version is not newer than the running one, so no update dialog may show.
        server.settings.version = "2.0.1";
        launch(MainActivity.class);
        agreeAndGrant();
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof SDKUpdateDialog);
        }
    }

    @Test
    public void channelConfigIsReadFromItsFileAndNullWithoutIt() {
        assertEquals("2882303761520000001", ChannelUtils.getChannelConfig(context, "XM_APP_ID"));
        Context withoutFile = new ContextWrapper(context) {
            @Override
            public Resources getResources() {
                // The system resources lack the channel config file, so the lookup gives null
                // rather than throwing.
                return Resources.getSystem();
            }
        };
        assertNull(ChannelUtils.getChannelConfig(withoutFile, "XM_APP_ID"));
    }

    @Test
    public void savedAccountsAreKeptEncodedAndUpdatedByName() throws Exception {
        AccountTools tools = new AccountTools(context);
        tools.addAccountToFile(context, account("u1", "alice", "pw-1"));
        // Without the storage permission the read gives null, not an empty list.
        assertNull("nothing is saved without the storage permission", tools.getAccountsFromFile(context));

        grantStorage();
        tools.addAccountToFile(context, account("u1", "alice", "pw-1"));
        tools.addAccountToFile(context, account("u2", "bob", "pw-2"));
        // The same uname updates the entry in place: it keeps the first position, and an empty
        // password keeps the saved one.
        tools.addAccountToFile(context, account("u1", "alice2", ""));
        List<UserInfoBean> saved = tools.getAccountsFromFile(context);
        assertEquals(2, saved.size());
        assertEquals("alice2", saved.get(0).getVname());
        assertEquals("an empty password keeps the saved one", "pw-1", saved.get(0).getPwd());
        assertEquals("pw-2", saved.get(1).getPwd());

        File file = tools.getAccountFile(context, "wk.config.100");
        String content = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        // Neither the name nor the password is stored in plain text.
        assertFalse(content, content.contains("pw-1") || content.contains("alice"));

        tools.delAccountFromFile(context, "u2");
        assertEquals(1, tools.getAccountsFromFile(context).size());
    }

    @Test
    public void theRealNameFormChecksNameAndIdNumberBeforeSending() {
        launch(MainActivity.class);
        SDKCommonDialog dialog = new SDKCommonDialog(activity);
        dialog.show();
        dialog.showCertificationView();
        settle();

        assertCertToast("", "110105199003071239", "请输入您的名字");
        assertCertToast("张", "110105199003071239", "姓名最少2个字");
        // The same number with a wrong check digit.
        assertCertToast("张三", "110105199003071238", "身份证号格式不正确");
        // The 30th of February is refused, so the birth date is checked as a real date.
        assertCertToast("张三", "110105199002300011", "身份证号格式不正确");
        // Sixteen digits is neither the 15- nor the 18-digit form.
        assertCertToast("张三", "1101051990030712", "身份证号格式不正确");
        assertTrue(server.received("/user/certificate").isEmpty());

        // A lowercase 'x' check digit and the old 15-digit form both pass; the 15-digit number is
        // sent as typed.
        for (String valid : Arrays.asList("11010519900307101x", "110105900307123")) {
            new SDKCommonDialog(activity).show();
            ((SDKCommonDialog) shownDialog()).showCertificationView();
            type("sim_cert_name", "张三");
            type("sim_cert_userId", valid);
            tap("sim_cert_completeBtn");
        }
        assertEquals(2, server.received("/user/certificate").size());
        assertEquals("110105900307123", server.received("/user/certificate").get(1).get("id_num"));
    }

    private void assertCertToast(String name, String id, String toast) {
        type("sim_cert_name", name);
        type("sim_cert_userId", id);
        tap("sim_cert_completeBtn");
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapsLessThanHalfASecondApartAreDropped() throws Exception {
        launch(MainActivity.class);
        agreeAndGrant();
        pass(3);
        android.view.View login = activity.findViewById(R.id.loginBtn);
        for (int i = 0; i < 3; i++) {
            login.performClick();
            // Each pause is under 500 ms and each dropped tap restarts the timer, so over 1.2 s
            // only the first tap counts.
            Thread.sleep(400);
        }
        settle();
        assertEquals("the timer restarts on each dropped tap", 1, server.received("/user/channel_login").size());
        login.performClick();
        settle();
        assertEquals(2, server.received("/user/channel_login").size());
    }

    @Test
    public void deviceActivationIsTriedFourTimesAtMost() {
        server.settings.fail.add("/log/dev_init");
        launch(MainActivity.class);
        agreeAndGrant();
        pass(3);
        // Four tries in all: the first and three retries, then it gives up.
        assertEquals(4, server.received("/log/dev_init").size());
    }

    @Test
    public void eachPermissionIsAskedAtMostOnceIn48Hours() {
        long hour = 3600_000L;
        // 47 hours is inside the 48-hour window, so phone state is not asked; 49 hours is outside,
        // so storage is.
        setAskedAgo(Manifest.permission.READ_PHONE_STATE, 47 * hour);
        setAskedAgo(Manifest.permission.WRITE_EXTERNAL_STORAGE, 49 * hour);
        launch(MainActivity.class);
        tap("confirm");
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // Storage is denied and the follow-up dialog cancelled; the init still runs.
        grant(false);
        tap("cancel");
        pass(3);
        assertTrue(demoLog(), demoLog().contains("初始化成功"));

        // Asked within the window: the next start asks nothing and the init goes on by itself.
        launch(MainActivity.class);
        pass(3);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertTrue(demoLog(), demoLog().contains("初始化成功"));
    }

    @Test
    public void aPartlyDeniedPermissionRequestGoesOnToInitOnce() {
        launch(MainActivity.class);
        tap("confirm");
        // Only phone state is granted, so the request is partly denied and the init waits for the
        // dialog's answer.
        answer(Manifest.permission.READ_PHONE_STATE);
        assertTrue(server.received("/sdk/init").isEmpty());
        tap("cancel");
        pass(3);
        assertEquals(1, server.received("/sdk/init").size());
        // The denial and the cancel together start the init only once.
        assertEquals(demoLog(), 1, count(demoLog(), "初始化成功"));
    }

    @Test
    public void onlyReadStorageDeniedLetsTheInitGoOn() {
        // With everything else already granted, only read storage is asked for.
        shadowOf((Application) context).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launch(MainActivity.class);
        tap("confirm");
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        answer();
        pass(3);
        assertTrue(demoLog(), demoLog().contains("初始化成功"));
    }

    private void setAskedAgo(String permission, long ago) {
        // The last-asked time is kept in milliseconds as a string under "permission_time_" plus
        // the permission name; stepping it back by ago fakes an earlier request.
        SharePrefController.putStringData(SDKConstant.FT_PREFS, context, "permission_time_" + permission,
                String.valueOf(System.currentTimeMillis() - ago));
    }

    private static UserInfoBean account(String uname, String vname, String pwd) {
        UserInfoBean bean = new UserInfoBean();
        bean.setUname(uname);
        bean.setVname(vname);
        bean.setPwd(pwd);
        return bean;
    }
}
