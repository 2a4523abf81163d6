// Stand-in for the Baidu map SDK's InfoWindow: a bitmap shown above a point. Written from the app's calls only.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	BitmapDescriptor mBitmap;
	LatLng mPosition;
	int mYOffset;
	OnInfoWindowClickListener mListener;

	/** yOffset: 相对该点的纵向像素，负数向上 */
	public InfoWindow(BitmapDescriptor bitmap, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
		mBitmap = bitmap;
		mPosition = position;
		mYOffset = yOffset;
		mListener = listener;
	}
}
