// Stand-in for the Baidu location SDK's LocationClientOption. Written from the app's calls only.
// The stand-in reads only the scan span and whether an address is wanted; the other settings have no effect.
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	int mScanSpan = 0;
	boolean mIsNeedAddress;

	public void setLocationMode(LocationMode mode) {
	}

	/** 坐标类型；平台的经纬度原样返回 */
	public void setCoorType(String coorType) {
	}

	/** 小于 1000 只定位一次，否则每 span 毫秒一次 */
	public void setScanSpan(int span) {
		mScanSpan = span;
	}

	public void setNeedDeviceDirect(boolean b) {
	}

	public void setIsNeedAddress(boolean b) {
		mIsNeedAddress = b;
	}

	public void setOpenGps(boolean b) {
	}
}
