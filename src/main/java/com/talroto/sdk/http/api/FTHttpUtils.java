/*
 * Builds the parameter sets the SDK sends to its server and parses the server's replies.
 * addCommonParams adds app, channel, device and user-agent fields and a timestamp to a caller's
 * map, then signs the whole map with getSignature, an MD5 over the sorted non-empty fields and an
 * app key. buildPayParams and buildUinfoUrl run that on page-specific fields and append the result
 * to a page URL as an encoded query. responseData reads the code, msg and data fields of a JSON
 * reply into a ResponseData.
 */
package com.talroto.sdk.http.api;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.talroto.sdk.msdk.model.init.SDKDataConfig;
import com.talroto.sdk.msdk.model.login.LoginDataConfig;
import com.talroto.sdk.msdk.model.pay.MPayInfo;
import com.talroto.sdk.msdk.utils.ChannelUtils;
import com.talroto.sdk.msdk.utils.LogUtil;
import com.talroto.sdk.msdk.utils.NetworkUtils;
import com.talroto.sdk.msdk.utils.SDKUtils;
import com.talroto.sdk.msdk.utils.app.AppUtils;
import com.talroto.sdk.msdk.utils.app.PhoneUtils;

import java.io.IOException;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用工具类
 */
public class FTHttpUtils {

    /**
     * 通用参数
     */
    public static HashMap<String, String> addCommonParams(Context context, HashMap<String, String> params) throws IOException {
		// Time is in whole seconds, so 1234567 ms becomes "1234".
		params.put("tm", (System.currentTimeMillis()/1000) + "");
		params.put("appid", SDKDataConfig.getAppID(context));
        params.put("cchid", SDKDataConfig.getCCHID(context));
        params.put("app_cch_id", SDKDataConfig.getAPPCCHID(context));
        params.put("mdid", ChannelUtils.getChannelSdk(context));
        params.put("dev_id", new SDKUtils(context).getDev());
        params.put("sdk_ver", "2.1.0");
        params.put("app_ver", AppUtils.getVersionName(context));
        params.put("app_verno", AppUtils.getVersionCode(context)+"");
        params.put("pkg_name", context.getPackageName());
        params.put("oaid", SDKDataConfig.getOAID(context));
        params.put("app_dev", AppUtils.getAppDeviceId(context));
        params.put("dev_brand", PhoneUtils.getDiviceBrand());
		params.put("dev_model", PhoneUtils.getDeviceModel());
        params.put("net", NetworkUtils.getCurrentNetworkType(context));
        params.put("os", "android");
        params.put("os_ver", Build.VERSION.SDK_INT + "");
        // Width and height come from two separate getDisplay calls.
        params.put("wpi", PhoneUtils.getDisplay(context).x + "");
        params.put("hpi", PhoneUtils.getDisplay(context).y + "");

        params.put("az_imei", SDKDataConfig.getDeviceIMEI(context));
        params.put("mac", SDKDataConfig.getDeviceMac(context));
        // These keys go out empty, and getSignature leaves empty values out of the signed string.
        params.put("az_advid", "");
        params.put("az_id", "");
        params.put("ios_idfa", "");
        params.put("ios_idfv", "");
        params.put("user_agent", SDKDataConfig.getUA(context));
        // Signing comes last so it covers every field put above; a field added to the map after
        // this is not covered.
        String sign = getSignature(params, context);  
        params.put("sign", sign);
		return params;
	}

    /**
     * 获取签名
     */
    public static String getSignature(HashMap<String, String> params, Context context) throws IOException {
        // The TreeMap sorts keys in String order, so the signed string does not depend on HashMap
        // iteration order.
        TreeMap<String, String> map = new TreeMap<String, String>(params);
        
        StringBuilder baseString = new StringBuilder();
        
        for (Map.Entry<String, String> entry : map.entrySet()) {
        	// Null and empty values are skipped, so {b=2, a=1, c=} gives "a=1&b=2&" before the key
        	// is appended.
        	if (!TextUtils.isEmpty(entry.getValue())) {
        		String reVal = null;
                switch (entry.getKey()){
					case "receipt_sign":
					case "cch_login_data":
                        // These two values are URL-decoded first, so they are signed in decoded
                        // form.
                        reVal = URLDecoder.decode(entry.getValue(), "utf-8");
						break;
					default:
						reVal = entry.getValue();
						break;
                }
                baseString.append(entry.getKey()).append("=").append(reVal).append("&");
			}
        }

        // The app key follows the trailing '&' with no name.
        baseString.append(SDKUtils.getSecretKey(context));
        
        byte[] digest;

        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            digest = md5.digest(baseString.toString().getBytes("UTF-8"));
        }
        catch(GeneralSecurityException e) {
        	// A missing MD5 algorithm surfaces as IOException, the same type the UTF-8 encoding
        	// calls declare.
        	throw new IOException(e);
        }

