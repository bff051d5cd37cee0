package com.talroto.sdk.msdk;

import android.content.Context;

import com.talroto.sdk.msdk.api.BaseGameApi;
import com.talroto.sdk.msdk.api.GameSDKInterface;
import com.talroto.sdk.msdk.api.callback.SDKResultListener;
import com.talroto.sdk.msdk.api.gamesdk.XmChannelSDK;
import com.talroto.sdk.msdk.model.init.InitParams;

/**
 * SDK入口，本包的渠道为 XmChannelSDK
 */
public class TalroToGameSDK extends BaseGameApi {
    private static TalroToGameSDK instance;

    /**
     * Creates the single instance on first use; synchronized so that two threads calling at once
     * share one object.
     */
    public static synchronized TalroToGameSDK getInstance() {
        if (instance == null) {
            instance = new TalroToGameSDK();
        }
        return instance;
    }

    @Override
    public GameSDKInterface getPlatform(Context context, InitParams initParams, SDKResultListener listener) {
        // Each call builds a new XmChannelSDK bound to the given context, params and listener, so
        // callers should keep the returned object.
        return new XmChannelSDK(context, initParams, listener);
    }
}
