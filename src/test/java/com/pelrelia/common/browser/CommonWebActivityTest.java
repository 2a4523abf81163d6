/*
 * Builds CommonWebActivity with a URL extra and then calls its WebViewClient, WebChromeClient and
 * JavaScript bridge directly, as the WebView would. Each test checks what the activity loads,
 * starts, toasts or writes to the printer socket. Results of started activities are fed back with
 * receiveResult or callOnActivityResult. Replies from background HTTP requests are awaited with
 * waitUntil or awaitReply. Printer output is read back from the shadow RFCOMM socket and decoded
 * as GBK.
 */
package com.pelrelia.common.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;

import com.pelrelia.common.AppTestSupport;
import com.pelrelia.common.bluetooth.DeviceListActivity;
import com.pelrelia.common.util.HttpUtil;
import com.pelrelia.common.util.PreferenceUtil;
import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;


/** CommonWebActivity's jobs against the site stand-in, driven as its WebView would drive them. */
@RunWith(RobolectricTestRunner.class)
public class CommonWebActivityTest extends AppTestSupport {

	/** Like a real WebView, getUrl() stays the page's URL when a "javascript:" URL is loaded. */
	@Implements(WebView.class)
	public static class PageUrlWebViewShadow extends ShadowWebView {
		/**
		 * Last non-script URL loaded; it stays null until the first such load.
		 */
		private String pageUrl;

		@Implementation
		protected void loadUrl(String url, Map<String, String> headers) {
			// Script URLs are skipped, so getUrl keeps the page address while the print script
			// runs.
			if (!url.startsWith("javascript:"))
				pageUrl = url;
			// The base shadow still records every URL, so getLastLoadedUrl returns the script
			// itself.
			super.loadUrl(url, headers);
		}

		@Implementation
		protected String getUrl() {
			return pageUrl;
		}
	}

	/**
	 * Base the tests append action names to, such as scan_input, voice_input or bluetooth_print,
	 * for shouldOverrideUrlLoading.
	 */
	private static final String LINK = HttpUtil.URL_LOGIN + "/";
	/**
	 * Address saved as the printer, and also the device whose shadow socket the tests inspect.
	 */
	private static final String PRINTER = "00:11:22:33:44:55";
	private static final String PRINT_PAGE = HttpUtil.URL_LOGIN + "/wapdayin.asp?id=1001";
	private CommonWebActivity activity;
	private WebView webView;
	private WebViewClient client;
	private PreferenceUtil pref;