        StringBuilder hexDigest = new StringBuilder();
        for(int i=0; i< digest.length; i++) {
        	// Masking with 0xff turns a byte of -1 into 255, giving "ff"; a byte of 10 gives "a",
        	// padded to "0a", so the 16-byte digest always yields 32 lowercase hex digits.
        	String hex = Integer.toHexString(digest[i]&0xff);
        	if(hex.length() == 1) hexDigest.append("0");
        	hexDigest.append(hex);
        }
        return hexDigest.toString();
    }
    
    public static ResponseData responseData(String result) {
    	ResponseData data=null;
		int retCode = 0;
		String retMsg = "";
		String response = "";
		try {
			JSONObject json = new JSONObject(result);
			// Absent or JSON-null fields keep their defaults of 0 and empty strings.
			if (!json.isNull("code")) {
                retCode = json.getInt("code");
            }
            if (!json.isNull("msg")) {
                retMsg = json.getString("msg");
            }
            if (!json.isNull("data")) {
               // getString returns a nested object or array as its JSON text.
               response = json.getString("data");
            }
			data = new ResponseData(retCode, retMsg, response );
		} catch (JSONException e) {
			// Malformed JSON or a non-integer code gives code -10010 instead of throwing.
			data = new ResponseData(-10010, "服务器出现了错误，请联系服务器开发人员！！", response);
			e.printStackTrace();
		}
    	return data;
    }
    
    // 将Map中的参数转为String形式
    public static String getRequestParamsToString(Map<String, String> urlparam) {
        Set<Map.Entry<String, String>> rset = urlparam.entrySet();
        //将urlparam中的参数转换成字符串形式
        StringBuilder param = new StringBuilder();
        // Values are not encoded and follow the map's own order; {a=1, b=2} gives "a=1&b=2" and an
        // empty map gives "".
        for (Map.Entry<String, String> entry : rset) {
            param.append(entry.getKey()).append("=");
            param.append(entry.getValue()).append("&");
        }
        if(param.toString().endsWith("&")) param.deleteCharAt(param.length() - 1);
        return param.toString();
        
    }

	public static String buildPayParams(Context context, String url, MPayInfo payInfo) throws IOException {
		// 基本参数
		HashMap<String, String> params = new HashMap<String, String>();
		// 支付参数
		params.put("order_amt", "" + payInfo.getDmoney());
		params.put("m_order_no", payInfo.getMoid());

		params.put("product_name", payInfo.getProductName());
		params.put("ext", payInfo.getExt());
		params.put("product_id", "" + payInfo.getProductId());
		params.put("product_amount", "" + payInfo.getProductNum());
		params.put("product_desc", payInfo.getProductDesc());

		//需要用户信息
		params.put("access_token", LoginDataConfig.getWkLoginToken(context));

		//公共参数
		params = addCommonParams(context, params);
		// The map here already holds the sign, so the URL carries every signed field plus the
		// sign.
		String urlSuffex = buildUrlParams(params);
		// A URL that already has '?' gets the query after '&', so "pay?x=1" becomes "pay?x=1&...";
		// any other URL gets '?'.
		if (url.contains("?")) {
			url = url + "&" + urlSuffex;
		} else {
			url = url + "?" + urlSuffex;
		}
		// The full URL, token and sign included, is written to the log.
		LogUtil.w("支付页面请求参数----->" + url);
		return url;
	}

	/**
	 * Same flow as buildPayParams, with the access token as the only page field.
	 */
	public static String buildUinfoUrl(Context context, String url) throws IOException {
		// 基本参数
		HashMap<String, String> params = new HashMap<String, String>();

		//需要用户信息
		params.put("access_token", LoginDataConfig.getWkLoginToken(context));

		//公共参数
		params = addCommonParams(context, params);
		String urlSuffex = buildUrlParams(params);
		if (url.contains("?")) {
			url = url + "&" + urlSuffex;
		} else {
			url = url + "?" + urlSuffex;
		}
		LogUtil.w("用户信息页面请求参数----->" + url);
		return url;
	}

	/**
	 * Keys go out unencoded and in HashMap order, unlike the sorted order used for signing.
	 */
	public static String buildUrlParams(HashMap<String, String> hashParams) {
		if (hashParams != null) {
			StringBuilder params = new StringBuilder();
			for (Map.Entry<String, String> entry : hashParams.entrySet()) {
				// Each value is encoded so that spaces and '&' stay inside it; a null value goes as
				// empty, which the signature leaves out as it does an empty one.
				params.append(entry.getKey() + "=" + Uri.encode(entry.getValue() == null ? "" : entry.getValue()) + "&");
			}
			String page = params.toString();
			// Cutting at the last '&' drops the trailing separator; the map must hold at least one
			// entry for this cut to work.
			page = page.substring(0, page.lastIndexOf("&"));
			return page;
		}
		// A null map yields null.
		return null;

	}
}
