/*
 * Drives MainActivity's map screen, and the search, scanner and web pages it opens, under
 * Robolectric. Results are read from the map's child views, the WebView's last loaded URL, toasts
 * and stored preferences. Helpers set a device fix and geocoder results before the activity is
 * built. Markers are found by the type of the info in their Marker's extra bundle, and their icons
 * are compared pixel by pixel with freshly inflated marker layouts. Robolectric does not deliver
 * results of started activities, so each test builds the started activity, acts in it, hands its
 * result back with receiveResult and idles the main looper.
 */
package com.pelrelia.common.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.Marker;
import com.pelrelia.common.AppTestSupport;
import com.pelrelia.common.fragment.MapFragment;
import com.pelrelia.common.model.Address;
import com.pelrelia.common.model.AreaModel;
import com.pelrelia.common.util.HttpUtil;
import com.pelrelia.common.util.PreferenceUtil;
import com.zxing.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** The map screen as MainActivity joins it, against the site stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = FixedGeocoder.class)
public class MainScreenTest extends AppTestSupport {

	/**
	 * The first test uses this as the geocoded address line and expects the stored city to be
	 * "深圳". The second test expects it as point 1's address.
	 */
	private static final String FUTIAN = "广东省深圳市福田区深南大道6008号";

	/**
	 * Sets only the feature name, first address line and coordinates, which is all the assertions
	 * compare.
	 */
	private static android.location.Address place(String name, String line, double lat, double lng) {
		android.location.Address a = new android.location.Address(Locale.CHINA);
		a.setFeatureName(name);
		a.setAddressLine(0, line);
		a.setLatitude(lat);
		a.setLongitude(lng);
		return a;
	}

	/** The device's newest fix, as the location stand-in reads it. */
	private static void fix(double lat, double lng, long time) {
		Context app = RuntimeEnvironment.getApplication();
		// Fine location permission is granted first; LocationClient treats a SecurityException
		// while reading last known locations as no fix at all.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location l = new Location("gps");
		l.setLatitude(lat);
		l.setLongitude(lng);
		// Only one gps fix is kept, so a later call replaces an earlier one. LocationClient also
		// keeps the fix with the greatest getTime() across providers.
		l.setTime(time);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation("gps", l);
	}

	private static MainActivity main() {
		// setup() runs create, start, resume and visible, so the screen is fully up before the
		// test acts on it.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static ViewGroup map(Activity a) {
		// Cast to ViewGroup because the helpers below read markers and info windows as its child
		// views.
		return (ViewGroup) a.findViewById(R.id.bmapView);
	}

	/** Marker views on the map; the user's own marker carries no extra info. */
	private static List<View> markers(Activity a) {
		List<View> list = new ArrayList<View>();
		// Only children tagged with a Marker count; an info window child is tagged with an
		// InfoWindow and is skipped. The order is the child order.
		for (int i = 0; i < map(a).getChildCount(); i++)
			if (map(a).getChildAt(i).getTag() instanceof Marker)
				list.add(map(a).getChildAt(i));
		return list;
	}

	private static Object info(View marker) {
		Bundle b = ((Marker) marker.getTag()).getExtraInfo();
		// A marker with no extra bundle, such as the user's own or one placed by updateCenter,
		// yields null. Otherwise the value is the one stored under "info": an AreaModel for a
		// point or an Address for a searched place.
		return b == null ? null : b.getSerializable("info");
	}

	private static View marker(Activity a, Class<?> infoType) {
		// A null infoType picks the first marker without info; otherwise the first whose info is
		// an instance of the type. The result is null when none match, so a caller that clicks it
		// needs the marker to exist.
		for (View v : markers(a))
			if (infoType == null ? info(v) == null : infoType.isInstance(info(v)))
				return v;
		return null;
	}

	/** The map is centred on a marker when its icon's bottom middle sits in the map's middle. */
	private static boolean centred(View marker) {
		ViewGroup map = (ViewGroup) marker.getParent();
		// Integer division applies. On a 1080×1920 map, an 80-pixel icon at left 500 with bottom
		// 960 is centred, since 500 + 40 = 540 = 1080 / 2. An odd width of 81 halves down to 40.
		return marker.getLeft() + marker.getWidth() / 2 == map.getWidth() / 2 && marker.getBottom() == map.getHeight() / 2;
	}

	private static Bitmap bitmap(View imageView) {
		// Throws ClassCastException unless the view is an ImageView holding a BitmapDrawable.
		return ((BitmapDrawable) ((ImageView) imageView).getDrawable()).getBitmap();
	}

