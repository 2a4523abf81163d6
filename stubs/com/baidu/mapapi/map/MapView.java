// Stand-in for the Baidu map SDK's MapView: no map tiles; the markers and the info window of its BaiduMap are its
// child views, placed around the map's centre. Written from the app's calls only.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private BaiduMap mMap;

	public MapView(Context context) {
		super(context);
		mMap = new BaiduMap(this);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMap = new BaiduMap(this);
	}

	public BaiduMap getMap() {
		return mMap;
	}

	// 没有瓦片和渲染线程，暂停/恢复无事可做
	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
		removeAllViews();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		mMap.placeViews();
	}
}
