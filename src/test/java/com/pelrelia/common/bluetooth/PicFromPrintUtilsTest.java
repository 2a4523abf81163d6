package com.pelrelia.common.bluetooth;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PicFromPrintUtilsTest {

	@Test
	public void blackPixelSetsItsBit() {
		Bitmap bmp = Bitmap.createBitmap(300, 24, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.WHITE);
		bmp.setPixel(2, 9, Color.BLACK); // 第2列，第二个字节的第1位（0x40）

		byte[] data = PicFromPrintUtils.draw2PxPoint(bmp);
		assertEquals(5 + 300 * 3 + 1, data.length);
		assertEquals(0x1b, data[0]);
		assertEquals(0x2a, data[1]);
		assertEquals(33, data[2]);
		assertEquals(300 & 0xff, data[3] & 0xff);
		assertEquals(1, data[4]);
		assertEquals(0x40, data[5 + 2 * 3 + 1]);
		assertEquals(0, data[5 + 1 * 3 + 1]); // 白点
		assertEquals(0x0a, data[data.length - 1]);
	}
}
