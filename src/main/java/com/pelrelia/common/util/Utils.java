/*
 * Network and URL helpers used by the web screens.
 */
package com.pelrelia.common.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

public class Utils {
	
	/**
	 * 当前网络类型，无网络时返回 -1
	 */
	public static int GetNetType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return -1;
		// Returns a ConnectivityManager type constant, such as TYPE_WIFI for Wi-Fi.
		return info.getType();
	}
	
	/**
	 * 网页链接留在 WebView 中（返回 false），其它协议交给系统打开（返回 true）
	 */
	public static boolean openAllUrl2(Activity activity, Context context, String url) {
		// isUrl decides the outcome, so only http and https links stay in the WebView.
		if (isUrl(url))
			return false;
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
		// Returns true even when no app could open the link, so the WebView never tries to load it
		// itself.
		return true;
	}
	
	public static boolean isUrl(String text) {
		return text != null && text.trim().toLowerCase().matches("^https?://\\S+$");
	}
}
