// Stand-in for the UMeng analytics SDK's MobclickAgent: the online parameters are kept in the app's
// SharedPreferences file "umeng_online_params" (the analytics service is out of reach); errors go to the log.
// Written from the app's calls only.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";
	private static final String PREFS_NAME = "umeng_online_params";

	/** 在线参数，没有时为 "" */
	public static String getConfigParams(Context context, String key) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void reportError(Context context, String error) {
		Log.e(TAG, error);
	}
}
