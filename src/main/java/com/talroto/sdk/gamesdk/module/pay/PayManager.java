package com.talroto.sdk.gamesdk.module.pay;

import android.content.Context;

import com.talroto.sdk.http.api.ApiUrl;
import com.talroto.sdk.http.api.FTHttpUtils;
import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.model.pay.MPayInfo;

import java.io.IOException;

/**
 * 自有支付：打开带订单参数的支付页面
 */
public class PayManager {
    private static PayManager sdkInstance;

    /**
     * Created on first use. synchronized, so concurrent callers share one instance.
     */
    public static synchronized PayManager getInstance() {
        if (sdkInstance == null) {
            sdkInstance = new PayManager();
        }
        return sdkInstance;
    }

    public void showPayDialog(Context context, MPayInfo payInfo, SDKResultListener payListener) {
        String url;
        try {
            url = FTHttpUtils.buildPayParams(context, ApiUrl.FTSDK_PAY, payInfo);
        } catch (IOException e) {
            e.printStackTrace();
            // Building the URL failed: report code 208 and open no page.
            payListener.onFail(208, "支付异常");
            return;
        }
        new PayWebDialog(context, url, payListener).show();
    }
}
