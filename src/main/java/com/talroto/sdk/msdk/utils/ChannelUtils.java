/*
 * Resolves a channel id once per process and caches it in the static channel field. getChannal
 * opens the installed APK at sourceDir as a zip and takes the first entry name that contains the
 * given flag, with every occurrence of the flag removed. If no usable name is found it falls back
 * to SDKDataConfig.getMDID, and that result is cached too. resetChannel clears the cache so the
 * next call scans again.
 */
package com.talroto.sdk.msdk.utils;

import android.content.Context;

import com.talroto.sdk.msdk.model.SDKConstant;
import com.talroto.sdk.msdk.model.init.SDKDataConfig;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * @Description: for 获取包渠道号的工具类
 */

public class ChannelUtils {

	private static final String CHANNEL_START_FLAG = "META-INF/13K12L2GO6-";
	public static String channel = null;

	public static String getChannelSdk(Context context) {
        return getChannal(context, CHANNEL_START_FLAG);
    }

    public static void resetChannel() {
        channel = null;
    }
    
	public static String getChannal(Context context, final String StartFlag){
		// The cache ignores StartFlag, so a call with a different flag returns the earlier result
		// until resetChannel is called.
		if(channel != null){
			return channel;
		}
		String sourceDir = context.getApplicationInfo().sourceDir;
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(sourceDir);
			Enumeration<?> entries = zipFile.entries();

			while (entries.hasMoreElements()) {
				ZipEntry entry = ((ZipEntry)entries.nextElement());
				String entryName = entry.getName();
				// contains rather than startsWith, so the flag may appear anywhere in the name;
				// the first match in zip enumeration order wins.
				if (entryName.contains(StartFlag)){
					channel = entryName.replace(StartFlag,"");
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}finally {
			if(zipFile !=null){
				try {
					zipFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// An entry named exactly the flag leaves an empty string, which also triggers the
		// fallback.
		if(channel == null || channel.length() <= 0){
			channel = SDKDataConfig.getMDID(context);
		}
		return channel;
	}
	/**
	 * @description: 从SDKmulti_info配置文件中获取渠道号
	 */
	public static String getChannelConfig(Context context, String cfkey) {
		Properties pros = SDKUtils.readProperties(context, SDKConstant.MULTI_CONFIG_FILE);
		// Null when the properties file could not be read; otherwise getProperty returns null for
		// an absent key.
		return pros == null ? null : pros.getProperty(cfkey);
	}

}
