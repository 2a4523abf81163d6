/*
 * Hosts a WebView that loads the URL passed in the launching intent and turns navigation to
 * certain URL fragments into native actions: Bluetooth receipt printing, voice input, code
 * scanning, short-video capture and logout. Results from those native screens come back through
 * onActivityResult and reach the page either as javascript: URLs that call page functions
 * (set_scan_value, set_voice_value) or through the chrome client's file-chooser callback. For
 * print pages, a script injected after the page loads hands the page HTML to a JavaScript bridge;
 * the bridge parses table rows into text lines, and htmlHandler stores them in printData for
 * print() to send. Login, push-token upload and logout post forms on worker threads and return
 * JSON to the main-thread handler, which updates stored credentials and navigates. A connectivity
 * receiver switches the WebView cache mode between cache-only and default as the network changes.
 */
package com.pelrelia.common.browser;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.speech.VoiceRecognitionService;
import com.pelrelia.common.bluetooth.BluetoothService;
import com.pelrelia.common.bluetooth.DeviceListActivity;
import com.pelrelia.common.bluetooth.PicFromPrintUtils;
import com.pelrelia.common.umengtools.UMengTools;
import com.pelrelia.common.util.HttpUtil;
import com.pelrelia.common.util.PreferenceUtil;
import com.pelrelia.common.util.SharePreferenceUtil;
import com.pelrelia.common.util.Utils;
import com.jerry.bluetoothprinter.action.BluetoothAction;
import com.jerry.bluetoothprinter.service.PrintDataService;
import com.zxing.activity.CaptureActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.message.BasicNameValuePair;
import org.htmlparser.NodeFilter;
import org.htmlparser.Parser;
import org.htmlparser.filters.AndFilter;
import org.htmlparser.filters.TagNameFilter;
import org.htmlparser.util.NodeList;
import org.htmlparser.util.ParserException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements RecognitionListener so the speechRecognizer created in onCreate reports its callbacks
 * to this activity, and OnClickListener for the back button.
 */
public class CommonWebActivity extends UpPicWebviewActivity implements View.OnClickListener, RecognitionListener {

	private final static String TAG = CommonWebActivity.class.getSimpleName();
	private ImageButton btn_back;
	private MyApplication mApplication;
	private SharePreferenceUtil mSharedUtil;
	private RelativeLayout ll_loading;

	/**
	 * frameLayout, myView and myCallBack let the first chrome client swap the WebView for a
	 * full-screen custom view; myView is non-null only while such a view is shown.
	 */
	private FrameLayout frameLayout = null;
	private View myView = null;
	private WebChromeClient.CustomViewCallback myCallBack = null;

	/**
	 * Request codes matched in onActivityResult; 1 comes back from the scanner and 2 from a login
	 * screen.
	 */
	public static final int SCAN_RESULTCODE = 1;
	public static final int LOGIN_RESULTCODE = 2;

	/**
	 * mLogined becomes true only on a login reply with error 0; mLoginCount counts loginTask runs
	 * so handlerLogin can stop retrying after three.
	 */
	private boolean mLogined = false;
	private int mLoginCount = 0;
	/**
	 * The page URL from the URL_KEY extra; it is loaded first and again as the fallback when
	 * automatic login gives up.
	 */
	public String init_url = null;

	public final static String URL_KEY = "url";
	private long mExitTime = 0;

	/**
	 * Set on logout so that doUpdateVisitedHistory wipes the back stack once the login page has
	 * been recorded.
	 */
	private boolean needClearHistory;

	/**
	 * Last scan text, read again from the scanner intent on each scan result.
	 */
	private String result = "";
    /**
     * URL of the last print page that finished loading, which networkTask parses.
     */
    private String currentUrl = "";

	/**
	 * Suffix for saved camera pictures; a millisecond timestamp is put in front so each capture
	 * gets its own file.
	 */
	private final static String CAPTURE_TMP_PIC_FILENAME = "camera.jpg";

	/**
	 * Preference key for the remembered printer MAC address, written after a device is picked and
	 * read in onCreate to reconnect.
	 */
	public static final String PREF_PRINTER_ADDRESS = "printer_address";
	/**
	 * Message codes for handler, kept apart from the MainActivity codes it also handles.
	 */
	private static final int what_login = 100;
	private static final int what_clientid = 101;
	private static final int what_logout = 102;

	/**
	 * Lines to print; htmlHandler replaces the whole list on the main thread after each parse.
	 */
	private ArrayList<String> printData = null;

	private NetState mNetState = null;

	/**
	 * Cookie header of the last finished page, sent with the login and token posts so they run in
	 * the same server session as the WebView.
	 */
	private String mCookieStr = "";

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// May be null when the extra is missing.
		init_url = getIntent().getStringExtra(URL_KEY);
		// Lowercase URL prefixes that onLoadResource sends to an external app instead of loading
		// in the WebView.
		iframe_urls_array = UMengTools.getNetStringArray(this, KEY_IFRAME_URLS, IFRAME_URLS_DEFAULT);

		setContentView(R.layout.activity_common_web);

		mApplication = MyApplication.getInstance();
		mSharedUtil = mApplication.getSpUtil();
		// Lets other components post order and client-id messages to this activity's handler.
		mApplication.setOrderHandler(handler);

