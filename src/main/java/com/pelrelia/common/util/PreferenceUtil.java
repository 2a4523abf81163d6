/*
 * Wraps the app's default SharedPreferences with typed accessors for the user id, name, password,
 * token, auto-login flag, start URL and client id. getString and setString reach any other key.
 * Every setter commits synchronously, so the value is written when the call returns.
 */
package com.pelrelia.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelrelia.common.browser.MyConstant;

/**
 * 用户信息保存在默认 SharedPreferences 中（UserAccountActivity 与 CommonWebActivity 直接读取同样的键）
 */
public class PreferenceUtil {
	
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_TOKEN = "token";
	private static final String KEY_INIT_URL = "init_url";
	private static final String KEY_CLIENT_ID = "client_id";
	private SharedPreferences mSharedPreferences;
	
	private PreferenceUtil(Context context) {
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	/**
	 * Returns a new wrapper on each call. All wrappers read and write the same default
	 * preferences, so instances need not be shared.
	 */
	public static PreferenceUtil getInstance(Context context) {
		return new PreferenceUtil(context);
	}
	
	public int getUserId() {
		// 0 means no stored user.
		return mSharedPreferences.getInt(KEY_USER_ID, 0);
	}
	
	public void setUserId(int userid) {
		mSharedPreferences.edit().putInt(KEY_USER_ID, userid).commit();
	}
	
	public String getUserName() {
		// Name and password use MyConstant keys, and a missing value reads as "".
		return getString(MyConstant.PREF_USER_NAME, "");
	}
	
	public void setUserName(String username) {
		setString(MyConstant.PREF_USER_NAME, username);
	}
	
	public String getPassword() {
		return getString(MyConstant.PREF_USER_PASSWORD, "");
	}
	
	public void setPassword(String password) {
		setString(MyConstant.PREF_USER_PASSWORD, password);
	}
	
	public void setToken(String token) {
		setString(KEY_TOKEN, token);
	}
	
	public String getAutoLogin() {
		// "0" is returned when auto-login was never set.
		return getString(MyConstant.PREF_AUTO_LOGIN, "0");
	}
	
	public void setAutoLogin(String autologin) {
		setString(MyConstant.PREF_AUTO_LOGIN, autologin);
	}
	
	public String getInitUrl() {
		return getString(KEY_INIT_URL, "");
	}
	
	public void setInitUrl(String url) {
		setString(KEY_INIT_URL, url);
	}
	
	public String getClientId() {
		return getString(KEY_CLIENT_ID, "");
	}
	
	public void setClientId(String clientid) {
		setString(KEY_CLIENT_ID, clientid);
	}
	
	/**
	 * Public so callers can store extra keys, such as qyflag from sign-in.
	 */
	public String getString(String key, String defaultValue) {
		return mSharedPreferences.getString(key, defaultValue);
	}
	
	public void setString(String key, String value) {
		mSharedPreferences.edit().putString(key, value).commit();
	}
}
