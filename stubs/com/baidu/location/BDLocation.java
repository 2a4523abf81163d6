// Stand-in for the Baidu location SDK's BDLocation: one fix handed to the listeners.
// Written from the app's calls only.
package com.baidu.location;

public class BDLocation {

	private double mLatitude;
	private double mLongitude;
	private String mAddrStr;

	BDLocation(double latitude, double longitude, String addrStr) {
		mLatitude = latitude;
		mLongitude = longitude;
		mAddrStr = addrStr;
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}

	/** 地址，没有时为 null */
	public String getAddrStr() {
		return mAddrStr;
	}
}