		btn_back = (ImageButton) findViewById(R.id.btn_back);
		ll_loading = (RelativeLayout)findViewById(R.id.ll_loading);
		btn_back.setOnClickListener(this);

		webView = (WebView) findViewById(R.id.externalweb);

		WebSettings setting = webView.getSettings();

		String ua = webView.getSettings().getUserAgentString();
		// The added token appears in the User-Agent header of every request the WebView makes.
		webView.getSettings().setUserAgentString(ua+" MeiYou");

		setting.setDatabaseEnabled(true);
		String dir = this.getApplicationContext().getDir("database",
				Context.MODE_PRIVATE).getPath();
		// Geolocation permissions are stored in the app-private "database" directory.
		setting.setGeolocationDatabasePath(dir);
		setting.setGeolocationEnabled(true);

		setting.setDomStorageEnabled(true);

		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onReceivedIcon(WebView view, Bitmap icon) {
				super.onReceivedIcon(view, icon);
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin,
					GeolocationPermissions.Callback callback) {
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}
			@Override
			public void onShowCustomView(View view,
					WebChromeClient.CustomViewCallback callback) {

				// if a view already exists then immediately terminate the new
				// one
				if (myView != null) {
					// Only one custom view can be shown at a time; a second one is dismissed at
					// once.
					callback.onCustomViewHidden();
					return;
				}

				frameLayout.removeView(webView);
				frameLayout.addView(view);
				myView = view;
				myCallBack = callback;
			}

