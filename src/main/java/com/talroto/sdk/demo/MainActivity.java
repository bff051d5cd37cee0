/*
 * Drives a demo screen that exercises the game SDK. onCreate binds each button to one SDK call and
 * then starts initialization, whose success callback sets isInitSuccess; login and logout check
 * that flag before calling the SDK. A successful login stores the returned token, which pay later
 * copies into the order, and switches the layout to the logged-in panel. Logout and the SDK's
 * back-to-login callback switch the layout back and reopen login. Each Activity lifecycle event is
 * passed on to the SDK after the framework's own handling, and every result is appended to an
 * on-screen log through writeLog.
 */
package com.talroto.sdk.demo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talroto.sdk.gamesdk.module.login.TipsDialog;
import com.talroto.sdk.msdk.TalroToGameSDK;
import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.model.SDKConstant;
import com.talroto.sdk.msdk.model.pay.MPayInfo;
import com.talroto.sdk.msdk.module.init.GetGameConfig;
import com.talroto.sdk.msdk.utils.SDKUtils;

import java.util.HashMap;
import java.util.Properties;

/**
 * @Description: demo入口
 */
public class MainActivity extends Activity {

    /**
     * Log view that writeLog appends to; writeLog also expects its direct parent to be a
     * ScrollView.
     */
    private TextView textView;
    /**
     * Token from the last successful login, read later by pay; it stays the empty string until a
     * login succeeds.
     */
    private String token = "";
    /**
     * Set to true only in the init success callback and never reset; login and logout refuse to
     * run while it is false.
     */
    private boolean isInitSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they would return null.
        this.setContentView(R.layout.sim_demo_activity);

        textView = findViewById(R.id.demo_toast);
        // Listeners are bound before init starts, so a tap on login before the init callback
        // arrives only logs the not-initialized message.
        setOnClick();
        initSDK();