	@Before
	public void bluetoothOn() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		// Permission and adapter state must be set before open() builds the activity: the print
		// test expects the socket to be connected right after open.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		pref = PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
	}

	private void open(String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonWebActivity.class)
				.putExtra(CommonWebActivity.URL_KEY, url);
		// setup() runs create, start, resume and visible, so the page load the activity starts is
		// already recorded.
		activity = Robolectric.buildActivity(CommonWebActivity.class, intent).setup().get();
		webView = (WebView) activity.findViewById(R.id.externalweb);
		// The client comes from the shadow so that tests can call its callbacks directly instead
		// of navigating a real page.
		client = shadowOf(webView).getWebViewClient();
		// Runs whatever the activity posted during startup before the test continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// the site stops: every request fails
	private void siteFails() {
		site.stop();
		site = null;
	}

	/**
	 * Last URL handed to the WebView, including javascript: URLs.
	 */
	private String loaded() {
		return shadowOf(webView).getLastLoadedUrl();
	}

	/**
	 * Pops the next activity started for result, or returns null. Each call consumes one, so tests
	 * call it once per expected start.
	 */
	private IntentForResult started() {
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	// ShadowBluetoothDevice hands out one RFCOMM socket for every device: the one PrintDataService opened
	private static BluetoothSocket printerSocket() throws Exception {
		return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PRINTER)
				.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
	}

	/**
	 * Returns everything written to the socket so far. A socket nothing was written to gives an
	 * empty string, because a zero-length read returns at once.
	 */
	private static String sent(BluetoothSocket socket) throws Exception {
		InputStream sink = shadowOf(socket).getOutputStreamSink();
		// The array is sized to what has been buffered so far.
		byte[] bytes = new byte[sink.available()];
		sink.read(bytes);
		return new String(bytes, "GBK");
	}

	// the page's script calls local_obj.showSource on the WebView's own thread
	private void showSource(final String html) throws Exception {
		// Bridge object the activity registered under local_obj, cast to its own class so
		// showSource can be called directly.
		final CommonWebActivity.InJavaScriptLocalObj obj =
				(CommonWebActivity.InJavaScriptLocalObj) shadowOf(webView).getJavascriptInterface("local_obj");
		// The call runs on a separate thread and is joined, so whatever it posts is already queued
		// when the looper is idled.
		Thread bridge = new Thread(() -> obj.showSource(html));
		bridge.start();
		bridge.join();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// waits for a background task to post its reply, then handles it
	private static void awaitReply() throws Exception {
		// Gives up after 10 s of real time; the assertion below then fails because nothing was
		// posted.
		long end = System.currentTimeMillis() + 10000;
		// Spins while the main looper has nothing queued; a post from a background thread makes it
		// non-idle.
		while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end)
			Thread.sleep(20);
		assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
		// Runs the posted reply on the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Minimal chooser request for images. With capture true the activity is expected to start the
	 * camera; with false, the picker.
	 */
	private static WebChromeClient.FileChooserParams fileRequest(final boolean capture) {
		return new WebChromeClient.FileChooserParams() {
			public int getMode() { return MODE_OPEN; }
			public String[] getAcceptTypes() { return new String[] { "image/*" }; }
			public boolean isCaptureEnabled() { return capture; }
			public CharSequence getTitle() { return null; }
			public String getFilenameHint() { return null; }
			public Intent createIntent() { return null; }
		};
	}

	/**
	 * Result bundle with one candidate under RESULTS_RECOGNITION. It serves both as a recognizer
	 * activity's result extras and as a SpeechRecognizer results callback.
	 */
	private static Bundle recognised(String text) {
		Bundle b = new Bundle();
		b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList(text)));
		return b;
	}

	/**
	 * The loading view follows page loads: it is shown when a link is let through, and hidden
	 * again by onPageFinished.
	 */
	@Test
	public void opensThePageShowsLoadingWhileALinkLoadsAndBackCloses() {
		open(HttpUtil.URL_ORDER);
		assertEquals(HttpUtil.URL_ORDER, loaded());
		View loading = activity.findViewById(R.id.ll_loading);
		client.onPageFinished(webView, HttpUtil.URL_ORDER);
		assertEquals(View.GONE, loading.getVisibility());
		// A false return means the WebView loads the link itself, and the loading view stays up
		// until that page finishes.
		assertFalse(client.shouldOverrideUrlLoading(webView, HttpUtil.URL_WALLET));
		assertEquals(View.VISIBLE, loading.getVisibility());
		client.onPageFinished(webView, HttpUtil.URL_WALLET);
		assertEquals(View.GONE, loading.getVisibility());
		// a link the activity handles itself loads no page: no loading view is left over it
		assertTrue(client.shouldOverrideUrlLoading(webView, LINK + "scan_input"));
		assertEquals(View.GONE, loading.getVisibility());
		activity.findViewById(R.id.btn_back).performClick();
		assertTrue(activity.isFinishing());
	}

	/**
	 * The account is saved through UserAccountActivity's own form, so the login page is filled
	 * from what that screen stores.
	 */
	@Test
	public void loginPageIsFilledFromTheSavedAccountAndWapUserLoginCloses() {
		UserAccountActivity account = Robolectric.buildActivity(UserAccountActivity.class).setup().get();
		((EditText) account.findViewById(R.id.et_username)).setText("13800000001");
		((EditText) account.findViewById(R.id.et_password)).setText("123456");
		account.findViewById(R.id.rl_switch_login).performClick();
		account.findViewById(R.id.btn_save).performClick();

		String login = LINK + "login.asp";
		open(login);
		client.onPageFinished(webView, login);
		// When the login page finishes loading, the activity injects one script that fills both
		// fields from the saved account and submits the form.
		assertEquals("javascript:document.getElementById('UserName').value=\"13800000001\";"
				+ "document.getElementById('Password').value=\"123456\";document.UserReg.submit();", loaded());
		// Reaching wapuserlogin.asp is consumed and ends the activity.
		assertTrue(client.shouldOverrideUrlLoading(webView, LINK + "wapuserlogin.asp"));
		assertTrue(activity.isFinishing());
	}

	/**
	 * A scanned link is loaded as a page, and any other text goes to the page's set_scan_value.
	 * For example, the code 6901234567892 becomes javascript:set_scan_value("6901234567892").
	 */
	@Test
	public void scanResultLoadsALinkOrGoesToThePage() {
		open(HttpUtil.URL_XIADAN);
		assertTrue(client.shouldOverrideUrlLoading(webView, LINK + "scan_input"));
		// The scanner starts for result with SCAN_RESULTCODE, and its answer is returned as a
		// finished scan would return it.
		IntentForResult scan = started();
		assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
		assertEquals(CommonWebActivity.SCAN_RESULTCODE, scan.requestCode);
		shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", PRINT_PAGE));
		assertEquals(PRINT_PAGE, loaded());

		client.shouldOverrideUrlLoading(webView, LINK + "scan_input");
		scan = started();
		shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("result", "6901234567892"));
		assertEquals("javascript:set_scan_value(\"6901234567892\")", loaded());
	}

	/**
	 * The first voice link starts a recognizer activity for result. After the api preference is
	 * set, an in-process SpeechRecognizer is used instead. Both paths end in set_voice_value.
	 */
	@Test
	public void voiceResultGoesToThePageThroughTheDialogAndTheRecognizer() {
		open(HttpUtil.URL_XIADAN);
		assertTrue(client.shouldOverrideUrlLoading(webView, LINK + "voice_input"));
		IntentForResult dialog = started();
		assertEquals("com.baidu.action.RECOGNIZE_SPEECH", dialog.intent.getAction());
		assertEquals(3301, dialog.requestCode);
		shadowOf(activity).receiveResult(dialog.intent, Activity.RESULT_OK, new Intent().putExtras(recognised("福田站借伞")));
		assertEquals("javascript:set_voice_value(\"福田站借伞\")", loaded());

		// commit() writes synchronously, so the next voice link reads the new value.
		prefs().edit().putBoolean("api", true).commit();
		client.shouldOverrideUrlLoading(webView, LINK + "voice_input");
		// Idling lets the activity finish starting the recognizer before the test fetches it.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
		// Callbacks fire in the order a real session delivers them: ready, end of speech, then
		// results.
		recognizer.triggerOnReadyForSpeech(new Bundle());
		recognizer.triggerOnEndOfSpeech();
		recognizer.triggerOnResults(recognised("南山科技园还伞"));
		assertEquals("javascript:set_voice_value(\"南山科技园还伞\")", loaded());
	}

	/**
	 * The shadow keeps getUrl on PRINT_PAGE while the showSource script is loaded.
	 */
	@Test
	@Config(shadows = PageUrlWebViewShadow.class)
	public void printPageRowsGoToTheSavedPrinter() throws Exception {
		prefs().edit().putString(CommonWebActivity.PREF_PRINTER_ADDRESS, PRINTER).commit();
		open(PRINT_PAGE);
		// A printer address saved before the activity opens makes it connect during startup.
		assertTrue(printerSocket().isConnected());
		client.onPageFinished(webView, PRINT_PAGE);
		// When a print page finishes, the activity asks the page for its HTML through the bridge.
		assertEquals("javascript:window.local_obj.showSource('<head>'+document.getElementsByTagName('html')[0]"
				+ ".innerHTML+'</head>');", loaded());
		// the rows come from the page as shown, even when the site can no longer be reached
		siteFails();
		// The source is the page wrapped in head tags, as the injected script builds it.
		showSource("<head><head><title>打印单 1001</title></head><body><table><tr><td>共享雨伞收据</td></tr>"
				+ "<tr><td>订单号：1001</td></tr><tr><td>雨伞购买</td><td>1</td><td>35.00</td></tr>"
				+ "<tr><td>押金</td><td>1</td><td>50.00</td></tr><tr><td>合计</td><td>85.00</td></tr></table></body></head>");
		assertTrue(client.shouldOverrideUrlLoading(webView, LINK + "bluetooth_print"));
		// A single-cell row is printed bare. In a row with several cells, each cell is followed by
		// three spaces. Each row ends in a newline, and the text ends with two CR LF pairs. For
		// example, the three-cell row 1, 35.00 becomes its label, "   1   35.00   ", then a
		// newline.
		assertEquals("共享雨伞收据\n订单号：1001\n雨伞购买   1   35.00   \n押金   1   50.00   \n合计   85.00   \n\r\n\r\n",
				sent(printerSocket()));
	}

	/**
	 * With no saved address, a print link shows a toast and opens DeviceListActivity. Picking the
	 * first paired device saves its address and connects.
	 */
	@Test
	public void printWithoutAPrinterPicksAPairedDevice() throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singleton(adapter.getRemoteDevice(PRINTER))));
		open(PRINT_PAGE);
		client.shouldOverrideUrlLoading(webView, LINK + "bluetooth_print");
		assertEquals("请先连接打印机", toast());
		IntentForResult pick = started();
		assertEquals(DeviceListActivity.class.getName(), pick.intent.getComponent().getClassName());
		assertEquals(3201, pick.requestCode);
		// Nothing is connected until a device is picked.
		assertFalse(printerSocket().isConnected());

		Activity list = Robolectric.buildActivity(DeviceListActivity.class, pick.intent).setup().get();
		ListView devices = (ListView) list.findViewById(R.id.paired_devices);
		// Clicking the first paired row makes DeviceListActivity set its result, which is handed
		// unchanged to the web activity.
		devices.performItemClick(devices.getChildAt(0), 0, devices.getItemIdAtPosition(0));
		shadowOf(activity).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertEquals(PRINTER, prefs().getString(CommonWebActivity.PREF_PRINTER_ADDRESS, ""));
		assertTrue(printerSocket().isConnected());
	}

	@Test
	public void shortVideoIsSavedAndTheNextFileRequestAsksForAVideo() {
		open(HttpUtil.URL_XIADAN);
		assertTrue(client.shouldOverrideUrlLoading(webView, LINK + "short_video"));
		IntentForResult recorder = started();
		assertEquals(com.fyy.shortvideo.MainActivity.class.getName(), recorder.intent.getComponent().getClassName());
		// RESULT_OK with a null intent is enough for the saved toast.
		shadowOf(activity).receiveResult(recorder.intent, Activity.RESULT_OK, null);
		assertEquals("视频已保存到相册", toast());

		final Uri[][] chosen = new Uri[1][];
		shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, v -> chosen[0] = v, fileRequest(false));
		IntentForResult picker = started();
		assertEquals(3108, picker.requestCode);
		assertEquals("video/*", picker.intent.getType());
		Uri video = Uri.parse("content://media/external/video/media/7");
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(video));
		assertArrayEquals(new Uri[] { video }, chosen[0]);
	}

	/**
	 * Native graphics let the camera bitmap be written to a file and decoded back at its real
	 * size.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void fileRequestStartsThePickerOrTheCamera() throws Exception {
		open(HttpUtil.URL_MYINFO);
		WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
		final Uri[][] chosen = new Uri[1][];
		// A true return tells the WebView that the activity will answer through the callback.
		assertTrue(chrome.onShowFileChooser(webView, v -> chosen[0] = v, fileRequest(false)));
		IntentForResult picker = started();
		assertEquals(3105, picker.requestCode);
		assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
		assertEquals("image/*", picker.intent.getType());
		Uri picture = Uri.parse("content://media/external/images/media/12");
		shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picture));
		assertArrayEquals(new Uri[] { picture }, chosen[0]);

		chrome.onShowFileChooser(webView, v -> chosen[0] = v, fileRequest(true));
		IntentForResult camera = started();
		assertEquals(3106, camera.requestCode);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Bitmap photo = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		// The camera returns its bitmap in the data extra. The activity writes it under its files
		// directory and gives the page that file's URI.
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		File saved = new File(chosen[0][0].getPath());
		assertEquals(activity.getFilesDir(), saved.getParentFile());
		assertTrue(saved.getName(), saved.getName().endsWith("camera.jpg"));
		byte[] png = Files.readAllBytes(saved.toPath());
		// Decoding the file back and checking 4 by 3 shows that the file holds the returned
		// bitmap.
		Bitmap back = BitmapFactory.decodeByteArray(png, 0, png.length);
		assertEquals(4, back.getWidth());
		assertEquals(3, back.getHeight());
	}

	/**
	 * The logout link is consumed. The test then sees the site drop the push id, the stored
	 * account cleared, the login URL loaded and the toast shown.
	 */
	@Test
	public void logoutDropsThePushIdOnTheSiteAndShowsTheLoginPage() throws Exception {
		pref.setUserId(101);
		pref.setUserName("13800000001");
		pref.setPassword("123456");
		pref.setToken("T101");
		// The push id is put straight into the site's map so its removal can be observed.
		sitePushIds().put("101/0", "cid-101");
		open(HttpUtil.URL_MYINFO);
		assertTrue(client.shouldOverrideUrlLoading(webView, "meiyou://logout"));
		// The login URL is loaded only after a background reply, so the test waits for it rather
		// than checking at once.
		waitUntil(() -> HttpUtil.URL_LOGIN.equals(loaded()));
		assertEquals("已退出登录", toast());
		assertFalse(sitePushIds().containsKey("101/0"));
		assertEquals(0, pref.getUserId());
		assertEquals("", pref.getUserName() + pref.getPassword() + pref.getString("token", "?"));
		// Visiting the login URL after logout clears the WebView's history.
		client.doUpdateVisitedHistory(webView, HttpUtil.URL_LOGIN, false);
		assertTrue(shadowOf(webView).wasClearHistoryCalled());
	}

	/**
	 * Each successful sign-in result signs in again with the stored account. The first time, the
	 * pending init URL is loaded and then cleared. Later, the main page is loaded. With a password
	 * the site refuses, the account is cleared and the login page loaded.
	 */
	@Test
	public void signInResultLoadsTheInitUrlOrTheMainPageAndARefusalClearsTheAccount() throws Exception {
		pref.setUserId(101);
		pref.setUserName("13800000001");
		pref.setPassword("123456");
		pref.setInitUrl(PRINT_PAGE);
		open(HttpUtil.URL_ORDER);
		shadowOf(activity).callOnActivityResult(CommonWebActivity.LOGIN_RESULTCODE, Activity.RESULT_OK, null);
		waitUntil(() -> PRINT_PAGE.equals(loaded()));
		assertEquals("", pref.getInitUrl());
		String token = pref.getString("token", "");
		// The site issues a token of sixteen uppercase hex digits on each sign-in; the second
		// round checks that a new one replaced it.
		assertTrue(token, token.matches("[0-9A-F]{16}"));

		shadowOf(activity).callOnActivityResult(CommonWebActivity.LOGIN_RESULTCODE, Activity.RESULT_OK, null);
		waitUntil(() -> HttpUtil.URL_MAIN.equals(loaded()));
		assertNotEquals(token, pref.getString("token", ""));

		pref.setPassword("654321");
		shadowOf(activity).callOnActivityResult(CommonWebActivity.LOGIN_RESULTCODE, Activity.RESULT_OK, null);
		waitUntil(() -> HttpUtil.URL_LOGIN.equals(loaded()));
		assertEquals(0, pref.getUserId());
		assertEquals("", pref.getUserName() + pref.getPassword() + pref.getString("token", "?"));
	}

	@Test
	public void pushedOrderLoadsItsPageAndTheClientIdIsStoredAndSent() throws Exception {
		pref.setUserId(102);
		open(HttpUtil.URL_MAIN);
		// orderReceived reaches the open activity through the main looper, so the test idles
		// before checking. The relative path is appended to LINK.
		MyApplication.getInstance().orderReceived("wapdayin.asp?id=1002");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LINK + "wapdayin.asp?id=1002", loaded());

		// A new client id is stored in preferences and sent to the site under the signed-in user,
		// key "102/0".
		MyApplication.getInstance().clientidReceived("cid-7f3a");
		waitUntil(() -> "cid-7f3a".equals(sitePushIds().get("102/0")));
		assertEquals("cid-7f3a", pref.getClientId());
	}

	/**
	 * onReceivedError shows a dialog with the error description, and its positive button opens the
	 * failing URL in an outside activity. tel: links are also started as VIEW intents.
	 */
	@Test
	public void loadErrorOffersTheBrowserAndOtherAddressesGoOutside() {
		open(HttpUtil.URL_COUPON);
		client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", HttpUtil.URL_COUPON);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网络错误", shadowOf(dialog).getTitle().toString());
		assertEquals("net::ERR_NAME_NOT_RESOLVED", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse(HttpUtil.URL_COUPON), browser.getData());

		assertTrue(client.shouldOverrideUrlLoading(webView, "tel:4008001234"));
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals(Uri.parse("tel:4008001234"), dial.getData());

		// An ordinary resource of the site starts nothing. The ad redirect address is opened in an
		// outside activity.
		client.onLoadResource(webView, LINK + "logo.png");
		assertNull(shadowOf(activity).getNextStartedActivity());
		String ad = "http://redirect.simba.taobao.com/rd?w=unionnojs";
		client.onLoadResource(webView, ad);
		assertEquals(Uri.parse(ad), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	@Config(shadows = PageUrlWebViewShadow.class)
	public void withTheSiteDownNothingIsPrintedSignedInOrOut() throws Exception {
		pref.setUserId(101);
		pref.setUserName("13800000001");
		pref.setPassword("123456");
		prefs().edit().putString(CommonWebActivity.PREF_PRINTER_ADDRESS, PRINTER).commit();
		open(PRINT_PAGE);
		// The site stops only after the page opens, so startup itself ran normally.
		siteFails();

		client.onPageFinished(webView, PRINT_PAGE);
		// Kept to prove that neither the sign-in reply nor the logout reply loads another page.
		String script = loaded();
		showSource("<head></head>");
		client.shouldOverrideUrlLoading(webView, LINK + "bluetooth_print");
		// An empty page source leaves nothing to print.
		assertEquals("", sent(printerSocket()));

		// HttpUtil answers "" for a failed request; the reply handler cannot parse it and changes nothing
		shadowOf(activity).callOnActivityResult(CommonWebActivity.LOGIN_RESULTCODE, Activity.RESULT_OK, null);
		awaitReply();
		client.shouldOverrideUrlLoading(webView, "meiyou://logout");
		awaitReply();
		assertEquals(script, loaded());
		assertEquals(101, pref.getUserId());
		assertEquals("13800000001", pref.getUserName());
		assertNull(toast());
	}

	@Test
	public void aVoiceErrorOrACancelledPickLeavesThePageAsItIs() {
		open(HttpUtil.URL_XIADAN);
		prefs().edit().putBoolean("api", true).commit();
		client.shouldOverrideUrlLoading(webView, LINK + "voice_input");
		shadowOf(Looper.getMainLooper()).idle();
		ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
		Intent first = recognizer.getLastRecognizerIntent();
		// the stand-in recognition service answers ERROR_CLIENT
		recognizer.triggerOnError(SpeechRecognizer.ERROR_CLIENT);
		assertEquals(HttpUtil.URL_XIADAN, loaded());
		// the recognizer is free again: the next voice link starts listening anew
		client.shouldOverrideUrlLoading(webView, LINK + "voice_input");
		assertNotSame(first, recognizer.getLastRecognizerIntent());

		client.shouldOverrideUrlLoading(webView, LINK + "scan_input");
		shadowOf(activity).receiveResult(started().intent, Activity.RESULT_CANCELED, null);
		assertEquals(HttpUtil.URL_XIADAN, loaded());

		// a cancelled picture, photo or video pick answers the page with nothing
		final Uri[][] chosen = { { Uri.EMPTY } };
		WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
		chrome.onShowFileChooser(webView, v -> chosen[0] = v, fileRequest(false));
		shadowOf(activity).receiveResult(started().intent, Activity.RESULT_CANCELED, null);
		// chosen started non-null, so null here proves the callback ran with null rather than
		// never running.
		assertNull(chosen[0]);
		chosen[0] = new Uri[] { Uri.EMPTY };
		chrome.onShowFileChooser(webView, v -> chosen[0] = v, fileRequest(true));
		shadowOf(activity).receiveResult(started().intent, Activity.RESULT_CANCELED, null);
		assertNull(chosen[0]);
		// The short video link turns on the video mode. The recorder start is consumed without a
		// result, so the next file request goes to the video picker.
		client.shouldOverrideUrlLoading(webView, LINK + "short_video");
		started();
		chosen[0] = new Uri[] { Uri.EMPTY };
		chrome.onShowFileChooser(webView, v -> chosen[0] = v, fileRequest(false));
		IntentForResult video = started();
		assertEquals(3108, video.requestCode);
		shadowOf(activity).receiveResult(video.intent, Activity.RESULT_CANCELED, null);
		assertNull(chosen[0]);
	}

	@Test
	public void opensOnADeviceWithoutMobileData() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null entry makes the shadow report no mobile network, and the activity must still open
		// and load its URL.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		open(HttpUtil.URL_ORDER);
		assertEquals(HttpUtil.URL_ORDER, loaded());
	}
}
