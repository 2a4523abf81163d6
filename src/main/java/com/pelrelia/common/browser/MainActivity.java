/*
 * Hosts the main screen: a sliding left menu over a content area that swaps between a map fragment
 * and a web fragment, with buttons for address search, sharing and logout. On creation it
 * registers its handler with MyApplication and takes a one-shot Baidu location fix to store the
 * city. If a user is saved with auto-login on, it also runs a timer that starts background login
 * attempts. Network calls run on plain threads that post their replies to the main-thread handler.
 * That handler updates saved preferences, opens pushed order pages in the web fragment, or returns
 * to the login screen after logout.
 */
package com.pelrelia.common.browser;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.pelrelia.common.fragment.CommonFragment;
import com.pelrelia.common.fragment.LeftFragment;
import com.pelrelia.common.fragment.MapFragment;
import com.pelrelia.common.model.Address;
import com.pelrelia.common.util.AppManager;
import com.pelrelia.common.util.HttpUtil;
import com.pelrelia.common.util.PreferenceUtil;
import com.pelrelia.common.view.AddPopWindow;
import com.pelrelia.common.view.PopItemInterface;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
@SuppressWarnings("deprecation")
public class MainActivity extends SlidingFragmentActivity implements View.OnClickListener {
	/**
	 * Fragment currently shown in the content frame; switchContent hides it before showing the
	 * next one, and it is saved across recreation.
	 */
	private Fragment mContent;
	private ImageView topButton;
	private EditText searchText;
	private ImageButton searchButton,moreButton;
	private ImageButton homeButton;
	private Button btnSearch;
	/**
	 * Created lazily and kept added after first use, so switching back shows the same instance
	 * instead of rebuilding it.
	 */
	private Fragment mMapFrag,mWebFrag;
	/**
	 * WebView cookie for the main URL, read in onCreate and sent with the uptoken request in
	 * tokenTask.
	 */
	private String mCookieStr = "";
	/**
	 * Time of the last back press that showed the exit toast; 0 until the first press.
	 */
	private long mExitTime = 0;
	/**
	 * Used as a request code, not a result code, and checked again in onActivityResult.
	 */
	public static final int ADDRESS_SEARCH_RESULTCODE = 10;
	/**
	 * The public codes 1 and 2 are sent to this activity's handler by MyApplication; the private
	 * codes 100 to 102 come from this activity's own worker threads.
	 */
	public static final int  what_order_received= 1;
	private static final int what_clientid=101;
	public static final int what_clientid_received=2;
	private static final int what_login=100;
	private static final int what_logout=102;
	/**
	 * Set only by a successful login reply; the auto-login timer stops once it is true.
	 */
	private boolean mLogined=false;
	private int mLoginCount=0;  //登陆尝试次数
	private MyApplication mApplication;
	public static boolean isForeground = false;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must be requested before setContentView adds the window content, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);	
		mApplication=MyApplication.getInstance();
		// Lets MyApplication deliver pushed orders and client ids to this activity's handler.
		mApplication.setOrderHandler(this.handler);
		
		mLocClient = new LocationClient(this); 
		mLocClient.registerLocationListener(myListener); 
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
        option.setCoorType("bd09ll");//返回的定位结果是百度经纬度
        option.setScanSpan(0);//只定位一次
        option.setNeedDeviceDirect(true);
        // Needed because the listener stores a city only when getAddrStr is non-null.
        option.setIsNeedAddress(true);
        mLocClient.setLocOption(option);
        mLocClient.start();
		
		// initView must run before the switchContent call below, which changes the visibility of
		// btnSearch and homeButton.
		initSlidingMenu(savedInstanceState);
		initView();		
		
		// set the MapFragment as the initial content
		mMapFrag = new MapFragment();
		// A fragment restored into mContent by initSlidingMenu is hidden by this call, since it is
		// not this new map fragment.
		switchContent(mMapFrag, "");
		mContent=mMapFrag;
		
		//保存cookie
		CookieManager cookieManager = CookieManager.getInstance();
		// getCookie returns null when the WebView holds no cookie for this URL; the value is
		// passed unchanged to HttpUtil.post.
		mCookieStr = cookieManager.getCookie(HttpUtil.URL_MAIN);
		
		// Auto-login needs both a saved positive user id and the auto-login flag "1"; the timer
		// then fires at once and every 2 seconds after.
		int userid=PreferenceUtil.getInstance(this).getUserId();
		if( userid>0 ){
			//启用定时登陆任务
			if(PreferenceUtil.getInstance(MainActivity.this).getAutoLogin().equals("1")){
				timer.schedule(task, 0, 2*1000);
			}
		}		
		// Registered so that logout can close every activity except the login screen through
		// popAllActivityExceptOne.
		AppManager.getAppManager().pushActivity(this);	
	}
	
	@Override
	protected void onDestroy() {
		// Stops the timer so it no longer posts to handlerLogin once the activity is gone.
		timer.cancel();
		super.onDestroy();
	}
	
	private void initView() {
		topButton = (ImageView) findViewById(R.id.topButton);
		topButton.setOnClickListener(this);
		
		searchText = (EditText) findViewById(R.id.et_address);
		searchButton = (ImageButton) findViewById(R.id.ib_search);
		searchButton.setOnClickListener(this);
		
		homeButton =(ImageButton) findViewById(R.id.ib_home);
		homeButton.setOnClickListener(this);		
		
		moreButton =(ImageButton) findViewById(R.id.btn_more);
		moreButton.setOnClickListener(this);
		
		btnSearch =(Button) findViewById(R.id.btn_search);
		btnSearch.setOnClickListener(this);
	}

	/**
	 * Restores the content fragment from saved state and puts LeftFragment in the behind view. It
	 * sets up a left menu that opens only through toggle(), because touch on the content is
	 * disabled.
	 */
	private void initSlidingMenu(Bundle savedInstanceState) {
		// restore the current content fragment
		if (savedInstanceState != null)	{
			mContent=getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
		}

		// set the Behind View
		setBehindContentView(R.layout.menu_frame_left);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, new LeftFragment()).commit();

		// customize the SlidingMenu
		SlidingMenu sm = getSlidingMenu();
		sm.setMode(SlidingMenu.LEFT);
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(null);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		// A scale of 0 keeps the menu fixed while the content slides over it.
		sm.setBehindScrollScale(0.0f);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored under the same key that initSlidingMenu reads back.
		getSupportFragmentManager().putFragment(outState, "mContent", mContent);
	}

	/**
	 * Fragments are hidden and shown rather than replaced, so each keeps its state between
	 * switches, and each step commits its own transaction. For example, going from the map to the
	 * web fragment hides the map, adds or shows the web fragment, closes the menu, hides btnSearch
	 * and shows homeButton.
	 */
	public void switchContent(Fragment fragment,String str) {
		// hide the previous fragment
		if( mContent!=null && mContent!=fragment){
			getSupportFragmentManager().beginTransaction().hide(mContent).commit();
		}
		
		// check if the fragment is already added
		if( !fragment.isAdded() ) {
			getSupportFragmentManager().beginTransaction().add(R.id.content_frame, fragment).commit();
		} else {
			// show the already added fragment
			getSupportFragmentManager().beginTransaction().show(fragment).commit();
		}
		
		getSlidingMenu().showContent();
		mContent=fragment;
		
		if(mContent==mMapFrag){			
			btnSearch.setVisibility(View.VISIBLE);
			homeButton.setVisibility(View.GONE);			
		}else{
			btnSearch.setVisibility(View.GONE);
			homeButton.setVisibility(View.VISIBLE);
		}
		
	}
	
	public void switchMapFragment(){		
		if( mMapFrag==null)
			mMapFrag=new MapFragment();
		switchContent(mMapFrag, "");		
	}
	
	/**
	 * Creates the web fragment once, switches to it, then asks it to load the given URL.
	 */
	public void switchWebFragment(String url){
		if( mWebFrag==null)
			mWebFrag=new CommonFragment();
		switchContent(mWebFrag, "");		
		((CommonFragment)mWebFrag).loadUrl(url);	
	}
	
	
	@Override
	public void onBackPressed() {
		// Two presses within 2000 ms exit: the first shows a toast and records the time, and the
		// second ends the process. Because mExitTime starts at 0, the first press always gets the
		// toast.
		if( (System.currentTimeMillis()-mExitTime)>2000 ){
			Toast.makeText(this, "再按一次退出" + getString(R.string.app_name), Toast.LENGTH_SHORT).show();
			mExitTime=System.currentTimeMillis();
		} else  {
			super.onBackPressed();
			// Ends the whole process, not just this activity.
			System.exit(0);
		}
	}
	

	/**
	 * Both ib_search and btn_search open AddressSearchActivity with the same request code, so
	 * their results are handled alike.
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.topButton) {   
			toggle();
		} else if(v.getId() == R.id.ib_search){	
			Intent intent = new Intent(this, AddressSearchActivity.class);
			startActivityForResult(intent, ADDRESS_SEARCH_RESULTCODE);
		}else if(v.getId()==R.id.ib_home){
			switchContent(mMapFrag, "");
		}else if(v.getId()==R.id.btn_more){
			AddPopWindow addPopWindow = new AddPopWindow(MainActivity.this);
			// The popup calls back for share and logout. Logout only starts logoutTask, and the
			// screen changes once the reply reaches the handler.
			addPopWindow.PopItemClick(new PopItemInterface() {				
			public void ShareItemClick() {					
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				// Shares the app name and the main URL as plain text through the system chooser.
				share.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + " " + HttpUtil.URL_MAIN);
				startActivity(Intent.createChooser(share, getString(R.string.app_name)));
			}
			public void LogoutItemClick() {
					logout();
					
				}
});
			addPopWindow.showPopupWindow(v);
		}else if (v.getId() == R.id.btn_search) {
			Intent intent = new Intent(this, AddressSearchActivity.class);
			startActivityForResult(intent, ADDRESS_SEARCH_RESULTCODE);			
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// For the address search, an "address" extra is shown on the map, and without one the map
		// starts locating; both cases switch to the map first.
		if (requestCode == ADDRESS_SEARCH_RESULTCODE) {
			if (resultCode == RESULT_OK) {				
				if(intent.getSerializableExtra("address")!= null){
				 Address addr=(Address)intent.getSerializableExtra("address");
					this.switchMapFragment();
				 ((MapFragment)mMapFrag).showAddress(addr);
				}else{
					this.switchMapFragment();
					((MapFragment)mMapFrag).startLoc();
				}							
			}
		}else if(requestCode== what_order_received && intent!=null){
			if(resultCode== RESULT_OK){
				  String result = intent.getExtras().getString("result");
				  //显示扫描到的内容
		          ((CommonFragment)mWebFrag).scanAction(result);  
			}
		}
	}	
		
	/**
	 * Runs on the main thread and takes both push messages from MyApplication and JSON replies
	 * from the worker threads, so UI and preference changes happen here. msg.obj becomes text
	 * through String.valueOf, so a null reply turns into "null", fails JSON parsing and is caught.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String response = String.valueOf(msg.obj);
			if(msg.what == what_order_received){  //web服务器推送从此开始!!
				// The pushed text is treated as a path under URL_LOGIN, so a push "abc" opens
				// URL_LOGIN + "/abc".
				String ordericon = HttpUtil.URL_LOGIN+"/"+response;
				switchWebFragment(ordericon);
			}else if( msg.what== what_clientid_received){
				   PreferenceUtil.getInstance(MainActivity.this).setClientId(response);
				   // The client id is stored first because tokenTask reads it back from
				   // preferences.
				   new Thread(tokenTask).start();
			}else if(msg.what== what_login){
				try {
					JSONObject obj = new JSONObject(response);
					// The reply is expected to hold an error code and a msg text, and on success
					// data.token.
					int code = obj.getInt("error");
					String desc = obj.getString("msg");
					desc = URLDecoder.decode(desc, "UTF-8");
					
					// Success marks the user as logged in, which stops further timer attempts,
					// stores the token and clears any pending init URL.
					if(code == 0){
						mLogined=true;
						String token = obj.getJSONObject("data").getString("token");
						PreferenceUtil.getInstance(MainActivity.this).setToken(token);
						if(!PreferenceUtil.getInstance(MainActivity.this).getInitUrl().equals(""))
							PreferenceUtil.getInstance(MainActivity.this).setInitUrl("");
					}else{
						// Any non-zero code sets the user id to 0 and clears the saved token,
						// account name, password and qyflag.
						PreferenceUtil.getInstance(MainActivity.this).setUserId(0);
						PreferenceUtil.getInstance(MainActivity.this).setToken("");
						PreferenceUtil.getInstance(MainActivity.this).setUserName("");
						PreferenceUtil.getInstance(MainActivity.this).setPassword("");
						PreferenceUtil.getInstance(MainActivity.this).setToken("");
						PreferenceUtil.getInstance(MainActivity.this).setString("qyflag", "");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}else if (msg.what == what_logout){
				try {
					JSONObject obj = new JSONObject(response);
					int code = obj.getInt("error");	
					
					// Only code 0 logs out locally; any other code leaves the user signed in and
					// on this screen.
					if(code == 0){
						PreferenceUtil.getInstance(MainActivity.this).setUserId(0);
						PreferenceUtil.getInstance(MainActivity.this).setUserName("");
						PreferenceUtil.getInstance(MainActivity.this).setPassword("");
						PreferenceUtil.getInstance(MainActivity.this).setToken("");
						PreferenceUtil.getInstance(MainActivity.this).setString("qyflag", "");
						Toast.makeText(MainActivity.this, "已退出登录", Toast.LENGTH_SHORT).show();
						
						// Clears the activity stack except PreLoginActivity, then opens it and
						// finishes this one.
						AppManager.getAppManager().popAllActivityExceptOne(PreLoginActivity.class);
						Intent intent = new Intent(MainActivity.this, PreLoginActivity.class);
						startActivity(intent);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	/**
	 * Worker-thread body that reports the push client id to the server as method uptoken. It does
	 * nothing unless both a user id and a client id are saved, so the client id must be written
	 * before the thread starts.
	 */
	Runnable tokenTask=new Runnable(){
		@Override
		public void run() {
			int userid=PreferenceUtil.getInstance(MainActivity.this).getUserId();
			String clientid=PreferenceUtil.getInstance(MainActivity.this).getClientId();
			if( userid==0 || "".equals(clientid)){
				return ;
			}
			ArrayList<BasicNameValuePair> mPair = new ArrayList<BasicNameValuePair>();
			mPair.add(new BasicNameValuePair("method", "uptoken"));
			mPair.add(new BasicNameValuePair("userid", String.valueOf(userid)));
			mPair.add(new BasicNameValuePair("type", "0"));
			mPair.add(new BasicNameValuePair("token", clientid));
			// Copies the list into the array form passed to HttpUtil.post.
			BasicNameValuePair[] pairs = new BasicNameValuePair[mPair.size()];
			for(int i = 0; i < pairs.length; i++){
				pairs[i] = mPair.get(i);
			}
			// Sent with the WebView cookie, and the reply is posted as what_clientid.
			String result=HttpUtil.post(HttpUtil.URL_MOBILE, mCookieStr,pairs);
			Message msg = new Message();
			msg.what = what_clientid;
			msg.obj = result;
			handler.sendMessage(msg);
		}		
	};
	
	private int TIME = 3000;// 3s    
	/**
	 * Main-thread side of the auto-login timer. On each tick it starts another login thread while
	 * the user is not logged in and fewer than 3 attempts have been counted; otherwise it cancels
	 * the timer. If every login fails and each attempt counts itself before the next tick, ticks
	 * at 0, 2 and 4 seconds start attempts 1 to 3, and the next tick cancels the timer.
	 */
	Handler handlerLogin = new Handler() {    
	    @Override    
	    public void handleMessage(Message msg) {    
	        if (msg.what == 11)  //如果用户未登陆，且尝试次数小于3，则重新登陆      
	        {   
	        	if( mLogined==false && mLoginCount<3){
	        		new Thread(loginTask).start();    
	        	}else{
	        		timer.cancel(); //取消定时登陆任务 
	        	}
	           
	        }  
	        super.handleMessage(msg);    
	    }       
	};   
	  
	Timer timer = new Timer();    
	/**
	 * Runs on the Timer's own thread, so it only posts message 11 and leaves the decision to
	 * handlerLogin on the main thread.
	 */
	TimerTask task = new TimerTask() {    
	        public void run() {     
	            Message message = new Message();      
	            message.what = 11;      
	            handlerLogin.sendMessage(message);              
	        }    
	 };   
	 
	/**
	 * Counts the attempt, logs in with the saved account and password, and posts the reply as
	 * what_login. On an exception the empty result is posted, and it then fails JSON parsing in
	 * the handler.
	 */
	Runnable loginTask=new Runnable(){
		@Override
		public void run() {	
			mLoginCount++;
			String account = PreferenceUtil.getInstance(MainActivity.this).getUserName();
			String password = PreferenceUtil.getInstance(MainActivity.this).getPassword();
			
			String result="";
			try {
				result = userLogin(account,password);
			} catch (Exception e) {
				e.printStackTrace();
			}
			Message msg = new Message();
			msg.what = what_login;
			msg.obj = result;
			handler.sendMessage(msg);	
		}		
	};
	
	/**
	 * Asks the server to drop this user's push token with method deltoken, without the WebView
	 * cookie, then posts the reply as what_logout.
	 */
	Runnable logoutTask=new Runnable(){

		@Override
		public void run() {
			int userid=PreferenceUtil.getInstance(MainActivity.this).getUserId();
			ArrayList<BasicNameValuePair> mPair = new ArrayList<BasicNameValuePair>();
			mPair.add(new BasicNameValuePair("method", "deltoken"));
			mPair.add(new BasicNameValuePair("userid", String.valueOf(userid)));
			mPair.add(new BasicNameValuePair("type", "0"));
			BasicNameValuePair[] pairs = new BasicNameValuePair[mPair.size()];
			for(int i = 0; i < pairs.length; i++){
				pairs[i] = mPair.get(i);
			}
			String result=HttpUtil.post(HttpUtil.URL_MOBILE, pairs);
			Message msg = new Message();
			msg.what = what_logout;
			msg.obj = result;
			handler.sendMessage(msg);
		}		
	};
	
	/**
	 * Posts method=login with the account and password as a UTF-8 form to URL_MOBILE, using a
	 * fresh client and cookie store. It returns the body only for status 200 and otherwise returns
	 * null; network errors are thrown to the caller.
	 */
	public String userLogin(String id, String password) throws Exception {
	    DefaultHttpClient client = new DefaultHttpClient();
	    HttpPost request = new HttpPost(HttpUtil.URL_MOBILE);
	    request.setEntity(new UrlEncodedFormEntity(Arrays.asList(new BasicNameValuePair("method", "login"),
	    		new BasicNameValuePair("account", id), new BasicNameValuePair("password", password)), "UTF-8"));
	    HttpContext localContext = new BasicHttpContext();
	    // A cookie store bound to this request's context collects the session cookie the server
	    // sets.
	    CookieStore cookieStore = new BasicCookieStore();
	    // Bind custom cookie store to the local context
	    localContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
	    HttpResponse response = client.execute(request,localContext);
	    String jsonStr = null;
	    if (response.getStatusLine().getStatusCode() == 200) {
			/* 读返回数据 */
	    	jsonStr = EntityUtils.toString(response.getEntity());
		    List<Cookie> cookies = cookieStore.getCookies();
		    if (!cookies.isEmpty()) {
		      // Walks the cookies from last to first and stores each one whose name contains
		      // ASPSESSIONID in MyApplication. If several match, the one first in the list is set
		      // last and is kept.
		      for (int i = cookies.size(); i > 0; i--) {
		        Cookie cookie = cookies.get(i - 1);
		        if(cookie.getName().contains("ASPSESSIONID")){
		           MyApplication.getInstance().setAppCookie(cookie);  //cookie is set ok!!!
		        }
		      }
		    }
	    }
	    // Releases the client's connections; a new client is made on each call.
	    client.getConnectionManager().shutdown();
	    return jsonStr;
	}
	
	public void logout(){
		new Thread(logoutTask).start();		
	}
	
	  /**
	   * Splits an address into province and city using the markers 省 and 市. With a province, as in
	   * "A省B市C区", pos is 2 and p is 4, giving {"A省", "B"}; without one, as in "B市C区", both entries
	   * are "B". If a needed marker is missing or comes in the wrong order, the Math.max bounds
	   * make the substring empty instead of throwing.
	   */
	  public String[] getLocalMsg(String address)
	  {
	    String[] str = new String[2];
	    int pos = address.indexOf("省") + 1;
	    if (pos == 0) {
	      str[0] = address.substring(0, Math.max(address.indexOf("市"), 0));
	      str[1] = str[0];
	    } else {
	      int p = address.indexOf("市") + 1;
	      str[0] = address.substring(0, pos);
	      str[1] = address.substring(pos, Math.max(p - 1, pos));
	    }
	    return str;
	  }
	  
	  public LocationClient mLocClient;
	    /**
	     * Registered with mLocClient in onCreate.
	     */
	    public MyLocationListener myListener = new MyLocationListener();
	    public class MyLocationListener implements BDLocationListener {
	        @Override
	        public void onReceiveLocation(BDLocation location) {
	            Log.e("hjq", "onReceiveLocation");
	            if (location == null)
	                return;
	            
	            String addr = location.getAddrStr();
	            Log.e("hjq", "addr=" + addr);
	            Log.e("hjq", "lon=" + location.getLongitude());
	            Log.e("hjq", "lat=" + location.getLatitude());
	            if(addr != null){
	            	String[] adds = getLocalMsg(addr);
					PreferenceUtil.getInstance(MainActivity.this).setString("city",
							adds[1]);
	            	mLocClient.stop();
	            }else{
	            	Log.e("hjq", "location no found!!!");
	            }
	          }
	        @Override
	        public void onReceivePoi(BDLocation poiLocation) {
	        }
	    }
}