        // Start in the logged-out state, with only the login button visible.
        showLayout(false);
    }


    /**
     * 绑定点击事件
     */
    private void setOnClick() {
        findViewById(R.id.loginBtn).setOnClickListener(v -> login());
        findViewById(R.id.changeAccountBtn).setOnClickListener(v -> logout());
        findViewById(R.id.payBtn).setOnClickListener(v -> pay());
        findViewById(R.id.showExit).setOnClickListener(v -> exit());
        findViewById(R.id.creatRoleBtn).setOnClickListener(v -> createNewRole());
        findViewById(R.id.submitDataBtn).setOnClickListener(v -> enterGame());
        findViewById(R.id.upgradeDataBtn).setOnClickListener(v -> updateRole());
        findViewById(R.id.getappconfigBtn).setOnClickListener(v -> getAppSDKConfig());
        findViewById(R.id.showpolicy).setOnClickListener(v -> showPolicy());
        findViewById(R.id.getOaid).setOnClickListener(v -> getOaid());
        findViewById(R.id.clearLog).setOnClickListener(v -> {
            // Shows a tips dialog whose callbacks do nothing, then empties the log text.
            TipsDialog tipsDialog = new TipsDialog(MainActivity.this, new SDKResultListener() {
                @Override
                public void onSuccess(Bundle bundle) {
                }

                @Override
                public void onFail(int code, String msg) {
                }
            }, "哈哈哈哈哈哈哈哈哈");
            tipsDialog.show();
            if (textView!=null){
                textView.setText("");
            }
        });
    }

    /**
     * 初始化接口
     */
    private void initSDK() {
        // The init result arrives later through the listener, and only onSuccess unlocks login and
        // logout.
        TalroToGameSDK.getInstance().initSDK(this, BuildConfig.myAppKey, new SDKResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                writeLog("初始化成功");
                isInitSuccess = true;
            }

            @Override
            public void onFail(int code, String msg) {
                writeLog("初始化失败：" + msg);
            }
        });

        // Registered right after init is started rather than inside its success callback, so it is
        // in place whatever the init outcome.
        TalroToGameSDK.getInstance().setBackToLoginListener(new SDKResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                // The SDK can ask the game to return to login at any time; this demo responds by
                // putting the layout back to the logged-out state and opening the login flow again
                // straight away.
                writeLog("重制游戏状态，回到登陆界面，请手动调用登录，再次弹出登录界面进行登录");
                showLayout(false);
                login();
            }

            @Override
            public void onFail(int code, String msg) {
                writeLog("不作处理");
            }
        });
    }

    /**
     * 读取SDKmulti_info中的渠道配置信息
     */
    private String getChannelConfig(String cfkey) {
        // Reads the SDKmulti_info properties file through SDKUtils; it returns null when the key
        // or the file is absent.
        Properties properties = SDKUtils.readProperties(this, SDKConstant.MULTI_CONFIG_FILE);
        return properties == null ? null : properties.getProperty(cfkey);
    }

    /**
     * 登录接口，登录结果以onSuccess/onFail回调返回
     */
    private void login() {
        // Without this guard the SDK login would be called before init has reported success.
        if (!isInitSuccess) {
            writeLog("初始化未完成！");
            return;
        }

        TalroToGameSDK.getInstance().login(this, new SDKResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                writeLog("登陆成功:\n\n token: " + bundle.getString("login_token") +
                        "\n\n appid: " + bundle.getString("appid") +
                        "\n\n cchid: " + bundle.getString("cchid") +
                        "\n\n app_cch_id: " + bundle.getString("app_cch_id")
                );
                // Kept for pay(). If the bundle has no such key, getString returns null and the
                // token becomes null.
                token = bundle.getString("login_token");
                showLayout(true);
            }

            @Override
            public void onFail(int code, String msg) {
                writeLog("登陆失败 ： " + msg);
            }
        });
    }

    /**
     * 登出接口，登出结果以onSuccess/onFail回调返回
     */
    private void logout() {
        if (!isInitSuccess) {
            writeLog("初始化未完成！");
            return;
        }

        TalroToGameSDK.getInstance().logout(this, new SDKResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                writeLog("登出成功:");
                // After a successful logout the demo resets the layout and reopens login at once,
                // the same way the back-to-login callback does.
                showLayout(false);
                login();
            }

            @Override
            public void onFail(int code, String msg) {
                writeLog("登出失败 ： " + msg);
            }
        });
    }

    /**
     * 角色支付
     * 支付成功与否以接口返回为准
     */
    private void pay() {
        MPayInfo payInfo = new MPayInfo();
        //支付价格，此处指定为0.01
        payInfo.setDmoney(0.01f);

        //订单唯一标识
        payInfo.setDoid("oid" + System.currentTimeMillis() / 1000);

        //角色ID
        payInfo.setDrid("12321");

        //角色名字
        payInfo.setDrname("角色1");

        //角色等级
        payInfo.setDrlevel(100);

        //服务器ID
        payInfo.setDsid("1");

        //服务器名字
        payInfo.setDsname("大宝剑");

        //商品名称
        payInfo.setProductName("天国的鸡派");

        //角色类型(角色类型，如：战士/术士等)
        payInfo.setRoleType("法师");

        //角色性别(角色性别，如：男/女)
        payInfo.setRoleGender("男");

        //公会Id
        payInfo.setPartyId("1");

        //公会名称
        payInfo.setPartyName("怪人协会");

        //公会等级
        payInfo.setPartyRank("天梯100");

        //商品数量
        payInfo.setProductNum(1);

        //商品Id
        payInfo.setProductId("1001");

        //商品描述
        payInfo.setProductDesc("一块过期的鸡派");

        //透传参数
        payInfo.setDext("啊啊啊啊");

        // Uses the token from the last login, which is the empty string if no login has happened
        // yet.
        payInfo.setAccess_token(token);

        // Only success or failure is logged; the failure code and message are not shown.
        TalroToGameSDK.getInstance().pay(this, payInfo, new SDKResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                writeLog("支付成功");
            }

            @Override
            public void onFail(int code, String msg) {
                writeLog("支付失败");
            }
        });
    }

    /**
     * 创建角色
     */
    private void createNewRole() {
        // All three role reports build their data with getRoleInfo. Create and enter send level 1,
        // and upgrade sends level 10.
        TalroToGameSDK.getInstance().createRoleInfo(this, getRoleInfo(1));
    }

    /**
     * 进入游戏
     */
    private void enterGame() {
        TalroToGameSDK.getInstance().enterGameInfo(this, getRoleInfo(1));
    }

    /**
     * 升级
     */
    private void updateRole() {
        TalroToGameSDK.getInstance().upgradeRoleInfo(this, getRoleInfo(10));
    }

    /**
     * 获取appId，渠道号，子渠道号sdk自动读取的
     */
    private void getAppSDKConfig() {
        // Values are concatenated as returned, so a null field prints as "null" in the log.
        GetGameConfig gameConfig = TalroToGameSDK.getInstance().getGameConfig();
        writeLog("appid:" + gameConfig.getAppid() + " \ncchid:" + gameConfig.getCchid() +
                " \napp_cch_id:" + gameConfig.getAppcchid());
    }

    /**
     * 显示SDK隐私授权界面
     */
    private void showPolicy() {
        // Uses the same app key as initSDK; on failure only the SDK's message is logged.
        TalroToGameSDK.getInstance().showPolicyView(this, BuildConfig.myAppKey, new SDKResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                writeLog("用户同意");
            }

            @Override
            public void onFail(int code, String msg) {
                writeLog(msg);
            }
        });
    }

    /**
     * 退出游戏
     */
    private void exit() {
        TalroToGameSDK.getInstance().exit(MainActivity.this, new SDKResultListener() {
            @Override
            public void onSuccess(Bundle b) {
                // Ends the process with status 0 once the SDK reports success. On failure nothing
                // happens and the activity stays open.
                System.exit(0);
            }

            @Override
            public void onFail(int code, String msg) {

            }
        });
    }

    /**
     * 获取Oaid
     */
    private void getOaid() {
        // Whatever getOaid returns is logged directly, and a null prints as "null".
        writeLog("oaid:" + TalroToGameSDK.getInstance().getOaid(this));
    }

    // 以下方法将Activity生命周期转发给SDK

    @Override
    protected void onStart() {
        super.onStart();
        // In each forwarder super runs first, so the framework handles the event before the SDK
        // receives it.
        TalroToGameSDK.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        TalroToGameSDK.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TalroToGameSDK.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TalroToGameSDK.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        TalroToGameSDK.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TalroToGameSDK.getInstance().onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the SDK receive results of activities started from this one, along with the
        // original request code.
        TalroToGameSDK.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        TalroToGameSDK.getInstance().onNewIntent(this, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        TalroToGameSDK.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * 获取DEMO 角色内容
     */
    private HashMap<String, String> getRoleInfo(int level) {
        // The role data is fixed; only roleLevel and timeLevelUp change between calls.
        HashMap<String, String> roleInfo = new HashMap<>();
        roleInfo.put("roleId", "12321");
        roleInfo.put("roleName", "大妈");
        roleInfo.put("roleLevel", String.valueOf(level));
        roleInfo.put("serverId", "1");
        roleInfo.put("serverName", "开天辟地");
        roleInfo.put("balance", "100");
        roleInfo.put("vip", "7");
        roleInfo.put("partyName", "葫芦娃家族");
        roleInfo.put("extra", "");
        // Epoch seconds converted to a decimal string by concatenating with "", for example
        // "1700000000".
        roleInfo.put("timeLevelUp", "" + System.currentTimeMillis() / 1000);
        roleInfo.put("power", "-1");
        roleInfo.put("careerLevel", "-1");
        roleInfo.put("roleType", "-1");//角色职位
        roleInfo.put("campId", "-1");//角色所属阵营Id
        roleInfo.put("campName", "");//角色所属阵营名
        roleInfo.put("partyId", "-1");//角色所属公会Id
        roleInfo.put("partyRank", "-1");//角色所属公会等级或Rank
        roleInfo.put("partyPosition", "");//角色所属公会职位
        roleInfo.put("currencyTotal", "0");//角色所属总充值
        roleInfo.put("prefectureId", "-1");//角色所属分区Id
        roleInfo.put("prefectureName", "");//角色所属分区名
        roleInfo.put("roleSex", "");//角色性别

        return roleInfo;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed to exit(), so the default back handling never finishes the
        // activity; it closes only when exit succeeds.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void showLayout(boolean isLogin) {
        // Exactly one of the login button and the after-login panel is visible at any time.
        if (isLogin) {
            findViewById(R.id.loginBtn).setVisibility(View.GONE);
            findViewById(R.id.after_login_layout).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.loginBtn).setVisibility(View.VISIBLE);
            findViewById(R.id.after_login_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Demo专用
     */
    private void writeLog(String log) {
        if (textView != null) {
            String str = textView.getText().toString();
            // Text that is empty or only whitespace counts as empty, so the first entry opens with
            // a separator line and later entries are appended after a newline. For example,
            // logging "A" into an empty view gives "---\nA\n---", and then logging "B" gives
            // "---\nA\n---\nB\n---".
            if (!TextUtils.isEmpty(str.trim())) {
                str += "\n" + log + "\n--------------------------------";
            } else {
                str = "--------------------------------\n" + log + "\n--------------------------------";
            }

            textView.setText(str);
            // The cast throws ClassCastException if the view's direct parent is not a ScrollView.
            ScrollView scrollView = (ScrollView) textView.getParent();
            // Posted so the scroll runs after the new text has been laid out, when getBottom
            // already reflects the taller view.
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, textView.getBottom());
                }
            });
        }
    }
}
