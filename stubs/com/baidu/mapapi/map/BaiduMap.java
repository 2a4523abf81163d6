// Stand-in for the Baidu map SDK's BaiduMap: keeps the overlays and the map status (centre, zoom) and shows each
// marker, and the info window, as an ImageView child of the MapView. Written from the app's calls only.
package com.baidu.mapapi.map;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private MapView mMapView;
	// 初始状态
	private LatLng mTarget = new LatLng(0, 0);
	private float mZoom = 12;
	private List<Marker> mMarkers = new ArrayList<Marker>();
	private OnMarkerClickListener mMarkerClickListener;
	private InfoWindow mInfoWindow;
	private ImageView mInfoWindowView;

	BaiduMap(MapView mapView) {
		mMapView = mapView;
	}

	/** 定位图层开关 (app 不设置定位数据，图层上没有东西) */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMapStatus(MapStatusUpdate update) {
		MapStatus status = update.mStatus;
		if (status.target != null) {
			mTarget = status.target;
		}
		if (!Float.isNaN(status.zoom)) {
			mZoom = status.zoom;
		}
		mMapView.requestLayout();
	}

	/** 没有动画，直接设置 */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	/** 只有 MarkerOptions */
	public Marker addOverlay(OverlayOptions options) {
		MarkerOptions mo = (MarkerOptions) options;
		ImageView view = new ImageView(mMapView.getContext());
		view.setImageBitmap(mo.mIcon.mBitmap);
		final Marker marker = new Marker(this, mo.mPosition, mo.mZIndex, view);
		view.setTag(marker);
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mMarkerClickListener != null) {
					mMarkerClickListener.onMarkerClick(marker);
				}
			}
		});
		// marker 子视图按 zIndex 排序 (大的在上)，信息窗口总在最后
		int index = 0;
		for (Marker m : mMarkers) {
			if (m.mZIndex <= marker.mZIndex) {
				index++;
			}
		}
		mMarkers.add(marker);
		mMapView.addView(view, index, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return marker;
	}

	void removeMarker(Marker marker) {
		mMarkers.remove(marker);
		mMapView.removeView(marker.mView);
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	/** 同时只有一个信息窗口 */
	public void showInfoWindow(final InfoWindow infoWindow) {
		hideInfoWindow();
		mInfoWindow = infoWindow;
		mInfoWindowView = new ImageView(mMapView.getContext());
		mInfoWindowView.setImageBitmap(infoWindow.mBitmap.mBitmap);
		mInfoWindowView.setTag(infoWindow);
		mInfoWindowView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				infoWindow.mListener.onInfoWindowClick();
			}
		});
		mMapView.addView(mInfoWindowView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void hideInfoWindow() {
		if (mInfoWindowView != null) {
			mMapView.removeView(mInfoWindowView);
			mInfoWindowView = null;
			mInfoWindow = null;
		}
	}

	/** MapView.onLayout 时按当前状态摆放子视图 */
	void placeViews() {
		for (Marker m : mMarkers) {
			place(m.mView, m.mPosition, 0);
		}
		if (mInfoWindowView != null) {
			place(mInfoWindowView, mInfoWindow.mPosition, mInfoWindow.mYOffset);
		}
	}

	// 线性投影：中心点在 MapView 正中，每度 256*2^zoom/360 像素；图的底边中点对准该点 (再偏 yOffset)
	private void place(View view, LatLng pos, int yOffset) {
		double pixelsPerDegree = 256 * Math.pow(2, mZoom) / 360;
		int x = mMapView.getWidth() / 2 + (int) Math.round((pos.longitude - mTarget.longitude) * pixelsPerDegree);
		int y = mMapView.getHeight() / 2 - (int) Math.round((pos.latitude - mTarget.latitude) * pixelsPerDegree) + yOffset;
		int w = view.getMeasuredWidth();
		int h = view.getMeasuredHeight();
		view.layout(x - w / 2, y - h, x - w / 2 + w, y);
	}
}