			@Override
			public void onHideCustomView() {

				if (myView == null) return;

				frameLayout.removeView(myView);
				myView = null;
				frameLayout.addView(webView);
				myCallBack.onCustomViewHidden();
			}

		});

		setting.setGeolocationEnabled(true);

		setting.setJavaScriptEnabled(true);// 设置支持javascript脚本
		setting.setSupportZoom(true);
		setting.setBuiltInZoomControls(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setting.setDisplayZoomControls(false);
		}

		setting.setDomStorageEnabled(true);

		// Initial cache choice; a GetNetType result of -1 loads from cache only, and NetState
		// re-evaluates this at the end of onCreate and on each connectivity change.
		if (Utils.GetNetType(CommonWebActivity.this) == -1) {
			setting.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
		} else {
			setting.setCacheMode(WebSettings.LOAD_DEFAULT);
		}

		// A WebView keeps one chrome client, so this replaces the anonymous client above, which
		// then gets no more callbacks.
		chromeClient = new PelreliaChromeClient(this);

		webView.setWebChromeClient(chromeClient);
		
		// Exposes InJavaScriptLocalObj to page scripts as window.local_obj; the print-page script
		// in onPageFinished calls its showSource.
		webView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
		
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// The spinner is shown for every navigation; the native-action branches hide it
				// again before returning true, while the final branch leaves it up until
				// onPageFinished.
				ShowLoading(true);
				// Reset on every navigation and set to 1 only by the short-video branch.
				chromeClient.fileOpenType = 0;

				// Matching is by substring anywhere in the URL and the first test wins, so a URL
				// holding both "bluetooth_print" and "voice_input" only prints.
				if (url.indexOf("bluetooth_print") != -1) {
					view.stopLoading();
					print();
				} else if (url.indexOf("voice_input") != -1) {
					view.stopLoading();
					showVoice();
				} else if (url.indexOf("scan_input") != -1) {
					view.stopLoading();
					Intent intent = new Intent(CommonWebActivity.this,
							CaptureActivity.class);
					startActivityForResult(intent, SCAN_RESULTCODE);
				} else if (url.indexOf("short_video") != -1) {
					chromeClient.fileOpenType = 1;
					Intent intent = new Intent(CommonWebActivity.this,
							com.fyy.shortvideo.MainActivity.class);
					// Request 3107 only shows a toast when recording returns RESULT_OK.
					startActivityForResult(intent, 3107);
				} else if (url.indexOf("wapuserlogin.asp") != -1) {
					// A URL containing wapuserlogin.asp closes this activity instead of loading.
					finish();
				} else if (url.equalsIgnoreCase("meiyou://logout")) {
					logout();
				} else {
					// All other URLs go to Utils.openAllUrl2, and its return value decides whether
					// the WebView loads them itself (false) or not (true).
					return Utils.openAllUrl2(CommonWebActivity.this,CommonWebActivity.this, url);
				}

				ShowLoading(false);
				// True stops the WebView from loading the intercepted URL itself.
				return true;
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				// Each sub-resource URL is lowercased and checked against the prefix list; a match
				// is stopped here and handed to ACTION_VIEW.
				if (UMengTools.isStringStartWithArray(url.toLowerCase(Locale.getDefault()), iframe_urls_array)) {
					view.stopLoading();
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
			}

			@Override
        	public void onReceivedError(WebView view, int errorCode, String description,
            	String failingUrl) {
				showSwitch2BrowserDlg("网络错误", description, failingUrl);
        	}
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				ShowLoading(false);

				// Both names must be listed because a substring test for "wapdayin.asp" does not
				// match "wapdayin1.asp". The script wraps the html element's inner HTML in a head
				// tag and passes it to showSource.
				if (url.indexOf("wapdayin.asp") != -1 || url.indexOf("wapdayin1.asp") != -1) {
					view.loadUrl("javascript:window.local_obj.showSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
                	currentUrl = webView.getUrl();
				} else if (url.indexOf("login.asp") != -1) {
					SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(CommonWebActivity.this);
					String name = sp.getString(MyConstant.PREF_USER_NAME, "");
					String pwd = sp.getString(MyConstant.PREF_USER_PASSWORD, "");
					String autologin = sp.getString(MyConstant.PREF_AUTO_LOGIN, "0");
					// Auto-fill needs a stored name, a stored password and autologin "1";
					// JSONObject.quote turns each value into an escaped JS string literal, so a
					// quote in the password cannot break the script before the UserReg form is
					// submitted.
					if(!name.equals("") && !pwd.equals("") && autologin.equals("1")){
						String script = "javascript:document.getElementById('UserName').value="
								+JSONObject.quote(name)+";";
						script += "document.getElementById('Password').value="
								+JSONObject.quote(pwd)+";";
						script += "document.UserReg.submit();";
						webView.loadUrl(script);
					}
				}
				
				CookieManager cookieManager = CookieManager.getInstance();
            	// Can be null when no cookie is stored for this URL.
            	mCookieStr = cookieManager.getCookie(url);
            	Log.i(TAG, "cookie updated");
            	
			}

			@Override
			public void doUpdateVisitedHistory(WebView view, String url,
					boolean isReload) {
				super.doUpdateVisitedHistory(view, url, isReload);
				// Clearing inside this callback runs after the new page is added to history, so
				// only that page is left.
				if (needClearHistory) {
					needClearHistory = false;
					webView.clearHistory();
				}
			}

		});

		webView.loadUrl(init_url);

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		if (mBluetoothAdapter == null) {
			Toast.makeText(this, "您的设备不支持蓝牙", Toast.LENGTH_SHORT).show();
		}

		printData = new ArrayList<String>();

		// The saved printer is reconnected only if Bluetooth is on at creation; otherwise
		// printDataService stays null and print() asks for a device.
		if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
			String address = preferences.getString(PREF_PRINTER_ADDRESS, "");
			if (!address.equals("")) {
				printDataService = new PrintDataService(this, address);
				printDataService.connect();
			}
		}

		// Binds the recognizer to VoiceRecognitionService by explicit component instead of the
		// system default recognizer.
		speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this,
				new ComponentName(this, VoiceRecognitionService.class));
		speechRecognizer.setRecognitionListener(this);
		mNetState = new NetState();
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

		registerReceiver(mNetState, mFilter);
		// NetState ignores its intent, so calling it directly with null applies the current
		// network state at once.
		mNetState.onReceive(this, null);

	}

	@Override
	public void onStart() {
		super.onStart();
		// Requests Bluetooth on each start while it is off; the answer returns as request 3202.
		if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
			Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, 3202);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mNetState);
		// Cancels the login retry timer along with the receiver and the recognizer.
		timer.cancel();
		speechRecognizer.destroy();
	}

	/**
	 * Public entry for loading a URL in this activity's WebView.
	 */
	public void openHttpUrl(String url) {
		webView.loadUrl(url);
	}

	/**
	 * The request code goes through the if-chain first and then the switch; the Bluetooth codes
	 * 3201 and 3202 appear only in the switch, so each code is handled once.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);

		// File-pick result: the chosen Uri is passed on, or null on cancel, so the page's pending
		// chooser is always answered.
		if (requestCode == 3105) { // update picture, file

			ValueCallback<Uri> mUploadMessage = chromeClient.getValueCallback();
			if (null == mUploadMessage) {
				return;
			}
			Uri result;
			if (intent != null && resultCode == RESULT_OK) {
				result = intent.getData();
			} else
				result = null;
			Log.d(TAG, "result = " + result);
			mUploadMessage.onReceiveValue(result);

		} else if (requestCode == 3106) { // take picture

			ValueCallback<Uri> mUploadMessage = chromeClient.getValueCallback();
			if (null == mUploadMessage) {
				return;
			}

			// Camera result: only the small bitmap carried in the "data" extra is used; it is
			// written under getFilesDir(), so a time of 12345 ms gives the file "12345camera.jpg".
			if (intent != null && intent.hasExtra("data")
					&& intent.getExtras().get("data") != null) {
				File dir = getFilesDir();
				long time = System.currentTimeMillis();
				File file = new File(dir, time + CAPTURE_TMP_PIC_FILENAME);

				Bitmap myBitmap = (Bitmap) intent.getExtras().get("data");
				Toast.makeText(
						CommonWebActivity.this,
						myBitmap.getHeight() + "---" + myBitmap.getWidth(),
						100000);

				Uri cameraUploadFile = null;
				try {
					FileOutputStream out = new FileOutputStream(file);
					myBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
					out.flush();
					out.close();
					cameraUploadFile = Uri.fromFile(file);
					Log.i(TAG, "已经保存");

				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// If writing fails, cameraUploadFile is still null and the page receives null.
				mUploadMessage.onReceiveValue(cameraUploadFile);
			} else {
				mUploadMessage.onReceiveValue(null);
			}

		} else if (requestCode == SCAN_RESULTCODE) {
			// Text that Utils.isUrl accepts is opened directly; anything else goes to the page, so
			// scanning 6901234 runs javascript:set_scan_value("6901234").
			if (intent != null) {
				result = intent.getExtras().getString("result");
				if(Utils.isUrl(result)){
					webView.loadUrl(result);
				}else{
					String js = String.format(
							"javascript:set_scan_value(%1$s)", JSONObject.quote(result));
					webView.loadUrl(js);
				}
			}

		} else if (requestCode == REQUEST_UI) {
			// The recognizer UI activity returns the same results bundle that API mode delivers,
			// so both paths end in onResults.
			if (resultCode == RESULT_OK) {
				Bundle results = intent.getExtras();
				onResults(results);
			}

		} else if (requestCode == 3108) {
			// Same handling as 3105, but without the early return when no callback is pending.
			Uri result = (intent != null && resultCode == RESULT_OK) ? (intent.getData())
					: null;
			ValueCallback<Uri> mUploadMessage = chromeClient.getValueCallback();
			if (null != mUploadMessage) {
				mUploadMessage.onReceiveValue(result);
			}
		} else if (requestCode == 3107) {
			if (resultCode == RESULT_OK) {
				Toast.makeText(CommonWebActivity.this,"视频已保存到相册", Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == LOGIN_RESULTCODE){
			if (resultCode == RESULT_OK) {
				// A successful login screen starts a fresh login post on a worker thread; a
				// cancelled one steps back one page if possible.
				new Thread(loginTask).start();
			} else {
				if(webView.canGoBack())
					webView.goBack();
			}
		}

		switch (requestCode) {
		case 3201:
			// The picked device's MAC is saved so the next onCreate can reconnect, then a new
			// PrintDataService replaces any earlier one.
			if (resultCode == RESULT_OK) {
				// Get the device MAC address
				String address = intent.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);

				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString(PREF_PRINTER_ADDRESS, address).commit();

				printDataService = new PrintDataService(this, address);
				printDataService.connect();

			}
			break;
		case 3202:
			if (resultCode != RESULT_OK) {
				Toast.makeText(this, "蓝牙没有打开", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, "蓝牙已打开", Toast.LENGTH_SHORT).show();
			}
			break;
		}

	}

	@Override
	public void onClick(View v) {

		// The back button closes the activity rather than stepping back through WebView history.
		if (v.getId() == R.id.btn_back) {
			finish();

		}
	}

	@SuppressLint("HandlerLeak")
	final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
            String response = msg.obj.toString();
			if (msg.what == MainActivity.what_order_received) {
				// An order message opens the login URL with the received text appended as a path
				// segment.
				webView.loadUrl(HttpUtil.URL_LOGIN + "/" + response);
            } else if (msg.what == MainActivity.what_clientid_received) {
            	PreferenceUtil.getInstance(CommonWebActivity.this).setClientId(response);
            	// The new client id is stored before tokenTask reads it from preferences.
            	new Thread(tokenTask).start();
            	
            } else if (msg.what == what_login) {
            	
            	try {
            		// Login replies are JSON with an integer "error", where 0 means success and
            		// data.token holds the token.
            		JSONObject obj = new JSONObject(response);
    				int code = obj.getInt("error");
    				
    				URLDecoder.decode(obj.getString("msg"), "UTF-8");
    				if (code == 0) {
    					mLogined = true;
    					String token = obj.getJSONObject("data").getString("token");
    					PreferenceUtil.getInstance(CommonWebActivity.this).setToken(token);
    					// A saved start URL is used once and then cleared, so the next successful
    					// login goes to URL_MAIN.
    					String initurl = PreferenceUtil.getInstance(CommonWebActivity.this).getInitUrl();
    					if (!initurl.equals("")) {
    						webView.loadUrl(initurl);
    						PreferenceUtil.getInstance(CommonWebActivity.this).setInitUrl("");
    					} else
    						webView.loadUrl(HttpUtil.URL_MAIN);
    					
    					
    				} else {
    					// Any non-zero code wipes the stored user id, token, name and password and
    					// returns to the login page.
    					PreferenceUtil.getInstance(CommonWebActivity.this).setUserId(0);
    					PreferenceUtil.getInstance(CommonWebActivity.this).setToken("");
    					PreferenceUtil.getInstance(CommonWebActivity.this).setUserName("");
    					PreferenceUtil.getInstance(CommonWebActivity.this).setPassword("");
    					PreferenceUtil.getInstance(CommonWebActivity.this).setToken("");
    					webView.loadUrl(HttpUtil.URL_LOGIN);
    				}
    				
    			} catch (JSONException e) {
    				e.printStackTrace();
    			} catch (UnsupportedEncodingException e) {
    				e.printStackTrace();
    			}
            	
            	
            } else if (msg.what == what_logout) {
            	
            	try {
    				JSONObject obj = new JSONObject(response);
    				int code = obj.getInt("error");
    				
    				// Only error 0 ends the session; needClearHistory is set before loading the
    				// login page so history from the signed-in pages is cleared.
    				if (code == 0) {
    					PreferenceUtil.getInstance(CommonWebActivity.this).setUserId(0);
    					PreferenceUtil.getInstance(CommonWebActivity.this).setUserName("");
    					PreferenceUtil.getInstance(CommonWebActivity.this).setPassword("");
    					PreferenceUtil.getInstance(CommonWebActivity.this).setToken("");
    					needClearHistory = true;
    					webView.loadUrl(HttpUtil.URL_LOGIN);
    					Toast.makeText(CommonWebActivity.this, "已退出登录",Toast.LENGTH_SHORT).show();
    				}
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
            }

		}
	};

	 /**
	  * The logout post runs off the main thread; its reply arrives at handler as what_logout.
	  */
	 private void logout() {
	        new Thread(logoutTask).start();
	    }

	private int TIME = 3000;

	// 自动登录重试，最多三次，失败后打开初始页面
	Handler handlerLogin = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each tick starts another attempt while logged out and mLoginCount is below 3;
			// loginTask raises the count, so ticks at counts 0, 1 and 2 retry and the tick at 3
			// cancels the timer and falls back to init_url.
			if (msg.what == 11) {
				if (!mLogined && mLoginCount < 3) {
					new Thread(loginTask).start();
				} else {
					timer.cancel();
					if (!mLogined) {
						webView.loadUrl(init_url);
					}
				}
			}
			super.handleMessage(msg);
		}
	};

	Timer timer = new Timer();

	TimerTask task = new TimerTask() {
		@Override
		public void run() {
			// Runs on the Timer thread and only posts message 11 to the main-thread handlerLogin.
			Message message = new Message();
			message.what = 11;
			handlerLogin.sendMessage(message);
		}
	};
	 
	Runnable loginTask = new Runnable() {
		public void run() {
			// Counted before posting, so failed attempts count toward the retry limit.
			mLoginCount++;
			String account = PreferenceUtil.getInstance(CommonWebActivity.this).getUserName();
			String password = PreferenceUtil.getInstance(CommonWebActivity.this).getPassword();

			ArrayList<BasicNameValuePair> mPair = new ArrayList<BasicNameValuePair>();
			mPair.add(new BasicNameValuePair("method", "login"));
			mPair.add(new BasicNameValuePair("account", account));
			mPair.add(new BasicNameValuePair("password", password));

			// Copies the list into the array form that HttpUtil.post takes.
			BasicNameValuePair[] pairs = new BasicNameValuePair[mPair.size()];
			for (int i = 0; i < pairs.length; i++) {
				pairs[i] = mPair.get(i);
			}

			// Sends the page cookie so the server sees the same session as the WebView; the reply
			// goes to handler as what_login.
			String result = HttpUtil.post(HttpUtil.URL_MOBILE, mCookieStr, pairs);
			
			Message msg = new Message();
			msg.what = what_login;
			msg.obj = result;
			handler.sendMessage(msg);
		}
	};

	Runnable tokenTask = new Runnable() {
		public void run() {
			int userid = PreferenceUtil.getInstance(CommonWebActivity.this).getUserId();
			String clientid = PreferenceUtil.getInstance(CommonWebActivity.this).getClientId();

			// No upload happens until both a user id and a push client id are stored.
			if (userid == 0 || "".equals(clientid))
				return;

			ArrayList<BasicNameValuePair> mPair = new ArrayList<BasicNameValuePair>();
			mPair.add(new BasicNameValuePair("method", "uptoken"));
			mPair.add(new BasicNameValuePair("userid", String.valueOf(userid)));
			mPair.add(new BasicNameValuePair("type", "0"));
			// The push client id is sent in the "token" field, with type 0.
			mPair.add(new BasicNameValuePair("token", clientid));

			BasicNameValuePair[] pairs = new BasicNameValuePair[mPair.size()];
			for (int i = 0; i < pairs.length; i++) {
				pairs[i] = mPair.get(i);
			}

			String result = HttpUtil.post(HttpUtil.URL_MOBILE, mCookieStr, pairs);
			Message msg = new Message();
			msg.what = what_clientid;
			msg.obj = result;
			handler.sendMessage(msg);
		}
	};

	Runnable logoutTask = new Runnable() {
		public void run() {

			int userid = PreferenceUtil.getInstance(CommonWebActivity.this).getUserId();

			ArrayList<BasicNameValuePair> mPair = new ArrayList<BasicNameValuePair>();
			mPair.add(new BasicNameValuePair("method", "deltoken"));
			mPair.add(new BasicNameValuePair("userid", String.valueOf(userid)));
			mPair.add(new BasicNameValuePair("type", "0"));

			BasicNameValuePair[] pairs = new BasicNameValuePair[mPair.size()];
			for (int i = 0; i < pairs.length; i++) {
				pairs[i] = mPair.get(i);
			}

			// Unlike the login and token posts, this one sends no cookie.
			String result = HttpUtil.post(HttpUtil.URL_MOBILE, pairs);
			Message msg = new Message();
			msg.what = what_logout;
			msg.obj = result;
			handler.sendMessage(msg);
		}
	};
	
	/**
	 * Preference key and default for iframe_urls_array; the array is static, so it is shared by
	 * every instance of this activity.
	 */
	public static final String KEY_IFRAME_URLS = "iframe_url";
	public static final String IFRAME_URLS_DEFAULT = "http://redirect.simba.taobao.com";
    public static String[] iframe_urls_array = null;

    // 蓝牙
    public static BluetoothService mService = null;

	private String mConnectedDeviceName = null;
    private StringBuffer mOutStringBuffer;
    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothService bluetoothService = null;

    private PrintDataService printDataService = null;

    private BluetoothAction bluetoothAction = null;

	/**
	 * A Handler subclass whose only case, 12, does nothing.
	 */
	public class BleHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 12:
                break;
			}
		}
	}
	// 显示蓝牙设备状态的Handler
	@SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
		// Status handler passed to BluetoothService by checkBlueTooth; case 4 stores the connected
		// device name and case 5 shows a message text.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				break;
			case 4:
				// 保存已连接设备的名称
				mConnectedDeviceName = msg.getData().getString("device_name");
                Toast.makeText(getApplicationContext(),
                        "连接至" + mConnectedDeviceName, Toast.LENGTH_SHORT).show();
				break;
			case 5:
                Toast.makeText(getApplicationContext(),
                        msg.getData().getString("toast"), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
    
    Runnable networkTask = new Runnable() {
        @Override
        public void run() {
        	// Parses the recorded print-page URL and posts the lines in the same "data" bundle
        	// shape that showSource uses.
        	List<String> dataStrs = new ArrayList<String>();
            try {
				dataStrs = parserDwPost(currentUrl);
                Message msgMessage = new Message();
                msgMessage.arg1 = 1;
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("data", (ArrayList<String>) dataStrs);
                msgMessage.setData(bundle);
                htmlHandler.sendMessage(msgMessage);
			} catch (ParserException e) {
				e.printStackTrace();
			}
        }
    };
    private final Handler htmlHandler = new Handler(){
        // Runs on the main thread, so printData is replaced only there, where print() reads it.
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            printData = msg.getData().getStringArrayList("data");
        }
    };
    Parser htmlParser;
    
    /**
     * With no printer service it asks the user to pick a device (request 3201). Otherwise each
     * line is sent with a newline and the job ends with two CRLF pairs, e.g. ["A","B"] sends
     * "A\n", "B\n", "\r\n\r\n"; an empty list sends nothing.
     */
    void print() {
        if (printDataService == null) {
            Toast.makeText(CommonWebActivity.this, "请先连接打印机",Toast.LENGTH_SHORT).show();
            startActivityForResult(new Intent(this, DeviceListActivity.class), 3201);
        } else {
            if (printData != null && printData.size() > 0) {
                for (int i = 0; i < printData.size(); i++) {
                	printDataService.send(printData.get(i) + "\n");
                }
                printDataService.send("\r\n\r\n");
            }
        }
    }
    
    // 向蓝牙打印机发送数据
    private void sendMessage(String message) {
        // 检查是否连接到蓝牙设备（状态3为已连接）
        if (mService.getState() != 3) {
            Toast.makeText(this, "蓝牙没有连接", Toast.LENGTH_SHORT).show();
            return;
        }

        // 检查是否有要发送的内容. Get the message bytes and tell the
        // BluetoothService to write
        if (message.length() > 0) {
            byte[] send;
            try {
                // Text is encoded as GB2312, falling back to the platform default charset if that
                // encoding is unsupported; an empty string sends nothing.
                send = message.getBytes("GB2312");
            } catch (UnsupportedEncodingException e) {
                send = message.getBytes();
            }
            mService.write(send);
        }
    }

    // 发送图片到打印机
    private void sendMessage(Bitmap bitmap) {
        // 检查是否连接到蓝牙设备（状态3为已连接）
        if (mService.getState() != 3) {
            Toast.makeText(this, "蓝牙没有连接", Toast.LENGTH_SHORT).show();
        } else {
            byte[] start = new byte[13];
            start[8] = 0x1b;
            start[9] = 0x40;
            start[10] = 0x1b;
            start[11] = 0x33;
            // 设置行距为0
            mService.write(start);
            mService.printCenter();

            // The image bytes are written after the header and centering commands and before the
            // trailer, and that order matters to the printer.
            byte[] draw2PxPoint = PicFromPrintUtils.draw2PxPoint(bitmap);
            System.out.print("图片字节数据：");
            System.out.print("图片字节数据：" + Arrays.toString(draw2PxPoint));
            mService.write(draw2PxPoint);

            byte[] end = new byte[4];
            end[0] = 0x1d;
            end[1] = 0x4c;
            end[2] = 0x1f;
            mService.write(end);
        }
    }
	
	/**
	 * Reads connectivity from the system, not from the intent, so the direct call with null in
	 * onCreate works.
	 */
	private class NetState extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager conn = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo gprs = conn
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE); // gprs
            NetworkInfo wifi = conn
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI); // wifi

            // 移动网络和wifi都没有连接时只使用缓存
            if ((gprs == null || !gprs.isConnected()) && (wifi == null || !wifi.isConnected())) {
				webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ONLY);
            } else {
				webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            }
        }
    }
	
	/**
	 * Turns every table row into one text line for printing. Cells are found recursively under
	 * each tr; rows with no td are skipped. In a row with several cells, each cell's trimmed text,
	 * with line breaks removed, is followed by three spaces, so <tr><td>Tea</td><td>2</td></tr>
	 * gives "Tea   2   ". A single-cell row gives just its text, such as "Total".
	 */
	private List<String> parserDwPost(String resource) throws ParserException {
        List<String> lines = new ArrayList<String>();
        htmlParser = new Parser(resource);

        htmlParser.setEncoding("UTF-8");
        NodeList rows = htmlParser.extractAllNodesThatMatch(new AndFilter(
                new NodeFilter[] {new TagNameFilter("tr")
                }));
        if (rows != null && rows.size() > 0) {
            for (int i = 0; i < rows.size(); i++) {
                NodeList cells = rows.elementAt(i)
                        .getChildren()
                        .extractAllNodesThatMatch(new TagNameFilter("td"), true);    // 需要的td
                if (cells != null && cells.size() > 0){

                    if (cells.size() != 1){
                        String tmp = "";
                        for (int ii = 0; ii < cells.size(); ii++){

                            tmp += cells.elementAt(ii).toPlainTextString().trim().replaceAll("(\r\n|\r|\n|\n\r)","") +"   ";

                        }
                        lines.add(tmp);
                    }else lines.add(cells.elementAt(0)
                            .toPlainTextString().trim().replaceAll("(\r\n|\r|\n|\n\r)",""));

                }
            }
        }
        return lines;
    }
     
    final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String html) {
            Log.d("HTML", html);
            List<String> postTitleList = new ArrayList<String>();
            try {
                postTitleList = parserDwPost(html);
                Message msgMessage = new Message();
                msgMessage.arg1 = 1;
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("data", (ArrayList<String>) postTitleList);
                msgMessage.setData(bundle);
                htmlHandler.sendMessage(msgMessage);
            } catch (ParserException e) {
                e.printStackTrace();
            }
        }

    }
    
    /**
     * Prompts to turn Bluetooth on and creates the shared static mService on first use, wired to
     * mHandler.
     */
    void checkBlueTooth() {
        if (!mBluetoothAdapter.isEnabled()) {
			Intent enableIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, 3202);
        }
        if (mService == null) {
            mService = new BluetoothService(this, mHandler);
        }
    }
    
	/**
	 * States of the in-process recognizer used by showVoice; callbacks move it forward and
	 * onResults, onError and cancel() reset it to STATUS_None.
	 */
	public static final int STATUS_None = 0;
    public static final int STATUS_WaitingReady = 2;
    public static final int STATUS_Ready = 3;
    public static final int STATUS_Speaking = 4;
    public static final int STATUS_Recognition = 5;

    private SpeechRecognizer speechRecognizer;
    private int status = STATUS_None;
    /**
     * Request code for the recognizer activity used when the "api" preference is off.
     */
    private static final int REQUEST_UI = 3301;

    private static final int EVENT_ERROR = 11;

    /**
     * With "api" on, each call moves the state machine: idle starts listening, speaking stops and
     * waits for results, and any waiting or recognizing state cancels. For example, tap
     * (WaitingReady), speech begins (Speaking), tap again (Recognition), results (None). With
     * "api" off, each call launches the recognizer activity.
     */
    void showVoice() {
		boolean api = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("api", false);
        if (api) {
            switch (status) {
                case STATUS_None: {
                    start();
                    status = STATUS_WaitingReady;
                    break;
                }
                case STATUS_Speaking: {
                    stop();
                    status = STATUS_Recognition;
                    break;
                }
                case STATUS_WaitingReady:
                case STATUS_Ready:
                case STATUS_Recognition: {
                    cancel();
                    status = STATUS_None;
                    break;
                }
            }

        } else {
            start();
        }
    }
    
    /**
     * Copies voice preferences into intent extras; list-type values keep only the text before the
     * first comma, so a sample value "16000,desc" becomes the integer 16000, and a non-numeric
     * value makes Integer.parseInt throw.
     */
    public void bindParams(Intent intent) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        if (sp.getBoolean("tips_sound", true)) {
            // Sound extras are resource ids, added unless tips_sound is turned off; it defaults to
            // on.
            intent.putExtra("sound_start", R.raw.bdspeech_recognition_start);
            intent.putExtra("sound_end", R.raw.bdspeech_speech_end);
            intent.putExtra("sound_success", R.raw.bdspeech_recognition_success);
            intent.putExtra("sound_error", R.raw.bdspeech_recognition_error);
            intent.putExtra("sound_cancel", R.raw.bdspeech_recognition_cancel);
        }
        if (sp.contains("infile")) {
            String tmp = sp.getString("infile", "").replaceAll(",.*", "").trim();
            intent.putExtra("infile", tmp);
        }

        if (sp.getBoolean("outfile", false)) {
            intent.putExtra("outfile", "sdcard/outfile.pcm");
        }
        if (sp.contains("sample")) {
            String tmp = sp.getString("sample", "").replaceAll(",.*", "").trim();
            if (null != tmp && !"".equals(tmp)) {
                intent.putExtra("sample", Integer.parseInt(tmp));
            }
        }
        if (sp.contains("language")) {
            String tmp = sp.getString("language", "").replaceAll(",.*", "").trim();
            if (null != tmp && !"".equals(tmp)) {
                intent.putExtra("language", tmp);
            }
        }
        if (sp.contains("nlu")) {
            String tmp = sp.getString("nlu", "").replaceAll(",.*", "").trim();
            if (null != tmp && !"".equals(tmp)) {
                intent.putExtra("nlu", tmp);
            }
        }

        if (sp.contains("vad")) {
            String tmp = sp.getString("vad", "").replaceAll(",.*", "").trim();
            if (null != tmp && !"".equals(tmp)) {
                intent.putExtra("vad", tmp);
            }
        }
        // The raw prop string is kept so the offline block below can pick a model file from it.
        String prop = null;
        if (sp.contains("prop")) {
            String tmp = sp.getString("prop", "").replaceAll(",.*", "").trim();
            if (null != tmp && !"".equals(tmp)) {
                intent.putExtra("prop", Integer.parseInt(tmp));
                prop = tmp;
            }
        }

        // offline asr  
        {
            // Offline recognition paths are fixed; only prop values 10060 and 20000 add a model
            // path, and other values add none.
            intent.putExtra("asr-base-file-path", "/sdcard/easr/s_1");
            intent.putExtra("license-file-path", "/sdcard/easr/license-tmp-20150530.txt");
            if (null != prop) {
                int propInt = Integer.parseInt(prop);
                if (propInt == 10060) {
                    intent.putExtra("lm-res-file-path", "/sdcard/easr/s_2_Navi");
                } else if (propInt == 20000) {
                    intent.putExtra("lm-res-file-path", "/sdcard/easr/s_2_InputMethod");
                }
            }

           // Every request also carries the fixed slot data built by buildTestSlotData.
           intent.putExtra("slot-data", buildTestSlotData());
        }
    }
    // offline asr
    private String buildTestSlotData() {
        // Builds a JSON object with five fixed arrays of two words each and returns it as a
        // string.
        JSONObject slotData = new JSONObject();
        JSONArray name = new JSONArray().put("王小明").put("赵大海");
        JSONArray song = new JSONArray().put("七里香").put("发如雪");
        JSONArray artist = new JSONArray().put("周杰伦").put("李世龙");
        JSONArray app = new JSONArray().put("手机百度").put("百度地图");
        JSONArray usercommand = new JSONArray().put("关灯").put("开门");
        try {
            slotData.put("name", name);
            slotData.put("song", song);
            slotData.put("artist", artist);
            slotData.put("app", app);
            slotData.put("usercommand", usercommand);
        } catch (JSONException e) {

        }
        return slotData.toString();
    }
    
    private void start() {
        Intent intent = new Intent();
        bindParams(intent);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The default is "", so the "args" extra is added even when the preference is unset.
        String args = sp.getString("args", "");
        if (null != args) {
            intent.putExtra("args", args);
        }
        boolean api = sp.getBoolean("api", false);
        // API mode listens in-process and reports to this listener; otherwise the recognizer
        // activity is started and its result comes back under REQUEST_UI.
        if (api) {
            speechRecognizer.startListening(intent);
        } else {
            intent.setAction("com.baidu.action.RECOGNIZE_SPEECH");
            startActivityForResult(intent, REQUEST_UI);
        }
    }

    private void stop() {
        speechRecognizer.stopListening();
    }

    private void cancel() {
        speechRecognizer.cancel();
        // Resets status here as well as in showVoice, so either caller leaves the recognizer idle.
        status = STATUS_None;

    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        this.status = STATUS_Ready;
    }

    @Override
    public void onBeginningOfSpeech() {
        status = STATUS_Speaking;
    }

    @Override
    public void onBufferReceived(byte[] buffer) {

    }

    @Override
    public void onEndOfSpeech() {
        status = STATUS_Recognition;
    }

    @Override
    public void onError(int error) {
        // Any error returns to idle, so the next showVoice call starts listening again.
        this.status = STATUS_None;
        StringBuilder sb = new StringBuilder();
        switch (error) {
        case SpeechRecognizer.ERROR_AUDIO:
            sb.append("音频问题");
            break;
        case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
            sb.append("没有语音输入");
            break;
        case SpeechRecognizer.ERROR_CLIENT:
            sb.append("其它客户端错误");
            break;
        case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
            sb.append("连接超时");
            break;
        case SpeechRecognizer.ERROR_NETWORK:
            sb.append("网络问题");
            break;
        case SpeechRecognizer.ERROR_NO_MATCH:
            sb.append("没有匹配的识别结果");
            break;
        case SpeechRecognizer.ERROR_SERVER:
            sb.append("服务端错误");
            break;
        case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
            sb.append("引擎忙");
            break;
        case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
            sb.append("权限不足");
            break;
        }
        sb.append(":" + error);
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
        switch (eventType) {
        case EVENT_ERROR:
            String reason = params.get("reason") + "";
            break;
        case 12:
            int type = params.getInt("engine_type");
            break;
        }
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        ArrayList<String> nbest = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        int nbl = nbest.size();
    }

    /**
     * Shared by API mode and the recognizer activity result. It needs at least one candidate and
     * sends only the first, so "hello" runs javascript:set_voice_value("hello").
     */
    @Override
    public void onResults(Bundle results) {
        status = STATUS_None;
        ArrayList<String> nbest = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        String json_res = results.getString("origin_result");
        String voiceResult = nbest.get(0);
		String js = String.format("javascript:set_voice_value(%1$s)", JSONObject.quote(voiceResult));
		webView.loadUrl(js);
    }

    @Override
    public void onRmsChanged(float rmsdB) {

    }

    /**
     * GONE also removes the overlay from layout, so it takes no space while hidden.
     */
    private void ShowLoading(boolean isShow) {

        if (isShow) {
            ll_loading.setVisibility(View.VISIBLE);
        } else {
            ll_loading.setVisibility(View.GONE);
        }
    }
}
