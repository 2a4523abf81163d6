// Stand-in for the Baidu map SDK's Marker: shown by the map as a child view of the MapView.
// Written from the app's calls only.
package com.baidu.mapapi.map;

import android.os.Bundle;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public class Marker {

	BaiduMap mMap;
	LatLng mPosition;
	int mZIndex;
	ImageView mView;
	private Bundle mExtraInfo;

	Marker(BaiduMap map, LatLng position, int zIndex, ImageView view) {
		mMap = map;
		mPosition = position;
		mZIndex = zIndex;
		mView = view;
	}

	public void remove() {
		mMap.removeMarker(this);
	}

	public void setExtraInfo(Bundle extraInfo) {
		mExtraInfo = extraInfo;
	}

	public Bundle getExtraInfo() {
		return mExtraInfo;
	}
}
