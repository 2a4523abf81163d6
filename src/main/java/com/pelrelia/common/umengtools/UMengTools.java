/*
 * Reads online configuration values through MobclickAgent.getConfigParams, falling back to caller
 * defaults, and can parse a value as an int or split it on "##". It also checks whether a string
 * starts with or contains any element of such an array.
 */
package com.pelrelia.common.umengtools;

import android.content.Context;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

public class UMengTools {
		
	private static final String TAG = UMengTools.class.getSimpleName();	
	/**
	 * 取 String
	 * @param defaultvalue 默认值
	 */
	public static String getNetworkParams(Context ctx, String key, String defaultvalue){
		String ret = MobclickAgent.getConfigParams(ctx, key);
		Log.d(TAG, "NetworkParam-"+key+":"+ret);
		// Only an empty string selects the default; a null result is returned as null.
		if("".equals(ret))
			ret = defaultvalue;
		return ret;
	}
	
	/**
	 * 取 int
	 * @param defaultvalue 默认值
	 */
	public static int getNetworkParams(Context ctx, String key, int defaultvalue){
		int iRet = defaultvalue;
		String strret = MobclickAgent.getConfigParams(ctx, key);
		Log.d(TAG, "NetworkParam-"+key+":"+strret);
		// An empty value keeps the preset default; e.g. "42" parses to 42, while "4x" or a null
		// value throws, is reported under the key, and falls back to the default.
		if(!"".equals(strret))
			try{
				iRet = Integer.parseInt(strret);
			}catch(Exception e){
				e.printStackTrace();
				MobclickAgent.reportError(ctx, key+":"+"parseInt Error");
				iRet = defaultvalue;
			}
		return iRet;
	}
	
	public static String[] getNetStringArray(Context ctx, String key, String defaultNetString) {
		String netStr = getNetworkParams(ctx, key, defaultNetString);
		// E.g. "a##b" gives {"a","b"}; a null or empty value after defaulting yields null rather
		// than an empty array.
		return (netStr == null || "".equals(netStr)) ? null : netStr.split("##");
	}

	/**
	 * True at the first element that prefixes str; a null str or array gives false, and an empty
	 * element matches any non-null str.
	 */
	public static boolean isStringStartWithArray(String str, String[] array) {
		if (str != null && array != null) {
			for (String strInArray : array) {
				if (str.startsWith(strInArray)) {
					return true;
				}
			}
		}

		return false;
	}

	public static boolean isStringContainsArray(final String str, final String[] array) {
		if (str != null && array != null) {
			for (String strInArray : array) {
				if (str.contains(strInArray)) {
					return true;
				}
			}
		}

		return false;
	}
}
