// Stand-in for the Baidu location SDK's LocationClient: the fix comes from the platform LocationManager's last
// known locations and the address from the platform Geocoder. Written from the app's calls only.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static final String TAG = "LocationClient";
	private Context mContext;
	private List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mStarted = false;

	public LocationClient(Context context) {
		mContext = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		mStarted = true;
		mHandler.removeCallbacks(locateTask);
		mHandler.post(locateTask);
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(locateTask);
	}

	private Runnable locateTask = new Runnable() {
		@Override
		public void run() {
			BDLocation location = locate();
			if (location != null) {
				// 监听者可能在回调里 stop()
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
					listener.onReceiveLocation(location);
				}
			}
			if (mStarted && mOption.mScanSpan >= 1000) {
				mHandler.postDelayed(this, mOption.mScanSpan);
			}
		}
	};

	/** 各 provider 最后一次定位中最新的；没有时为 null */
	private BDLocation locate() {
		LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			// Only last known locations are read and no new reading is requested, unlike the Baidu
			// SDK, which locates actively.
			for (String provider : lm.getAllProviders()) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
		} catch (SecurityException e) {
			// 没有定位权限：没有定位结果
			Log.e(TAG, "no location permission", e);
		}
		if (best == null) {
			return null;
		}
		String addr = null;
		if (mOption.mIsNeedAddress) {
			try {
				List<Address> list = new Geocoder(mContext).getFromLocation(best.getLatitude(), best.getLongitude(), 1);
				if (list != null && !list.isEmpty()) {
					addr = list.get(0).getAddressLine(0);
				}
			} catch (IOException e) {
				Log.e(TAG, "geocoder failed", e);
			}
		}
		return new BDLocation(best.getLatitude(), best.getLongitude(), addr);
	}
}
