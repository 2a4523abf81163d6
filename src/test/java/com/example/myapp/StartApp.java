/*
 * Drives the app in Robolectric until its screens stop changing, then renders the last one
 * off-screen. Each hop idles the main looper and then asks whether the current activity started
 * another one. If it did, that intent is built as the next activity. The loop ends on the first
 * screen that starts nothing, or after five hops.
 */
package com.example.myapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import site.SiteServer;

/**
 * The app's host for the README's start command (not part of the test run): starts the site stand-in, launches
 * DefaultIntro as the launcher does, follows the activities it opens, prints the screen's visible texts and
 * writes it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		SiteServer site = SiteServer.start("127.0.0.1", 80);
		try {
			Activity activity = Robolectric.buildActivity(DefaultIntro.class).setup().get();
			// The five-hop limit keeps a chain of screens that keeps starting activities from
			// looping forever.
			for (int hop = 0; hop < 5; hop++) {
				// Thirty rounds of 100 ms of looper time plus a 20 ms real sleep. Posted work gets
				// about 3 s of virtual time, and background threads get about 0.6 s of real time
				// to post their results.
				for (int i = 0; i < 30; i++) {
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
					Thread.sleep(20);
				}
				Intent next = shadowOf(activity).getNextStartedActivity();
				if (next == null)
					break;
				// The next screen is built from the started intent itself, so it receives the same
				// extras the app sent.
				activity = (Activity) Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			}
			System.out.println("Screen: " + activity.getClass().getName());
			View root = activity.getWindow().getDecorView();
			DisplayMetrics dm = activity.getResources().getDisplayMetrics();
			// Measuring and laying out at the display size gives views real bounds, which both the
			// visibility check in printTexts and the drawing below need.
			root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, dm.widthPixels, dm.heightPixels);
			printTexts(root);
			Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target/start-screen.png");
			FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Picture: " + png.getAbsolutePath());
		} finally {
			site.stop();
		}
	}

	private static void printTexts(View view) {
		// A hidden or clipped view is skipped together with all its children, so only texts on
		// screen are printed.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect()))
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("Text: " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
