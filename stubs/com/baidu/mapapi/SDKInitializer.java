// Stand-in for the Baidu map SDK's SDKInitializer: keeps the app context, from which the map loads resources.
// Written from the app's calls only.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private static Context sContext;

	public static void initialize(Context context) {
		sContext = context.getApplicationContext();
	}

	/** BitmapDescriptorFactory.fromResource 用 */
	public static Context getContext() {
		return sContext;
	}
}
