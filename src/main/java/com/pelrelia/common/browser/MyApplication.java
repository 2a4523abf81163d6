/*
 * Application singleton that holds a lazily created preferences helper, the session cookie saved
 * at login, and the handler that MainActivity registers to receive pushed orders and client ids.
 */
package com.pelrelia.common.browser;

import android.app.Application;
import android.os.Handler;
import android.os.Message;

import com.pelrelia.common.util.HttpUtil;
import com.pelrelia.common.util.PreferenceUtil;
import com.pelrelia.common.util.SharePreferenceUtil;

import org.apache.http.cookie.Cookie;

public class MyApplication extends Application {
	public static MyApplication mInstance;
	public SharePreferenceUtil mSpUtil;
	public static final String PREFERENCE_NAME = "_sharedinfo";
	private Handler orderHandler;
	private Cookie appCookie;
	
	public MyApplication() {		
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this runs.
		mInstance = this;
	}

	public static MyApplication getInstance() {
		return mInstance;
	}

 // 获取 SharePreferenceUtil 工具类
	public synchronized SharePreferenceUtil getSpUtil() {
		if (mSpUtil == null) {
			mSpUtil = new SharePreferenceUtil(this, PREFERENCE_NAME);
		}
		return mSpUtil;
	}

	public void setOrderHandler(Handler handler) {
		this.orderHandler=handler;
	}
	
	/**
	 * Without a registered handler, the order URL is saved as the init URL rather than dropped.
	 * Otherwise it is posted to MainActivity as what_order_received, with the raw result as obj.
	 */
	public void orderReceived(String result){
		if(orderHandler==null){
			PreferenceUtil.getInstance(getApplicationContext()).setInitUrl(HttpUtil.URL_LOGIN+"/"+result);
			return;
		}
		try {
			Message ms = new Message();  
            ms.what = MainActivity.what_order_received;  
            ms.obj=result;
            this.orderHandler.sendMessage(ms);
		} catch (Exception ex) {
		}		
	}
	
	/**
	 * Unlike orderReceived, this drops a client id that arrives before any handler is registered.
	 */
	public void clientidReceived(String result){
		if(orderHandler==null)
			return;
		try {
			Message ms = new Message();  
            ms.what = MainActivity.what_clientid_received;  
            ms.obj=result;
            this.orderHandler.sendMessage(ms);
		} catch (Exception ex) {
		}		
	}
	
	public void setAppCookie(Cookie cookie){
		this.appCookie = cookie;
	}
	
	public Cookie getAppCookie(){
		return appCookie;
	}
	
}
