package com.pelrelia.common.browser;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Smoke run: the main screen, its layout and its fragments inflate. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivitySmokeTest {
	@Test
	public void mainActivityBuilds() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(activity.findViewById(R.id.content_frame));
		assertNotNull(activity.findViewById(R.id.bmapView));
		assertNotNull(activity.findViewById(R.id.tvLogout));
	}
}
