package com.talroto.sdk.demo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {

    public static final boolean DEBUG = false;

    public static final String APPLICATION_ID = "com.yyws.wkxxz.mi";

    public static final String BUILD_TYPE = "release";

    public static final int VERSION_CODE = 2001;

    public static final String VERSION_NAME = "2.0.1";

    public static final String myAppKey = "YOUR_APP_KEY";

}