	/** A marker layout drawn with these texts, as the map code draws it. */
	private static Bitmap drawn(int layout, String title, String detail) {
		View v = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(layout, null);
		((TextView) v.findViewById(R.id.tvTitle)).setText(title);
		// With a null detail, tvDetail keeps the layout's own text; the umbrella icon is drawn
		// with a title only.
		if (detail != null)
			((TextView) v.findViewById(R.id.tvDetail)).setText(detail);
		// UNSPECIFIED lets the layout take its natural size for these texts. Bitmap.sameAs also
		// compares width, height and config, so the sizes must match too.
		v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		Bitmap b = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b;
	}

	/** The URL the web fragment's WebView loaded last. */
	private static String loaded(Activity a) {
		// Idling first runs loads posted to the main looper, so the URL read is the one a click
		// just asked for.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf((WebView) a.findViewById(R.id.externalweb)).getLastLoadedUrl();
	}

	@Test
	public void umbrellaPointsAndLocationFix() throws Exception {
		FixedGeocoder.results = Arrays.asList(place("福田站", FUTIAN, 22.5431, 114.0579));
		fix(22.5431, 114.0579, 1000);
		MainActivity a = main();
		// Four markers are expected: the three points from the site plus the user's own, whose
		// info is null.
		waitUntil(() -> markers(a).size() == 4);

		List<String> seen = new ArrayList<String>();
		for (View v : markers(a)) {
			AreaModel p = (AreaModel) info(v);
			if (p == null)
				continue;
			seen.add(p.getId() + " " + p.getClassName());
			Bitmap icon = bitmap(v);
			assertTrue(icon.getWidth() > 0 && icon.getHeight() > 0);
			// The icon must show the remaining and free counts; shengyu 5 and kong 3 give
			// "现剩5把,空3个". The label doubles as the assertion message, so a failure names the
			// point.
			String label = String.format("现剩%s把,空%s个", p.getShengYu(), p.getKong());
			assertTrue(label, icon.sameAs(drawn(R.layout.marker_umbrella, label, null)));
		}
		// Sorted so the check does not depend on marker child order.
		Collections.sort(seen);
		assertEquals(Arrays.asList("1 福田站雨伞点", "2 南山科技园雨伞点", "3 罗湖东门雨伞点"), seen);
		// With info null, marker(a, null) is the user's marker, the only one without info here.
		assertTrue(centred(marker(a, null)));
		assertEquals("深圳", PreferenceUtil.getInstance(a).getString("city", ""));
	}

	@Test
	public void tappingAPointOpensItsNavigationPage() throws Exception {
		MainActivity a = main();
		waitUntil(() -> markers(a).size() == 3);
		// No fix is set, so no user marker appears and all three markers carry an AreaModel. An
		// own marker would give null here and getId() would throw.
		for (View v : markers(a))
			if (((AreaModel) info(v)).getId().equals("1"))
				v.performClick();
		// Point 1's address goes URL-encoded with Uri.encode into the navigation page's address
		// parameter.
		assertEquals(HttpUtil.URL_LOGIN + "/daohang.asp?id=1&address=" + Uri.encode(FUTIAN), loaded(a));
	}

