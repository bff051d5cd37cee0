/*
 * Loads the game's identifiers from the game config XML in assets and stores them through
 * SDKDataConfig. The constructor parses first and then saves. The four fields start at built-in
 * defaults and are overwritten by any matching tags. They are stored even when parsing fails
 * partway, and each failure is reported to the init callback with code 210. An mdid already stored
 * and non-empty takes precedence over the one in the XML.
 */
package com.talroto.sdk.msdk.module.init;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.model.SDKConstant;
import com.talroto.sdk.msdk.model.init.SDKDataConfig;
import com.talroto.sdk.msdk.utils.LogUtil;

import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 功能：SDKGame_config.xml配置信息
 */
public class GetGameConfig {

    private SDKResultListener initCallback;

    /**
     * These defaults stay when the XML lacks a tag or cannot be read; with nothing parsed,
     * toString gives appid:1000001 | cchid:100 | mdid:100000 | app_cch_id:0.
     */
    private String appid = "1000001";
    private String cchid = "100";
    private String mdid = "100000";
    private String app_cch_id = "0";

    private Context context;

    public GetGameConfig(Context context, SDKResultListener initCallback) {
        this.context = context;
        this.initCallback = initCallback;
        // Order matters: parsing first lets getLocalRefer read the previously stored mdid before
        // saveConfigValue overwrites it.
        getGameInfo();
        saveConfigValue();
    }

    private void saveConfigValue() {
        SDKDataConfig.putAppId(context, appid);
        SDKDataConfig.putCCHID(context, cchid);
        SDKDataConfig.putMDID(context, mdid);
        SDKDataConfig.putAPPCCHID(context, app_cch_id);
    }


    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getCchid() {
        return cchid;
    }

    public void setCchid(String cchid) {
        this.cchid = cchid;
    }

    public String getMdid() {
        return mdid;

    }

    public void setMdid(String mdid) {
        this.mdid = mdid;
    }

    public String getAppcchid() {
        return app_cch_id;
    }

    public void setAppcchid(String appcchid) {
        this.app_cch_id = appcchid;
    }

    //获取game配置信息
    private void getGameInfo() {
        AssetManager am = context.getAssets();
        if (am == null) {
            LogUtil.e("Activity参数不能为空");
            if (initCallback != null) {
                initCallback.onFail(210, "Activity参数不能为空");
            }
            return;
        }
        // try-with-resources closes the asset stream on every exit path, including the early
        // return and exceptions.
        try (InputStream is = am.open(SDKConstant.FT_GAME_CONFIG)) {
            if (is == null) {
                LogUtil.e("SDKGame_config.xml文件不存在");
                if (initCallback != null) {
                    initCallback.onFail(210, "SDKGame_config.xml文件不存在");
                }
                return;
            }

            XmlPullParser pullParser = XmlPullParserFactory.newInstance().newPullParser();
            pullParser.setInput(is, "utf-8");
            int eventType = pullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG: {
                        if (pullParser.getName().equals("appid")) {
                            // nextText reads the element's text and leaves the parser on its
                            // END_TAG, so the later name checks in this case see the same name and
                            // match no other tag.
                            setAppid(pullParser.nextText().trim());
                        }

                        if (pullParser.getName().equals("cchid")) {
                            this.setCchid(pullParser.nextText().trim());
                        }

                        if (pullParser.getName().equals("mdid")) {
                            this.setMdid(getLocalRefer(context, pullParser.nextText().trim()));
                        }
                        if (pullParser.getName().equals("app_cch_id")) {
                            Log.i("talroto_sdk", "getGameInfo: ==========================>");
                            this.setAppcchid(pullParser.nextText().trim());
                        }
                        break;
                    }
                    default: {

                        break;
                    }
                }
                // Advances to the next event; after a tag handled by nextText this moves past its
                // END_TAG.
                eventType = pullParser.next();

            }
        } catch (Exception e) {
            // Any IO or XML error ends parsing; values read before the error are kept and still
            // saved by the constructor.
            LogUtil.e(e.getLocalizedMessage());
            LogUtil.e("SDKGame_config.xml文件配置错误");
            if (initCallback != null) {
                initCallback.onFail(210, "SDKGame_config.xml文件配置错误");
            }
            return;
        }
    }

    @Override
    public String toString() {
        return "appid:" + getAppid() + " | "
                + "cchid:" + getCchid() + " | "
                + "mdid:" + getMdid() + " | "
                + "app_cch_id:" + getAppcchid();
    }

    /**
     * 获取本地保存的mdid，本地没有时使用xml中的值
     *
     * @param context 上下文对象
     * @param mdid    xml中配置的mdid
     * @return mdid字符串
     */
    public String getLocalRefer(Context context, String mdid) {
        // Example: stored mdid 200123 with XML value 100000 returns 200123; a stored value that is
        // empty or null returns 100000.
        String sp_mdid = SDKDataConfig.getMDID(context);
        if (!TextUtils.isEmpty(sp_mdid)) {
            mdid = sp_mdid;
        }
        return mdid;
    }

}
