// Stand-in for the Baidu map SDK's MapStatusUpdate: a change of the map's status. Written from the app's calls only.
package com.baidu.mapapi.map;

public class MapStatusUpdate {

	// 只设置了的部分生效
	final MapStatus mStatus;

	MapStatusUpdate(MapStatus status) {
		mStatus = status;
	}
}
