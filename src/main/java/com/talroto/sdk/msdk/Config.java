package com.talroto.sdk.msdk;

/**
 * SDK服务端地址配置：不为空时替换默认域名（InitParams 读取）
 */
public class Config {
    /**
     * SDK服务端域名，例如 http://host:port
     */
    public static String URL = "";
    /**
     * 自有账号服务端域名
     */
    public static String WK_URL = "";
}
