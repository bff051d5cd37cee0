/*
 * Builds form-parameter maps for the SDK's server calls and posts them to ApiUrl endpoints through
 * the shared FTHttpClient. These calls cover init, account login and registration, phone
 * verification codes, identity checks, pay orders, device, role, error and event reports, and
 * product lookup. Most public methods fill a fresh HashMap, pass it through addCommonParams (which
 * delegates to FTHttpUtils) and hand it to reauset. reauset checks connectivity, may show one
 * ProgressDialog shared by the whole instance, and wraps the caller's callback so the dialog is
 * dismissed after each result. The fire-and-forget helpers supply their own callbacks that only
 * log.
 */
package com.talroto.sdk.http.api;

import android.content.Context;
import android.util.Log;

import com.talroto.sdk.gamesdk.model.FTGameSDKConstant;
import com.talroto.sdk.http.api.client.FTHttpClient;
import com.talroto.sdk.msdk.model.SDKConstant;
import com.talroto.sdk.msdk.model.init.SDKDataConfig;
import com.talroto.sdk.msdk.model.login.LoginDataConfig;
import com.talroto.sdk.msdk.model.pay.MPayInfo;
import com.talroto.sdk.msdk.utils.LogUtil;
import com.talroto.sdk.msdk.utils.ProgressDialog;
import com.talroto.sdk.msdk.utils.SDKUtils;
import com.talroto.sdk.msdk.utils.ToastUtils;
import com.talroto.sdk.msdk.utils.app.AppUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpManager {

    /**
     * Built from the same context in the constructor; used here for encodeSpecial, which wraps the
     * JSON user info sent as the uinfo field.
     */
    private SDKUtils sdkUtils;

    /**
     * Used for every config lookup, the dialog, toasts and the FTHttpClient instance lookup, so it
     * must stay usable for as long as requests may be issued.
     */
    private Context mContext;

    public HttpManager(Context context) {
        this.mContext = context;
        this.sdkUtils = new SDKUtils(context);
    }

    /**
     * Both init calls send only the common parameters and differ just in the endpoint they post
     * to.
     */
    public void initReauest(FTHttpClient.OpenCallBack callBack) {
        HashMap<String, String> params = new HashMap<>();
        reauset(ApiUrl.SDK_INIT, addCommonParams(mContext, params), callBack, false);
    }

    public void initSIMReauest(FTHttpClient.OpenCallBack callBack) {
        HashMap<String, String> params = new HashMap<>();
        reauset(ApiUrl.SDK_ML_INIT, addCommonParams(mContext, params), callBack, false);
    }


    /**
     * Unlike the other requests this one skips addCommonParams and builds its own fields: a Unix
     * time in seconds (1700000000123 ms becomes "1700000000"), the channel and app ids, and a
     * signature.
     */
    public void requestPolicyConfig(FTHttpClient.OpenCallBack callBack) {
        HashMap<String, String> params = new HashMap<>();
        params.put("tm", (System.currentTimeMillis() / 1000) + "");
        params.put("cchid", SDKDataConfig.getCCHID(mContext));
        params.put("appid", SDKDataConfig.getAppID(mContext));
        params.put("app_cch_id", SDKDataConfig.getAPPCCHID(mContext));
        try {
            // The signature is computed over the map as filled so far, so a field added after this
            // line would not be covered. If getSignature throws IOException, the request is still
            // sent without a sign field.
            params.put("sign", FTHttpUtils.getSignature(params, mContext));
        } catch (IOException e) {
            e.printStackTrace();
        }
        reauset(ApiUrl.SDK_POLICY_CONFIG, params, callBack, false);
    }

    /**
     * Created lazily in reauset and reused by every request made through this instance.
     */
    private ProgressDialog dialog;

    /**
     * Name and password go into one JSON object, passed through encodeSpecial and sent as the
     * single uinfo field rather than as separate form fields. If building the JSON throws, uinfo
     * is left out and the request is still sent.
     */
    public void loginReauest(String uname, String pwd, FTHttpClient.OpenCallBack callBack, boolean isShowLoding) {
        HashMap<String, String> params = new HashMap<>();
        JSONObject obj = new JSONObject();
        try {
            obj.put("vname", uname);
            obj.put("pwd", pwd);
            params.put("uinfo", sdkUtils.encodeSpecial(obj.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        reauset(ApiUrl.FTSDK_LOGIN, addCommonParams(mContext, params), callBack, isShowLoding);
    }


    /**
     * Token login sends the token as a plain form field and only the name inside uinfo; no
     * password is involved.
     */
    public void loginByTokenRequest(String access_token, String vname, FTHttpClient.OpenCallBack callBack, boolean isShowLoading) {
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", access_token);
        try {
            JSONObject obj = new JSONObject();
            obj.put("vname", vname);
            params.put("uinfo", sdkUtils.encodeSpecial(obj.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        reauset(ApiUrl.FTSDK_TOKEN_LOGIN, addCommonParams(mContext, params), callBack, isShowLoading);
    }


    /**
     * Registration always shows the loading dialog, while the login methods let the caller decide.
     */
    public void regAccountReauest(String uname, String pwd, FTHttpClient.OpenCallBack callBack) {
        HashMap<String, String> params = new HashMap<>();

        JSONObject obj = new JSONObject();
        try {
            obj.put("vname", uname);
            obj.put("pwd", pwd);
            params.put("uinfo", sdkUtils.encodeSpecial(obj.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        reauset(ApiUrl.FTSDK_ACCOUNT_REG, addCommonParams(mContext, params), callBack, true);
    }


    /**
     * The phone number is sent as vname and the SMS code is attached with the LOGIN_BY_PHONE_VCODE
     * type. Each phone method sends a different SDKConstant vcode_type with its code.
     */
    public void loginByPhoneRequest(String phone, String code, FTHttpClient.OpenCallBack callBack) {
        HashMap<String, String> params = new HashMap<>();
        params.put("vcode", code);
        params.put("vcode_id", "100");
        params.put("vcode_type", SDKConstant.LOGIN_BY_PHONE_VCODE);

        try {
            JSONObject obj = new JSONObject();
            obj.put("vname", phone);
            params.put("uinfo", sdkUtils.encodeSpecial(obj.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        reauset(ApiUrl.FTSDK_LOGIN_PHONE, addCommonParams(mContext, params), callBack, true);
    }

    /**
     * 快速登录，获取账号
     *
     * @param callBack
     */
    public void getAccount(FTHttpClient.OpenCallBack callBack) {
        // Only the common parameters are sent, and the loading dialog is always shown.
        HashMap<String, String> params = new HashMap<>();
        reauset(ApiUrl.FTSDK_CREATE_ACCOUNT_LOGIN, addCommonParams(mContext, params), callBack, true);
    }


    /**
     * The caller passes vcode_type, so this one method requests codes for whichever flow the
     * caller names; no loading dialog is shown.
     */
    public void getVCodeReauest(String phone, String vcode_type, FTHttpClient.OpenCallBack callBack) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("vcode_type", vcode_type);
        params.put("vcode_id", "100");
        reauset(ApiUrl.FTSDK_GET_PHONE_VCODE, addCommonParams(mContext, params), callBack, false);
    }

    /**
     * Registration and password recovery build the same uinfo and code fields and differ only in
     * the vcode_type constant and endpoint. The code fields are put inside the try block, so a
     * JSON failure drops them along with uinfo.
     */
    public void phoneRegReauest(String phone, String vcode, String pwd, FTHttpClient.OpenCallBack callBack) {
        HashMap<String, String> params = new HashMap<>();
        JSONObject obj = new JSONObject();
        try {
            obj.put("vname", phone);
            obj.put("pwd", pwd);
            params.put("uinfo", sdkUtils.encodeSpecial(obj.toString()));

            params.put("vcode", vcode);
            params.put("vcode_id", "100");
            params.put("vcode_type", SDKConstant.REG_PHONE_VCODE);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        reauset(ApiUrl.FTSDK_PHONE_REG, addCommonParams(mContext, params), callBack, true);
    }


    public void findPasswordReauest(String phone, String vcode, String pwd, FTHttpClient.OpenCallBack callBack) {
        HashMap<String, String> params = new HashMap<>();
        JSONObject obj = new JSONObject();
        try {
            obj.put("vname", phone);
            obj.put("pwd", pwd);
            params.put("uinfo", sdkUtils.encodeSpecial(obj.toString()));

            params.put("vcode", vcode);
            params.put("vcode_id", "100");
            params.put("vcode_type", SDKConstant.FIND_PWD_VCODE);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        reauset(ApiUrl.FTSDK_FIND_PASSWORD, addCommonParams(mContext, params), callBack, true);
    }


    /**
     * Binding and certification authenticate with the stored token from getWkLoginToken, whereas
     * sdkEventRequest reads getLoginToken.
     */
    public void bindPhoneReauest(String phone, String vcode, FTHttpClient.OpenCallBack callBack, boolean isShowLoading) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("vcode", vcode);
        params.put("vcode_id", "100");
        params.put("vcode_type", SDKConstant.BIND_PHONE_VCODE);
        params.put("access_token", LoginDataConfig.getWkLoginToken(mContext));
        reauset(ApiUrl.FTSDK_BIND_PHONE, addCommonParams(mContext, params), callBack, isShowLoading);

    }

    public void certificateReauest(String id, String name, FTHttpClient.OpenCallBack callBack, boolean isShowLoading) {
        HashMap<String, String> params = new HashMap<>();
        params.put("id_num", id);
        params.put("rname", name);
        params.put("access_token", LoginDataConfig.getWkLoginToken(mContext));
        reauset(ApiUrl.FTSDK_PERSONAL_CERT, addCommonParams(mContext, params), callBack, isShowLoading);
    }

    /**
     * Copies the pay info field by field. Numeric getters become strings through + "", and string
     * getters are put as returned. The game's extra data goes in cp_ext and appInfo goes in ext.
     * The access token comes from the MPayInfo, not from stored login data.
     */
    public void payOrderRequest(MPayInfo dPayInfo, String appInfo, FTHttpClient.OpenCallBack callBack) {
        HashMap<String, String> params = new HashMap<>();
        params.put("order_amt", dPayInfo.getDmoney() + "");
        params.put("cp_order_no", dPayInfo.getDoid());
        params.put("role_id", dPayInfo.getDrid());
        params.put("role_name", dPayInfo.getDrname());
        params.put("role_level", dPayInfo.getDrlevel() + "");
        params.put("server_id", dPayInfo.getDsid() + "");
        params.put("server_name", dPayInfo.getDsname());
        params.put("product_name", dPayInfo.getProductName());

        params.put("cp_ext", dPayInfo.getDext());
        params.put("ext", appInfo);

        params.put("role_type", dPayInfo.getRoleType());
        params.put("role_gender", dPayInfo.getRoleGender());
        params.put("sociaty_id", dPayInfo.getPartyId() + "");
        params.put("sociaty_name", dPayInfo.getPartyName());
        params.put("sociaty_rank", dPayInfo.getPartyRank());
        params.put("product_id", dPayInfo.getProductId() + "");
        params.put("product_amount", dPayInfo.getProductNum() + "");
        params.put("product_desc", dPayInfo.getProductDesc());

        params.put("access_token", dPayInfo.getAccess_token());
        reauset(ApiUrl.SDK_PAY_ORDER, addCommonParams(mContext, params), callBack, false);
    }


    /**
     * Collects package name, fixed SDK version and os values, MAC from SDKDataConfig, screen width
     * and height in pixels, network type, brand, model, OS version and the app device id.
     */
    public void deviceInitRequest(FTHttpClient.OpenCallBack callBack) {
        HashMap<String, String> params = new HashMap<>();
        params.put("pkg_name", mContext.getPackageName());
        params.put("sdk_ver", "2.1.0");
        params.put("mac", SDKDataConfig.getDeviceMac(mContext));
        params.put("wpi", AppUtils.getWpixels(mContext) + "");
        params.put("hpi", AppUtils.getHpixels(mContext) + "");
        params.put("os", "android");
        params.put("net", AppUtils.getNetType(mContext));
        params.put("dev_brand", AppUtils.getBrand());
        params.put("dev_model", AppUtils.getModel());
        params.put("os_ver", AppUtils.getOSversion());
        params.put("app_dev", AppUtils.getAppDeviceId(mContext));

        reauset(ApiUrl.SDK_DEVICE_INIT, addCommonParams(mContext, params), callBack, false);
    }


    /**
     * A response code of 200 is logged as success and any other code as failure, together with the
     * info map. Transport failures reach the empty onFail and produce no output.
     */
    public void roleInfoPost(final String action, final HashMap<String, String> infos) {
        roleDataReauest(action, infos, new FTHttpClient.OpenCallBack() {
            @Override
            public void onSuccess(ResponseData responseData) {
                if (responseData.getCode() == 200) {
                    LogUtil.w(action + "上报成功");
                    Log.w("roleInfo", action + "上报成功, info: " + infos.toString());
                } else {
                    Log.w("roleInfo", action + "上报失败, info: " + infos.toString());
                }
            }

            @Override
            public void onFail(int code, String error) {
            }
        });
    }

    /**
     * The role fields are serialised into one JSON string by mapToJson and sent next to the stored
     * login uinfo read from LoginDataConfig.
     */
    public void roleDataReauest(String action, HashMap<String, String> infos, FTHttpClient.OpenCallBack callBack) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", action);
        params.put("uinfo", LoginDataConfig.getLoginUinfo(mContext));
        params.put("role_info", SDKUtils.mapToJson(infos));
        reauset(ApiUrl.SDK_ROLE_INFO, addCommonParams(mContext, params), callBack, false);
    }


    /**
     * The channel login data is URL-encoded as UTF-8 before being put in the map. UTF-8 is a
     * charset every Java platform must support, so the catch is not expected to run.
     */
    public void mLogin(String data, FTHttpClient.OpenCallBack callBack) {
        HashMap<String, String> params = new HashMap<>();
        try {
            params.put("cch_login_data", URLEncoder.encode(data, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        reauset(ApiUrl.SDK_LOGIN_VAREFY_TOKEN, addCommonParams(mContext, params), callBack, false);
    }

    /**
     * Same pattern as roleInfoPost, except that only a 200 response is logged; other codes and
     * failures are silent.
     */
    public void sdkErrorLogPost(final String type, String msg) {
        sdkErrorLog(type, msg, new FTHttpClient.OpenCallBack() {
            @Override
            public void onSuccess(ResponseData responseData) {
                if (responseData.getCode() == 200) {
                    LogUtil.w(type + "错误日志上报成功");
                }
            }

            @Override
            public void onFail(int code, String error) {

            }
        });
    }

    /**
     * Repeats the SDK version, brand, model, OS and network fields also sent by deviceInitRequest,
     * next to the error type and message.
     */
    public void sdkErrorLog(String type, String msg, FTHttpClient.OpenCallBack callBack) {
        HashMap<String, String> params = new HashMap<>();
        params.put("action", type);
        params.put("err_msg", msg);
        params.put("sdk_ver", "2.1.0");
        params.put("dev_brand", AppUtils.getBrand());
        params.put("dev_model", AppUtils.getModel());
        params.put("os_ver", AppUtils.getOSversion());
        params.put("os", "android");
        params.put("net", AppUtils.getNetType(mContext));
        reauset(ApiUrl.SDK_ERROR, addCommonParams(mContext, params), callBack, false);
    }

    /**
     * On a 200 response the event name is logged with the current init time; other results are
     * ignored.
     */
    public void sdkAction(final String action) {
        sdkActionRequest(action, new FTHttpClient.OpenCallBack() {
            @Override
            public void onSuccess(ResponseData responseData) {
                if (responseData.getCode() == 200) {
                    LogUtil.eventLog("action：" + action + ",上报成功,initTime = " + FTGameSDKConstant.initSuccessTime);
                }
            }

            @Override
            public void onFail(int code, String error) {

            }
        });
    }

    /**
     * init_time is read from the static FTGameSDKConstant.initSuccessTime at call time, so the
     * value sent is whatever that field holds when the event is reported.
     */
    public void sdkActionRequest(String action, FTHttpClient.OpenCallBack callBack) {
        HashMap<String, String> params = new HashMap<>();
        params.put("event_id", action);
        params.put("init_time", FTGameSDKConstant.initSuccessTime);
        reauset(ApiUrl.SDK_USERDATA_TRACK, addCommonParams(mContext, params), callBack, false);
    }


    /**
     * click_time is the current Unix time in seconds, computed the same way as in
     * requestPolicyConfig.
     */
    public void sdkEventRequest(String actionType, FTHttpClient.OpenCallBack callBack) {
        HashMap<String, String> params = new HashMap<>();
        params.put("event_tag", actionType);
        params.put("click_time", (System.currentTimeMillis() / 1000) + "");
        params.put("access_token", LoginDataConfig.getLoginToken(mContext));
        reauset(ApiUrl.SDK_LOG, addCommonParams(mContext, params), callBack, false);
    }

    /**
     * 获取商品
     *
     * @param cchid
     * @param callBack
     */
    public void getProduct(String cchid, FTHttpClient.OpenCallBack callBack) {
        // Bypasses reauset and addCommonParams. The channel id is appended straight to the URL and
        // an empty map is sent by GET, with no connectivity check and the loading flag false.
        HashMap<String, String> params = new HashMap<>();
        FTHttpClient.getInstance(mContext).get(ApiUrl.SDK_PRODUCT + cchid, params, callBack, false);
    }


    /**
     * Single path for every POST here except getProduct, which uses GET directly.
     */
    private void reauset(String url, HashMap<String, String> params, final FTHttpClient.OpenCallBack callBack, boolean isShowLoading) {
        // Built on first use rather than in the constructor, and kept for all later calls.
        if (dialog == null) {
            dialog = new ProgressDialog(mContext);
        }
        // When offline, a toast is shown and the method returns without calling either callback
        // method, so the caller receives no result at all.
        if (!AppUtils.isNetworkAvailable(mContext)) {
            ToastUtils.showToast(mContext, "请检查网络是否链接");
            return;
        }


        // The dialog is shown only for requests that ask for it, but the wrappers below dismiss it
        // for every request.
        if (isShowLoading && dialog != null && mContext != null) {
            dialog.show();
        }
        FTHttpClient.getInstance(mContext).post(url, params, new FTHttpClient.OpenCallBack() {
            @Override
            public void onSuccess(ResponseData responseData) {
                // The caller's callback runs before the dialog is dismissed, so anything it opens
                // appears while the dialog is still up. Because the dialog is shared, whichever
                // request finishes first hides it, even if another request that showed it is still
                // pending.
                callBack.onSuccess(responseData);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onFail(int code, String error) {
                // Failure follows the same order as success: the caller is told first, then the
                // shared dialog is hidden if it is showing.
                callBack.onFail(code, error);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }


    /**
     * Delegates to FTHttpUtils. On IOException the stack trace is printed and null is returned,
     * and that null is what the calling method passes on to reauset.
     */
    private HashMap<String, String> addCommonParams(Context context, HashMap<String, String> params) {
        HashMap<String, String> addParams = null;
        try {
            addParams = FTHttpUtils.addCommonParams(context, params);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return addParams;
    }


}
