/*
 * Tests MainActivity's menus with an account written into preferences before the activity is
 * built. Menu entries are opened through the top button and checked against the URL last loaded
 * into the web view. Which entries show depends on the qyflag preference and on switches in the
 * site's data file. Logout is checked through the started sign-in screen, the toast, the site's
 * push-id map and the cleared preferences. Push orders and client ids go in through MyApplication.
 */
package com.pelrelia.common.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.pelrelia.common.AppTestSupport;
import com.pelrelia.common.util.HttpUtil;
import com.pelrelia.common.util.PreferenceUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import site.SiteServer;

/** The left menu, the more popup, logout and the push hand-off. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainMenuTest extends AppTestSupport {

	/**
	 * ENTRIES and PAGES are parallel arrays: entry i must open PAGES[i], so the two change
	 * together.
	 */
	private static final int[] ENTRIES = { R.id.tvFriend, R.id.tvMyOrder, R.id.tvWallet, R.id.tvMyInfo, R.id.tvLink,
			R.id.tvCoupon, R.id.tvGuanZhu, R.id.tvArea, R.id.tvGetOrder, R.id.tvSellOrder, R.id.tvHuanOrder,
			R.id.tvLiRun };
	private static final String[] PAGES = { HttpUtil.URL_TUIJIAN_FRIEND, HttpUtil.URL_ORDER, HttpUtil.URL_WALLET,
			HttpUtil.URL_MYINFO, HttpUtil.URL_LINK, HttpUtil.URL_COUPON, HttpUtil.URL_GUANZHU,
			HttpUtil.URL_AREA_MANAGE, HttpUtil.URL_ORDER_GET, HttpUtil.URL_ORDER_SELL, HttpUtil.URL_ORDER_HUAN,
			HttpUtil.URL_LIRUN };

	private static PreferenceUtil prefs() {
		return PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
	}

	/**
	 * Writes the account, token and qyflag first and only then builds MainActivity, so that its
	 * startup sees a signed-in user.
	 */
	private static MainActivity signedIn(String qyflag) {
		prefs().setUserId(101);
		prefs().setUserName("13800000001");
		prefs().setPassword("123456");
		prefs().setToken("T0KEN");
		prefs().setString("qyflag", qyflag);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static boolean shown(MainActivity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void menuTogglesAndEachEntryOpensItsPage() throws Exception {
		MainActivity a = signedIn("1");
		// Startup requests finish first, so their replies cannot change the menu during the
		// checks.
		waitForBackgroundWork();
		View menu = a.findViewById(R.id.menu_frame);
		View top = a.findViewById(R.id.topButton);
		assertFalse(menu.isShown());
		top.performClick();
		assertTrue(menu.isShown());
		top.performClick();
		assertFalse(menu.isShown());

		for (int i = 0; i < ENTRIES.length; i++) {
			// Choosing an entry closes the menu, so it is reopened before every click.
			top.performClick();
			assertTrue(a.findViewById(ENTRIES[i]).isShown());
			a.findViewById(ENTRIES[i]).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(PAGES[i], shadowOf((WebView) a.findViewById(R.id.externalweb)).getLastLoadedUrl());
			assertFalse(menu.isShown());
		}
	}

	/**
	 * The site is restarted on a copy of the default data with both switches set to 1. Combined
	 * with qyflag "0", six entries are expected hidden.
	 */
	@Test
	public void qyflagAndSiteSwitchesHideEntries() throws Exception {
		File data = File.createTempFile("site", ".data");
		data.deleteOnExit();
		String text = new String(Files.readAllBytes(Paths.get(SiteServer.DEFAULT_DATA)), StandardCharsets.UTF_8);
		Files.write(data.toPath(), text.replace("switch|qbkg|0", "switch|qbkg|1").replace("switch|gzkg|0", "switch|gzkg|1")
				.getBytes(StandardCharsets.UTF_8));
		site.stop();
		site = startSite(data.getPath());

		MainActivity a = signedIn("0");
		// Visibility follows the site's reply, so the test waits until both switched entries
		// disappear.
		waitUntil(() -> !shown(a, R.id.tvWallet) && !shown(a, R.id.tvGuanZhu));
		for (int i = 0; i < ENTRIES.length; i++) {
			boolean hidden = ENTRIES[i] == R.id.tvWallet || ENTRIES[i] == R.id.tvGuanZhu || ENTRIES[i] == R.id.tvArea
					|| ENTRIES[i] == R.id.tvGetOrder || ENTRIES[i] == R.id.tvSellOrder || ENTRIES[i] == R.id.tvHuanOrder;
			// The page URL serves as the assertion message and names the entry that failed.
			assertEquals(PAGES[i], !hidden, shown(a, ENTRIES[i]));
		}
		assertTrue(shown(a, R.id.tvLogout));
	}

	@Test
	public void menuLogoutClearsTheSignInAndOpensSignIn() throws Exception {
		// The seeded push id shows, by its removal, that logout reached the site.
		sitePushIds().put("101/0", "cid-7");
		MainActivity a = signedIn("1");
		a.findViewById(R.id.topButton).performClick();
		a.findViewById(R.id.tvLogout).performClick();
		// Logout completes after a background request, so the test waits for the sign-in screen to
		// start. peek leaves the intent queued for the assertion below.
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);

		assertEquals(PreLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		assertEquals("已退出登录", ShadowToast.getTextOfLatestToast());
		assertFalse(sitePushIds().containsKey("101/0"));
		assertEquals(0, prefs().getUserId());
		assertEquals("", prefs().getUserName() + prefs().getPassword() + prefs().getString("token", "")
				+ prefs().getString("qyflag", ""));
	}

	@Test
	public void morePopupSharesAndLogsOut() throws Exception {
		MainActivity a = signedIn("0");
		a.findViewById(R.id.btn_more).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.re_layout1).performClick();
		assertFalse(pop.isShowing());
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the actual send intent in EXTRA_INTENT.
		Intent share = (Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("共享雨伞 " + HttpUtil.URL_MAIN, share.getStringExtra(Intent.EXTRA_TEXT));

		a.findViewById(R.id.btn_more).performClick();
		pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.re_layout2).performClick();
		// The second popup row logs out through the same background path as the menu entry.
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(PreLoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, prefs().getUserId());
	}

	@Test
	public void pushHandOff() throws Exception {
		// no screen listens yet: the order page waits as the init URL
		MyApplication.getInstance().orderReceived("order.asp?id=1001");
		// The relative path is joined to URL_LOGIN with a slash and kept as the init URL.
		assertEquals(HttpUtil.URL_LOGIN + "/order.asp?id=1001", prefs().getInitUrl());

		MainActivity a = signedIn("0");
		MyApplication.getInstance().clientidReceived("cid-42");
		// The client id is sent under key "101/0", the signed-in user's id.
		waitUntil(() -> "cid-42".equals(sitePushIds().get("101/0")));
		assertEquals("cid-42", prefs().getClientId());

		// With MainActivity open, the same call loads the page in its web view once the looper
		// runs.
		MyApplication.getInstance().orderReceived("order.asp?id=1002");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(HttpUtil.URL_LOGIN + "/order.asp?id=1002",
				shadowOf((WebView) a.findViewById(R.id.externalweb)).getLastLoadedUrl());
	}
}
