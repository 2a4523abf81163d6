/*
 * Robolectric tests of DefaultIntro's launch paths. A first run shows four slides with the splash
 * hidden and records the welcome flag, and each way out opens MainActivity. On later runs the
 * splash shows and the app either opens sign-in after about two seconds or signs in a stored user.
 * The stored-user tests cover acceptance, refusal, no connection and an unreadable reply.
 */
package com.example.myapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrelia.common.AppTestSupport;
import com.pelrelia.common.browser.MainActivity;
import com.pelrelia.common.browser.PreLoginActivity;
import com.pelrelia.common.util.PreferenceUtil;
import com.zaltatra.gxys.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DefaultIntroTest extends AppTestSupport {

	/**
	 * The same default preferences that PreferenceUtil uses, so tests can seed and inspect stored
	 * values.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	private static String nextActivity(Activity activity) {
		// getNextStartedActivity removes the intent it returns, so successive calls see successive
		// launches, or null once none remain.
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/**
	 * Depth-first search of the view tree for a TextView with exactly this text, returning null if
	 * none is found.
	 */
	private static View findText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void firstLaunchShowsTheSlidesAndEachWayOutOpensMain() {
		DefaultIntro intro = Robolectric.buildActivity(DefaultIntro.class).setup().get();
		assertEquals(View.GONE, intro.findViewById(R.id.ivSplash).getVisibility());
		assertEquals(4, ((ViewPager) intro.findViewById(R.id.view_pager)).getAdapter().getCount());
		assertEquals(4, ((ViewGroup) intro.findViewById(R.id.dotLayout)).getChildCount());
		// Showing the slides stores "1" under the welcome flag, which sends later launches down
		// the splash path.
		assertEquals("1", prefs.getString(DefaultIntro.PREF_WELCOME_HIDE, "0"));
		intro.findViewById(R.id.skip).performClick();
		assertEquals(MainActivity.class.getName(), nextActivity(intro));

		// Clearing the preferences makes the next launch a first run again.
		prefs.edit().clear().commit();
		intro = Robolectric.buildActivity(DefaultIntro.class).setup().get();
		((ViewPager) intro.findViewById(R.id.view_pager)).setCurrentItem(3);
		// Idling runs the page-change callback, so the buttons reflect the last page.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, intro.findViewById(R.id.skip).getVisibility());
		intro.findViewById(R.id.done).performClick();
		assertEquals(MainActivity.class.getName(), nextActivity(intro));
		// The start text is found through the window's views rather than by id, and it must open
		// MainActivity too.
		findText(intro.getWindow().getDecorView(), intro.getString(R.string.start)).performClick();
		assertEquals(MainActivity.class.getName(), nextActivity(intro));
	}

	@Test
	public void laterLaunchWithoutUserOpensSignInAfterTheSplash() {
		prefs.edit().putString(DefaultIntro.PREF_WELCOME_HIDE, "1").commit();
		DefaultIntro intro = Robolectric.buildActivity(DefaultIntro.class).setup().get();
		assertEquals(View.VISIBLE, intro.findViewById(R.id.ivSplash).getVisibility());
		// Nothing starts by 1.9 s and sign-in starts by 2.1 s, which pins the splash delay between
		// the two.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		assertNull(nextActivity(intro));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(PreLoginActivity.class.getName(), nextActivity(intro));
	}

	/**
	 * Marks the intro as seen and stores user 101 with the given password, so the launch takes the
	 * stored-user path.
	 */
	private DefaultIntro launchWithStoredUser(String password) {
		prefs.edit().putString(DefaultIntro.PREF_WELCOME_HIDE, "1").commit();
		PreferenceUtil pu = PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
		pu.setUserId(101);
		pu.setUserName("13800000001");
		pu.setPassword(password);
		return Robolectric.buildActivity(DefaultIntro.class).setup().get();
	}

	@Test
	public void laterLaunchSignsInTheStoredUser() throws Exception {
		final DefaultIntro intro = launchWithStoredUser("123456");
		// peekNextStartedActivity leaves the intent in place, so nextActivity can still read it
		// afterwards.
		waitUntil(() -> shadowOf(intro).peekNextStartedActivity() != null);
		assertEquals(MainActivity.class.getName(), nextActivity(intro));
		// A successful sign-in leaves a non-empty token in the preferences.
		assertFalse(prefs.getString("token", "").isEmpty());
	}

	@Test
	public void refusedStoredUserIsClearedAndSignInOpens() throws Exception {
		final DefaultIntro intro = launchWithStoredUser("wrong");
		waitUntil(() -> shadowOf(intro).peekNextStartedActivity() != null);
		assertEquals(PreLoginActivity.class.getName(), nextActivity(intro));
		// A refusal resets the stored id to 0 and the stored name to "".
		assertEquals(0, PreferenceUtil.getInstance(intro).getUserId());
		assertEquals("", PreferenceUtil.getInstance(intro).getUserName());
	}

	@Test
	public void unreachableSiteTimesOutToSignInKeepingTheStoredUser() throws Exception {
		// Stops the site, so the sign-in request gets no reply.
		site.stop();
		site = null;
		quickLoginRetries();
		final DefaultIntro intro = launchWithStoredUser("123456");
		waitUntil(() -> shadowOf(intro).peekNextStartedActivity() != null);
		assertEquals(PreLoginActivity.class.getName(), nextActivity(intro));
		assertEquals("服务器忙，登录超时", ShadowToast.getTextOfLatestToast());
		// After a timeout the stored user is kept for the next attempt.
		assertEquals(101, PreferenceUtil.getInstance(intro).getUserId());
	}

	@Test
	public void unreadableSignInReplyOpensSignIn() throws Exception {
		// The served body is not JSON, and the app still falls back to the sign-in screen.
		serveRaw("<html><body>Service Unavailable</body></html>");
		final DefaultIntro intro = launchWithStoredUser("123456");
		waitUntil(() -> shadowOf(intro).peekNextStartedActivity() != null);
		assertEquals(PreLoginActivity.class.getName(), nextActivity(intro));
	}
}
