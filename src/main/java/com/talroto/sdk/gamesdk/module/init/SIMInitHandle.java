/*
 * Turns the server's init and policy responses into process-wide SDK settings. handleInitRsp
 * decodes the payload with SDKUtils.decodeSpecial and parses it as JSON. It passes the "api"
 * object to parseRequestUrl, which overwrites static endpoint fields on ApiUrl, and the optional
 * "info" and "other" objects to infoHandle and otherHandle, which fill static flags on
 * FTGameSDKConstant and SDKConstant. handlePolicyRsp does the same for the notice texts and the
 * permission flag. Each outcome reaches the SDKResultListener, either as onSuccess with an empty
 * Bundle or as onFail with code 211, and later screens read whatever the last response wrote into
 * these static fields.
 */
package com.talroto.sdk.gamesdk.module.init;

import android.content.Context;
import android.os.Bundle;

import com.talroto.sdk.gamesdk.model.FTGameSDKConstant;
import com.talroto.sdk.http.api.ApiUrl;
import com.talroto.sdk.http.api.ResponseData;
import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.model.SDKConstant;
import com.talroto.sdk.msdk.utils.LogUtil;
import com.talroto.sdk.msdk.utils.SDKUtils;
import com.talroto.sdk.msdk.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SIMInitHandle {

	/**
	 * A null response or any code other than 200 shows a toast and fails with 211, passing the
	 * server message, or an empty string when the response is null. Only a JSONException from the
	 * top-level parse or a missing "api" key reaches onFail here. The helpers catch their own
	 * errors, so a malformed nested section is logged and skipped while the call still reports
	 * success.
	 */
	public static void handleInitRsp(Context context,ResponseData repdata,SDKResultListener sdkResultListener){

		if(repdata!=null&&repdata.getCode()==200){

			try {
				String data = new SDKUtils(context).decodeSpecial(repdata.getData());
				LogUtil.w("SIMInitHandle data == >" + data);
				JSONObject dataJsonObject = new JSONObject(data);

				//解析接口请求地址
				parseRequestUrl(dataJsonObject.getString("api"));

				//解析其他配置信息
				if(!dataJsonObject.isNull("info")){
					infoHandle(context, dataJsonObject.getJSONObject("info"));
				}
				if(!dataJsonObject.isNull("other")){
					otherHandle(context, dataJsonObject.getJSONObject("other"));
				}

				// Reached only after all three sections have been applied, so a listener can rely
				// on ApiUrl and the constants already being set.
				sdkResultListener.onSuccess(new Bundle());


			}catch (JSONException e) {
				e.printStackTrace();
				sdkResultListener.onFail(
						211, "初始化数据解析失败，请重新打开游戏！");
			}

		}else{
			ToastUtils.showToast(context, "接口返回错误，请联系服务器人员！！");

			sdkResultListener.onFail(
					211, repdata != null ? repdata.getMsg() : "");
		}

	}


	/**
	 *  SDK启动后需要应用的功能及弹窗提示
	 */
	public static void handlePolicyRsp(Context context,ResponseData repData,SDKResultListener sdkResultListener){

		// A non-200 code fails with 211 and the server message and, unlike handleInitRsp, shows no
		// toast.
		if(repData.getCode()==200){

			try {
				String data = new SDKUtils(context).decodeSpecial(repData.getData());
				LogUtil.w("data == >" + data);
				JSONObject dataJsonObject = new JSONObject(data);

				if(!dataJsonObject.isNull("notice")) {
					JSONObject notice = dataJsonObject.getJSONObject("notice");
					// isShowPolicy is only ever set to true here, so a flag other than 1 keeps its
					// earlier value. The three notice strings are required: a missing one throws
					// and turns the call into onFail, though fields assigned before it stay
					// changed.
					if(notice.getInt("flag")==1) {
						SDKConstant.isShowPolicy = true;
					}
					SDKConstant.policyTips = notice.getString("notice");
					SDKConstant.userUrl = notice.getString("user_agreement");
					SDKConstant.policyUrl = notice.getString("privacy_policy");
				}

				if(!dataJsonObject.isNull("flag")) {
					// A top-level flag of 0 sets applyPermission to true, and any other number
					// sets it to false; for example, 1 gives false.
					SDKConstant.applyPermission = dataJsonObject.getInt("flag") == 0;
				}
				sdkResultListener.onSuccess(new Bundle());
			} catch (JSONException e) {
				e.printStackTrace();
				sdkResultListener.onFail(
						211, "初始化数据解析失败，请重新打开游戏！");
			}

		}else{
			sdkResultListener.onFail(
					211, repData.getMsg());
		}
	}


	/**
	 * For each key of ApiUrl.urls, looks that key up in the user, pay, ball and other groups, so a
	 * server key absent from ApiUrl.urls is ignored. Missing groups are tolerated through
	 * optJSONObject. A JSONException stops the loop and keeps the fields already written.
	 */
	private static void parseRequestUrl(String urls){

		try {
			JSONObject jsonObject = new JSONObject(urls);
			JSONObject userObj = jsonObject.optJSONObject("user");
			JSONObject payObj = jsonObject.optJSONObject("pay");
			JSONObject ballObj = jsonObject.optJSONObject("ball");
			JSONObject other = jsonObject.optJSONObject("other");

			// For example, if ApiUrl.urls holds "login" and the user group maps it to a URL,
			// FTSDK_LOGIN takes that value. A key present in several groups is checked in each of
			// them.
			for(String key:ApiUrl.urls.keySet()){

				if(userObj!=null&&!userObj.isNull(key)){
					String v = userObj.getString(key);
					// These ifs are not chained with else, but each compares against a different
					// literal, so at most one branch matches per key.
					if("login".equals(key)){
						ApiUrl.FTSDK_LOGIN = v;
						LogUtil.w("login == >" + v);
					}if("mobile_verify_login".equals(key)){
						ApiUrl.FTSDK_LOGIN_PHONE = v;
						LogUtil.w("mobile_verify_login == >" + v);
					}if("token_login".equals(key)){
						ApiUrl.FTSDK_TOKEN_LOGIN = v;
						LogUtil.w("token_login == >" + v);
					}if("acount_reg".equals(key)){
						ApiUrl.FTSDK_ACCOUNT_REG = v;
						LogUtil.w("acount_reg == >" + v);
					}if("mobile_reg".equals(key)){
						ApiUrl.FTSDK_PHONE_REG = v;
						LogUtil.w("mobile_reg == >" + v);
					}if("create_account".equals(key)){
						ApiUrl.FTSDK_CREATE_ACCOUNT_LOGIN = v;
						LogUtil.w("create_account == >" + v);
					}if("mobile_vcode".equals(key)){
						ApiUrl.FTSDK_GET_PHONE_VCODE = v;
						LogUtil.w("mobile_vcode == >" + v);
					}if("bind_mobile".equals(key)){
						ApiUrl.FTSDK_BIND_PHONE = v;
						LogUtil.w("bind_mobile == >" + v);
					}if("find_pwd".equals(key)){
						ApiUrl.FTSDK_FIND_PASSWORD = v;
						LogUtil.w("find_pwd == >" + v);
					}if("certificate".equals(key)){
						ApiUrl.FTSDK_PERSONAL_CERT = v;
						LogUtil.w("certificate == >" + v);
					}

				}

				if(payObj!=null&&!payObj.isNull(key)){
					String v = payObj.getString(key);
					if("pay_center".equals(key)){
						ApiUrl.FTSDK_PAY = v;
						LogUtil.w("pay_center == >" + v);
					}if("pay_referer".equals(key)){
						ApiUrl.FTSDK_PAY_REFERER = v;
						LogUtil.w("pay_referer == >" + v);
					}
				}

				if(ballObj!=null&&!ballObj.isNull(key)){
					String v = ballObj.getString(key);
					if("gifts_center".equals(key)){
						ApiUrl.FTSDK_WINDOWS_GIFT = v;
						LogUtil.w("gifts_center == >" + v);
					}if("user_center".equals(key)){
						ApiUrl.FTSDK_WINDOWS_USER = v;
						LogUtil.w("user_center == >" + v);
					}if("service_center".equals(key)){
						ApiUrl.FTSDK_WINDOWS_GS = v;
						LogUtil.w("service_center == >" + v);
					}if("more_info".equals(key)){
						ApiUrl.FTSDK_WINDOWS_MORE = v;
						LogUtil.w("more_info == >" + v);
					}
				}

				if(other!=null&&!other.isNull(key)){
					String v = other.getString(key);
					if("user_agreement".equals(key)){
						ApiUrl.FTSDK_USER_AGREEMENT = v;
						LogUtil.w("user_agreement == >" + v);
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each section is optional, but inside a present section its flag is required. A missing flag
	 * throws, and the catch then skips every later section, so the order of these blocks decides
	 * what still gets applied.
	 */
	private static void infoHandle(Context context,JSONObject info){
		try {
			if(!info.isNull("bind_mobile")){
				FTGameSDKConstant.isShowBindPhoneView =
						info.getJSONObject("bind_mobile").getString("flag");
				LogUtil.w("isShowBindPhoneView = " + FTGameSDKConstant.isShowBindPhoneView);
			}

			if(!info.isNull("certificate")){
				FTGameSDKConstant.isShowCertView =
						info.getJSONObject("certificate").getString("flag");
				LogUtil.w("isShowcertificateView = " + FTGameSDKConstant.isShowCertView);
			}

			if(!info.isNull("minors_login")){
				FTGameSDKConstant.minors_login =
						info.getJSONObject("minors_login").getInt("flag") == 0;
				LogUtil.w("is minors_login = " + FTGameSDKConstant.minors_login);
			}
			if(!info.isNull("float_view")){
				JSONObject jsonObject = info.getJSONObject("float_view");
				FTGameSDKConstant.isShowFloatView =
						jsonObject.getString("flag");
				// logout_flag is optional, and when it is absent isShowFloatLogoutBt keeps its
				// previous value.
				if(!jsonObject.isNull("logout_flag"))
					FTGameSDKConstant.isShowFloatLogoutBt = jsonObject.getString("logout_flag");
				LogUtil.w("isShowFloatView = " + FTGameSDKConstant.isShowFloatView);
			}

			if(!info.isNull("auto_login")){
				FTGameSDKConstant.isShowAutoLoginView =
						info.getJSONObject("auto_login").getString("flag");
				LogUtil.w("isShowAutoLoginView = " + FTGameSDKConstant.isShowAutoLoginView);
			}

			if(!info.isNull("kf_info")){
				JSONObject jsonObject = info.getJSONObject("kf_info");

				// optString returns an empty string for a missing field, so this block never
				// throws.
				FTGameSDKConstant.keFuMessage = jsonObject.optString("desc");
				FTGameSDKConstant.keFuQQ = jsonObject.optString("qq");
				FTGameSDKConstant.keFuPhone = jsonObject.optString("mobile");
				LogUtil.w("keFuQQ = " + FTGameSDKConstant.keFuQQ);
			}

			if(!info.isNull("sdk_ui")) {
				FTGameSDKConstant.isShowPureUI = info.getJSONObject("sdk_ui").getString("flag");
				LogUtil.w("isShowPureUI = "+ FTGameSDKConstant.isShowPureUI);
			}


		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Only the "toutiao" section is read. app_id is read with getInt, so a failure on app_name
	 * still leaves TT_APPID updated.
	 */
	private static void otherHandle(Context context,JSONObject other){
		//toutiao
		try {
			if (!other.isNull("toutiao")) {
				JSONObject jsonObject = other.getJSONObject("toutiao");
				SDKConstant.TT_APPID = jsonObject.getInt("app_id");
				SDKConstant.TT_APPNAME = jsonObject.getString("app_name");
				LogUtil.w("TT_APPID = " + SDKConstant.TT_APPID);
				LogUtil.w("TT_APPNAME = " + SDKConstant.TT_APPNAME);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
