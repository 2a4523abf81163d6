/*
 * Runs a login as timed retries: Login stores the credentials and starts a Timer that ticks at
 * once and then every TIME ms. While no attempt has succeeded and fewer than LOGIN_TRY_COUNT have
 * started, each tick spawns a thread that POSTs the credentials and keeps the session cookie in
 * MyApplication. A non-empty reply goes to loginFinished. Once success or the limit is reached,
 * the next tick stops the timer, and only the limit case calls loginTimeout.
 */
package com.pelrelia.common.util;

import android.os.Handler;
import android.os.Message;

import com.pelrelia.common.browser.MyApplication;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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

public class LoginUtil {
	
	private static LoginUtil instance;
	private final static int LOGIN_TRY_COUNT = 3;
	/**
	 * Shared by the caller, the timer thread and the login threads, hence volatile.
	 */
	private volatile int mLoginCount = 0;
	private volatile boolean mLogined = false;
	private volatile boolean mFinished = true;
	private String account = "";
	private String password = "";
	private Timer timer = null;
	private TimerTask task = null;
	private LoginCallbackInterface mInterface = null;
	/**
	 * Tick period in ms: attempts start at 0, 3000 and 6000 ms, and if none succeeded, the tick
	 * near 9000 ms finds the count at 3 and reports a timeout.
	 */
	private int TIME = 3000;
	
	public static LoginUtil getInstance() {
		if (instance == null)
			instance = new LoginUtil();
		
		return instance;
	}
	
	/**
	 * Ignored while a run is in progress, so a second call cannot replace the credentials mid-run.
	 */
	public void Login(String account, String password) {
		if (mFinished) {
			// 上一次登录的定时任务可能还在：先停掉，才能重新安排
			stopTimer();
			this.account = account;
			this.password = password;
			
			mFinished = false;
			mLoginCount = 0;
			mLogined = false;
			
			startTimer();
		}
	}
	
	/**
	 * Bound at construction to the creating thread's Looper; for message 11 it takes the same
	 * start-or-stop decision as the timer task.
	 */
	Handler handlerLogin = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11:
				if (!mLogined && mLoginCount < LOGIN_TRY_COUNT) {
					new Thread(loginTask).start();
				} else {					
					timer.cancel();
					timer = null;
					
					if (mLoginCount >= LOGIN_TRY_COUNT) {
						if (mInterface != null)
							mInterface.loginTimeout();
					}
					
					mFinished = true;
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Returns the reply body on HTTP 200 and null on any other status; a fresh cookie store per
	 * call captures only this response's cookies.
	 */
	private String userLogin(String id, String password) throws Exception {		
		DefaultHttpClient hClient = new DefaultHttpClient();
		HttpPost hpost = new HttpPost(HttpUtil.URL_MOBILE);
		hpost.setEntity(new UrlEncodedFormEntity(Arrays.asList(new BasicNameValuePair("method", "login"),
				new BasicNameValuePair("account", id), new BasicNameValuePair("password", password)), "UTF-8"));
		HttpContext httpContext = new BasicHttpContext();
		CookieStore cookieStore = new BasicCookieStore();
		httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
		HttpResponse hResponse = hClient.execute(hpost, httpContext);
		String jsonStr = null;
		
		if (hResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			jsonStr = EntityUtils.toString(hResponse.getEntity());
			List<Cookie> cookies = cookieStore.getCookies();
			if (!cookies.isEmpty()) {
				// 找到cookie的ASPSESSIONID的值
				for (int i = cookies.size(); i > 0; i--) {
					// Walking from the end means that, with several matches, the earliest in the
					// list is stored last and wins.
					Cookie cookie = cookies.get(i - 1);
					if (cookie.getName().contains("ASPSESSIONID")) {
						// 保存到应用实例中
						MyApplication.getInstance().setAppCookie(cookie);
					}
				}
			}
		}
		hClient.getConnectionManager().shutdown();
		
		return jsonStr;
	}
	
	Runnable loginTask = new Runnable() {				
		@Override
		public void run() {
			// Counted before the request, so failed and throwing attempts both use up a try.
			mLoginCount++;
			String result = "";
			try {
				result = userLogin(account, password);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 请求失败：不算登录完成，由定时任务重试，次数用完则超时
			if (result == null || result.equals(""))
				return;
			
			// The timer keeps running; its next tick sees mLogined and stops it.
			mLogined = true;
			mFinished = true;
			if (mInterface != null)
				mInterface.loginFinished(result);
		}
	};
	
	/**
	 * A delay of 0 runs the first attempt immediately; a cancelled TimerTask cannot be scheduled
	 * again, which is why stopTimer nulls it and a new one is built here.
	 */
	private void startTimer() {
		if (timer == null) {
			timer = new Timer();
		}
		
		if (task == null) {
			task = new TimerTask() {
				@Override
				public void run() {
					if (!mLogined && mLoginCount < LOGIN_TRY_COUNT) {
						new Thread(loginTask).start();
					} else {					
						// stopTimer() resets the counter, so read it first
						boolean timedOut = mLoginCount >= LOGIN_TRY_COUNT;
						stopTimer();
						
						if (timedOut) {
							if (mInterface != null)
								mInterface.loginTimeout();
						}
						
						mFinished = true;
					}
				}
			};
		}

		if (timer != null && task != null)
			timer.schedule(task, 0, TIME);
	}
	
	/**
	 * Also resets the run state, so Login may start again and mLoginCount no longer shows how the
	 * run ended.
	 */
	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		
		if (task != null) {
			task.cancel();
			task = null;
		}
		
		mLoginCount = 0;
		mFinished = true;
		mLogined = false;
	}
	
	/**
	 * loginFinished arrives on a login worker thread and, from the timer task, loginTimeout on the
	 * timer thread; neither is posted to the main thread.
	 */
	public void setLoginCallback(LoginCallbackInterface callback) {
		mInterface = callback;
	}
}
