// Stand-in for the Baidu map SDK's BitmapDescriptor: an icon bitmap. Written from the app's calls only.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptor {

	Bitmap mBitmap;

	BitmapDescriptor(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	public void recycle() {
		mBitmap.recycle();
	}
}
