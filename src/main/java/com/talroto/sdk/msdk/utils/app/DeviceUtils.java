package com.talroto.sdk.msdk.utils.app;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备标识
 */
public class DeviceUtils {
    /**
     * Kept as passed in; getMac() reaches the application context from it itself.
     */
    private Context mContext;

    public DeviceUtils(Context context) {
        mContext = context;
    }

    /**
     * 设备唯一标识：优先 ANDROID_ID，取不到时生成随机标识
     */
    public String getKeyId() {
        // Same ANDROID_ID gives the same name-based UUID, so the id is stable. With no ID, each
        // call returns a new random one.
        String androidId = AppUtils.getAppDeviceId(mContext);
        if (TextUtils.isEmpty(androidId)) {
            return UUID.randomUUID().toString().replace("-", "");
        }
        return UUID.nameUUIDFromBytes(androidId.getBytes()).toString().replace("-", "");
    }

    public String getMac() {
        try {
            WifiManager wifi = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 无读取手机状态权限时返回空字符串
     */
    public String getImei() {
        try {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getImei();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }
}
