// Stand-in for the Baidu map SDK's MapStatus: the map's centre and zoom. Written from the app's calls only.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {

	// null / NaN: 不改变地图当前的值
	final LatLng target;
	final float zoom;

	MapStatus(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	public static class Builder {
		private LatLng mTarget = null;
		private float mZoom = Float.NaN;

		public Builder zoom(float zoom) {
			mZoom = zoom;
			return this;
		}

		public Builder target(LatLng target) {
			mTarget = target;
			return this;
		}

		public MapStatus build() {
			return new MapStatus(mTarget, mZoom);
		}
	}
}
