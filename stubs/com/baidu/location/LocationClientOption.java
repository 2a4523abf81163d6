// Stand-in for the Baidu location SDK's LocationClientOption. Written from the app's calls only.
// The stand-in reads only the scan span and whether an address is wanted; the rest is kept.
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	LocationMode mLocationMode;
	String mCoorType;
	int mScanSpan = 0;
	boolean mNeedDeviceDirect;
	boolean mIsNeedAddress;
	boolean mOpenGps;

	public void setLocationMode(LocationMode mode) {
		mLocationMode = mode;
	}

	/** 坐标类型；平台的经纬度原样返回 */
	public void setCoorType(String coorType) {
		mCoorType = coorType;
	}

	/** 小于 1000 只定位一次，否则每 span 毫秒一次 */
	public void setScanSpan(int span) {
		mScanSpan = span;
	}

	public void setNeedDeviceDirect(boolean b) {
		mNeedDeviceDirect = b;
	}

	public void setIsNeedAddress(boolean b) {
		mIsNeedAddress = b;
	}

	public void setOpenGps(boolean b) {
		mOpenGps = b;
	}
}
