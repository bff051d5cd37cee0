package com.talroto.sdk.msdk.utils.app;

import org.json.JSONObject;

import java.util.HashMap;

public class GameUtils {

    /**
     * Keys and values become JSON strings, in the map's iteration order.
     */
    public static String mapToJson(HashMap<String, String> map) {
        return new JSONObject(map).toString();
    }
}