	@Test
	public void searchedPlaceShowsAsMarkerAndMyPositionLocatesAgain() throws Exception {
		FixedGeocoder.results = Arrays.asList(place("深圳北站", "广东省深圳市龙华区民治街道", 22.6097, 114.0295));
		fix(22.5431, 114.0579, 1000);
		MainActivity a = main();
		waitUntil(() -> marker(a, null) != null);

		a.findViewById(R.id.ib_search).performClick();
		// receiveResult below is given this same intent, so MainActivity sees the result under the
		// checked request code.
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MainActivity.ADDRESS_SEARCH_RESULTCODE, r.requestCode);
		AddressSearchActivity s = Robolectric.buildActivity(AddressSearchActivity.class, r.intent).setup().get();
		((EditText) s.findViewById(R.id.search_edit)).setText("深圳北站");
		s.findViewById(R.id.btn_search).performClick();
		ListView list = (ListView) s.findViewById(R.id.shoplist);
		// The search reply arrives later; one geocoder result should give one row.
		waitUntil(() -> list.getChildCount() == 1);
		assertEquals("深圳北站", ((TextView) list.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
		list.performItemClick(list.getChildAt(0), 0, 0);
		// Clicking a row sets the search screen's result. It is handed back by hand, and the
		// looper is idled so the map update runs.
		shadowOf(a).receiveResult(r.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();

		View pin = marker(a, Address.class);
		Address addr = (Address) info(pin);
		assertEquals("深圳北站|广东省深圳市龙华区民治街道|22.6097|114.0295",
				addr.getTitle() + "|" + addr.getAddress() + "|" + addr.getLat() + "|" + addr.getLng());
		assertTrue(centred(pin));
		pin.performClick();
		// The info window is expected as the last child, added by the click after the markers.
		View bubble = map(a).getChildAt(map(a).getChildCount() - 1);
		assertTrue(bubble.getTag() instanceof InfoWindow);
		assertTrue(bitmap(bubble).sameAs(drawn(R.layout.marker_address, "深圳北站", "广东省深圳市龙华区民治街道")));

		// "my position" (through btn_search this time): a new fix recentres the map on the user
		View me = marker(a, null);
		// Time 2000 makes this fix newer than the first, so locating again yields the new
		// position.
		fix(22.5500, 114.1000, 2000);
		a.findViewById(R.id.btn_search).performClick();
		r = shadowOf(a).getNextStartedActivityForResult();
		s = Robolectric.buildActivity(AddressSearchActivity.class, r.intent).setup().get();
		s.findViewById(R.id.ll_loc).performClick();
		shadowOf(a).receiveResult(r.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		// The own marker must be a new view rather than the one kept in me. The pin, still at the
		// searched place, must no longer be centred.
		assertTrue(marker(a, null) != me && centred(marker(a, null)));
		assertFalse(centred(pin));
	}

	@Test
	public void mapCopesWithAPlaceWithoutCityABareCentreMarkerAndALateReply() throws Exception {
		// a located address with a province but no city marker
		FixedGeocoder.results = Arrays.asList(place("马尔康", "四川省阿坝藏族羌族自治州马尔康县达萨街", 31.9, 102.2));
		fix(31.9, 102.2, 1000);
		MainActivity a = main();
		waitUntil(() -> markers(a).size() == 4);
		// The "-" default separates an empty stored city from no entry. The address line has a
		// province but no "市", so the city is expected to be stored as empty.
		assertEquals("", PreferenceUtil.getInstance(a).getString("city", "-"));

		// a place centred through updateCenter carries no info: tapping it does nothing
		((MapFragment) a.getSupportFragmentManager().findFragmentById(R.id.content_frame)).updateCenter(102.3, 32.0);
		// The marker placed by updateCenter has no extra bundle.
		shadowOf(Looper.getMainLooper()).idle();
		List<View> bare = new ArrayList<View>();
		// Two markers lack info here, the user's and the new one, so only the centred one is kept.
		for (View v : markers(a))
			if (info(v) == null && centred(v))
				bare.add(v);
		assertEquals(1, bare.size());
		bare.get(0).performClick();
		// The last child is still not an InfoWindow after the tap, so no window opened.
		assertFalse(map(a).getChildAt(map(a).getChildCount() - 1).getTag() instanceof InfoWindow);

		// the point list arrives after the screen is gone
		serveRaw("{\"error\":0,\"msg\":\"\",\"data\":[{\"id\":\"1\",\"classname\":\"c\",\"province\":\"p\","
				+ "\"city\":\"c\",\"area\":\"a\",\"classadd\":\"s\",\"jwdu\":\"114.05,22.54\",\"glid\":\"1\","
				+ "\"shuliang\":\"9\",\"hao\":\"1\",\"shengyu\":\"5\",\"kong\":\"3\"}]}");
		// The reply holds one valid point. The latch is counted down only after the second
		// activity is destroyed, so the test passes when the late reply causes no exception during
		// background work.
		rawHold = new CountDownLatch(1);
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		rawHold.countDown();
		waitForBackgroundWork();
	}

	@Test
	public void emptySearchShowsToasts() throws Exception {
		// An empty geocoder result makes every search find nothing.
		FixedGeocoder.results = new ArrayList<android.location.Address>();
		AddressSearchActivity s = Robolectric.buildActivity(AddressSearchActivity.class).setup().get();
		// The empty field is refused at once; the second search needs waitUntil because its reply
		// comes later.
		s.findViewById(R.id.btn_search).performClick();
		assertEquals("请输入地址", ShadowToast.getTextOfLatestToast());
		((EditText) s.findViewById(R.id.search_edit)).setText("无此地点");
		s.findViewById(R.id.btn_search).performClick();
		waitUntil(() -> "没有找到该地址".equals(ShadowToast.getTextOfLatestToast()));
		// The screen must stay open so the user can search again.
		assertEquals(0, ((ListView) s.findViewById(R.id.shoplist)).getCount());
		assertFalse(s.isFinishing());
	}

	@Test
	public void mapButtonsOpenPagesAndHomeReturns() throws Exception {
		MainActivity a = main();
		// The two arrays are paired by index, so each button is expected to load its own URL.
		int[] buttons = { R.id.btnBorrow, R.id.btnBuy, R.id.ivOrder };
		String[] urls = { HttpUtil.URL_XIADAN, HttpUtil.URL_GOUMAI, HttpUtil.URL_ORDER };
		for (int i = 0; i < buttons.length; i++) {
			a.findViewById(buttons[i]).performClick();
			assertEquals(urls[i], loaded(a));
			// A page hides the map and the search button. Home restores the map and hides itself,
			// which lets the loop press the next button.
			assertTrue(a.findViewById(R.id.externalweb).isShown() && !map(a).isShown());
			assertEquals(View.GONE, a.findViewById(R.id.btn_search).getVisibility());
			a.findViewById(R.id.ib_home).performClick();
			// Idle so the change made by home runs before the views are checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(map(a).isShown() && !a.findViewById(R.id.externalweb).isShown());
			assertEquals(View.GONE, a.findViewById(R.id.ib_home).getVisibility());
		}
	}

	/** Scans a text in the scanner stand-in and hands its result back to MainActivity. */
	private static void scan(MainActivity a, String text) {
		IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), r.intent.getComponent().getClassName());
		assertEquals(1, r.requestCode);
		CaptureActivity c = Robolectric.buildActivity(CaptureActivity.class, r.intent).setup().get();
		// Only one level below the capture screen's root is searched. Every EditText there gets
		// the text and every Button is clicked, so they must be direct children of that root.
		ViewGroup root = (ViewGroup) ((ViewGroup) c.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < root.getChildCount(); i++)
			if (root.getChildAt(i) instanceof EditText)
				((EditText) root.getChildAt(i)).setText(text);
		for (int i = 0; i < root.getChildCount(); i++)
			if (root.getChildAt(i) instanceof Button)
				root.getChildAt(i).performClick();
		// The same intent is handed back, so MainActivity receives the result under request code
		// 1.
		shadowOf(a).receiveResult(r.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
	}

	@Test
	public void scanInAPageComesBackToIt() throws Exception {
		MainActivity a = main();
		a.findViewById(R.id.btnBorrow).performClick();
		assertEquals(HttpUtil.URL_XIADAN, loaded(a));
		WebView web = (WebView) a.findViewById(R.id.externalweb);
		WebViewClient client = shadowOf(web).getWebViewClient();

		// true means the app handles the scan link itself rather than loading it; scan() then
		// expects the scanner to have been started.
		assertTrue(client.shouldOverrideUrlLoading(web, HttpUtil.URL_LOGIN + "/scan_input.asp"));
		scan(a, "http://server.example/order.asp?id=1002");
		// A scanned URL replaces the page.
		assertEquals("http://server.example/order.asp?id=1002", loaded(a));

		assertTrue(client.shouldOverrideUrlLoading(web, HttpUtil.URL_LOGIN + "/scan_input.asp"));
		scan(a, "UMB-0042");
		// Other text goes to the page's set_scan_value function as a quoted JavaScript string.
		assertEquals("javascript:set_scan_value(\"UMB-0042\")", loaded(a));
	}

	@Test
	public void backOnceShowsPressAgainToast() {
		MainActivity a = main();
		a.onBackPressed();
		assertEquals("再按一次退出共享雨伞", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
	}

	@Test
	public void garbledSiteRepliesChangeNothing() throws Exception {
		// Stored as a signed-in user with qyflag "1". tvWallet and tvGuanZhu must stay visible
		// even though every reply is unreadable.
		PreferenceUtil prefs = PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
		prefs.setUserId(101);
		prefs.setString("qyflag", "1");
		serveRaw("<html><body>Service Unavailable</body></html>");
		MainActivity a = main();
		waitForBackgroundWork();
		assertEquals(0, markers(a).size());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tvWallet).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.tvGuanZhu).getVisibility());

		// Logging out with an unreadable reply must keep the stored user id, start nothing and
		// leave the screen open.
		a.findViewById(R.id.tvLogout).performClick();
		waitForBackgroundWork();
		assertEquals(101, prefs.getUserId());
		assertNull(shadowOf(a).getNextStartedActivity());
		assertFalse(a.isFinishing());
	}
}
