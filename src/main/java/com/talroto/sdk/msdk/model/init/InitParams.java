/*
 * Turns a Properties config into an InitParams, filling in defaults for missing keys. Along the
 * way it points the shared ApiUrl at the domains in Config and at the test or live environment.
 * Callers then read the result through its public fields or its getters.
 */
package com.talroto.sdk.msdk.model.init;

import android.content.Context;
import android.text.TextUtils;

import com.talroto.sdk.http.api.ApiUrl;
import com.talroto.sdk.msdk.Config;
import com.talroto.sdk.msdk.utils.LogUtil;
import com.talroto.sdk.msdk.utils.ToastUtils;

import java.util.Properties;

public class InitParams {
	public int debug = 0;
    public int isSplashShow = 0;
    public int usePlatformExit = 0;
    public boolean testenv = false;

	public static InitParams inflactBean(Context context,
			Properties prop) {
		InitParams initParams = new InitParams();
		if (prop != null) {
			// Integer.parseInt throws NumberFormatException on a present but non-numeric value, so
			// one bad entry aborts the whole call. Absent keys default to debug 0, isSplashShow 1
			// and usePlatformExit 1.
			initParams.setDebug(Integer.parseInt(prop.getProperty("debug") == null ? "0" : prop.getProperty("debug")));

			initParams.setIsSplashShow(Integer.parseInt(prop.getProperty("isSplashShow") == null ? "1" : prop.getProperty("isSplashShow")));

			initParams.setUsePlatformExit(Integer.parseInt(prop.getProperty("usePlatformExit") == null ? "1" : prop.getProperty("usePlatformExit")));

			// Only the exact value 1 turns test mode on, so "2" or "0" both give false. A true
			// value also shows a warning toast through setTestenv.
			if (Integer.parseInt(prop.getProperty("testEnv") == null ? "0" : prop.getProperty("testEnv")) == 1) {
				initParams.setTestenv(context,true);
			} else {
				initParams.setTestenv(context,false);
			}

			// init url
			if (Config.URL != null
					&& !TextUtils.isEmpty(Config.URL)) {
				// ApiUrl's domain changes only when Config.URL is non-empty; otherwise ApiUrl
				// keeps its current domain.
				ApiUrl.setDoMain(Config.URL);
				LogUtil.i("config.url:" + Config.URL);
			}

			if (Config.WK_URL != null
					&& !TextUtils.isEmpty(Config.WK_URL)) {
				ApiUrl.setTalroToServer(Config.WK_URL);
				LogUtil.i("talroto.url:" + Config.WK_URL);
			}
			// testEnv is parsed again with the same rule, so ApiUrl's environment and the testenv
			// field agree.
			ApiUrl.setEnv(Integer.parseInt(prop.getProperty("testEnv")==null ? "0": prop.getProperty("testEnv"))==1);

		} else {
			// With no Properties, the returned object keeps its field defaults (all 0 and false),
			// and ApiUrl is left untouched.
			LogUtil.e("prop配置文件为null,请联系技术进行检查.............");
			ToastUtils.showToast(context,"配置文件解析失败，请联系技术进行检查~");
		}

        return initParams;
    }


    public int getDebug() {
        return debug;
    }

    public void setDebug(int debug) {
        this.debug = debug;
    }

    public int getIsSplashShow() {
        return isSplashShow;
    }

    public void setIsSplashShow(int isSplashShow) {
        this.isSplashShow = isSplashShow;
    }

    public int getUsePlatformExit() {
        return usePlatformExit;
    }

    public void setUsePlatformExit(int usePlatformExit) {
        this.usePlatformExit = usePlatformExit;
    }


	public boolean isTestenv() {
		return testenv;
	}

	public void setTestenv(Context context ,boolean testenv) {
		if(testenv){
			ToastUtils.showToast(context,"当前是测试环境，请勿正式上线");
		}
		this.testenv = testenv;
	}
}
