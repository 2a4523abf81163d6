/*
 * Stores app settings, printer details and user identity in one private SharedPreferences file.
 * Getters read with fixed defaults: true for the flags, 50 for volume, 0 for ids and an empty
 * string for text. Every setter writes through one Editor made in the constructor and commits at
 * once.
 */
package com.pelrelia.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Lint would flag the edit() call in the constructor, because the commits happen in other methods.
 */
@SuppressLint("CommitPrefEdits")
public class SharePreferenceUtil {
	
	private String SHARED_KEY_NOTIFY = "shared_key_notify";
	/**
	 * The voice flag is stored under the sound key string; renaming any key value orphans the
	 * values already saved under it.
	 */
	private String SHARED_KEY_VOICE = "shared_key_sound";
	private String SHARED_KEY_VIBRATE = "shared_key_vibrate";
	private String SHARED_KEY_PRINTER = "shared_key_printer";
	private String SHARED_KEY_PRINTER_ADDRESS = "shared_key_printer_address";
	private String SHARED_KEY_AUTO_PRINT = "shared_key_auto_print";
	private String SHARED_KEY_VOLUME = "shared_key_volume";
	private String SHARED_KEY_ON_BUSINESS = "shared_key_on_business";
	private String SHARED_KEY_INIT_URL = "shared_key_init_url";
	private String SHARED_KEY_SHOP_ID = "shared_key_shop_id";
	private String SHARED_KEY_USER_ID = "shared_key_user_id";
	private String SHARED_KEY_USER_NAME = "shared_key_user_name";
	private String SHARED_KEY_USER_PWD = "shared_key_user_pwd";
	private SharedPreferences mSharedPreferences;
	/**
	 * Reused by every setter; because each setter commits right away, no puts are left pending
	 * between calls.
	 */
	private SharedPreferences.Editor editor;
	
	public SharePreferenceUtil(Context context, String fileName) {
		mSharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
		editor = mSharedPreferences.edit();
	}
	
	/**
	 * 是否开启推送消息提示
	 */
	public boolean isAllowPushNotify() {
		// A fresh install reads true until a value is saved.
		return mSharedPreferences.getBoolean(SHARED_KEY_NOTIFY, true);
	}
	
	/**
	 * 是否开启推送消息提示
	 */
	public void setPushNotifyEnable(boolean isChecked) {
		editor.putBoolean(SHARED_KEY_NOTIFY, isChecked);
		// commit writes to storage synchronously on the calling thread.
		editor.commit();
	}
	
	/**
	 * 是否开启语音提示
	 */
	public boolean isAllowVoice() {
		return mSharedPreferences.getBoolean(SHARED_KEY_VOICE, true);
	}
	
	/**
	 * 是否开启语音提示
	 */
	public void setAllowVoiceEnable(boolean isChecked) {
		editor.putBoolean(SHARED_KEY_VOICE, isChecked);
		editor.commit();
	}
	
	/**
	 * 是否开启震动提示
	 */
	public boolean isAllowVibrate() {
		return mSharedPreferences.getBoolean(SHARED_KEY_VIBRATE, true);
	}
	
	/**
	 * 是否开启震动提示
	 */
	public void setAllowVibrateEnable(boolean isChecked) {
		editor.putBoolean(SHARED_KEY_VIBRATE, isChecked);
		editor.commit();
	}
	
	/**
	 * 获取默认打印机
	 * @return 默认打印机
	 */
	public String getDefaultPrinter() {
		// Returns an empty string when no printer has been saved.
		return mSharedPreferences.getString(SHARED_KEY_PRINTER, "");
	}
	
	/**
	 * 设置默认打印机
	 * @param printer 打印机信息
	 */
	public void setDefaultPrinter(String printer) {
		editor.putString(SHARED_KEY_PRINTER, printer);
		editor.commit();
	}
	
	/**
	 * 获取默认打印机地址
	 * @return 打印机地址
	 */
	public String getDefaultPrinterAddress() {
		return mSharedPreferences.getString(SHARED_KEY_PRINTER_ADDRESS, "");
	}
	
	/**
	 * 设置默认打印机地址
	 * @param address 打印机地址
	 */
	public void setDefaultPrinterAddress(String address) {
		editor.putString(SHARED_KEY_PRINTER_ADDRESS, address);
		editor.commit();
	}
	
	/**
	 * 是否开启自动打印
	 */
	public boolean isAutoPrint() {
		// Auto print is on by default, like the other flags.
		return mSharedPreferences.getBoolean(SHARED_KEY_AUTO_PRINT, true);
	}
	
	/**
	 * 是否开启自动打印
	 */
	public void setAutoPrint(boolean isAutoPrint) {
		editor.putBoolean(SHARED_KEY_AUTO_PRINT, isAutoPrint);
		editor.commit();
	}
	
	/**
	 * 获取当前音量
	 * @return 音量
	 */
	public int getVolume() {
		// Defaults to 50; setVolume stores any int without a range check.
		return mSharedPreferences.getInt(SHARED_KEY_VOLUME, 50);
	}
	
	/**
	 * 设置音量
	 * @param volume 音量
	 */
	public void setVolume(int volume) {
		editor.putInt(SHARED_KEY_VOLUME, volume);
		editor.commit();
	}
	
	/**
	 * 获取营业状态
	 */
	public boolean isOnBusiness() {
		return mSharedPreferences.getBoolean(SHARED_KEY_ON_BUSINESS, true);
	}
	
	/**
	 * 设置营业状态
	 * @param isOnBusiness 是否营业中
	 */
	public void setOnBusiness(boolean isOnBusiness) {
		editor.putBoolean(SHARED_KEY_ON_BUSINESS, isOnBusiness);
		editor.commit();
	}
	
	/**
	 * 获取网站地址
	 */
	public String getInitUrl() {
		// Empty when no address has been saved, so callers must handle that case.
		return mSharedPreferences.getString(SHARED_KEY_INIT_URL, "");
	}
	
	/**
	 * 设置网站地址
	 */
	public void setInitUrl(String url) {
		editor.putString(SHARED_KEY_INIT_URL, url);
		editor.commit();
	}
	
	/**
	 * 获取商铺ID
	 */
	public int getShopId() {
		// Returns 0 both when unset and when 0 was stored, so the two cases look the same.
		return mSharedPreferences.getInt(SHARED_KEY_SHOP_ID, 0);
	}
	
	/**
	 * 设置商铺ID
	 */
	public void setShopId(int shopid) {
		editor.putInt(SHARED_KEY_SHOP_ID, shopid);
		editor.commit();
	}
	
	/**
	 * 获取用户ID
	 */
	public int getUserId() {
		// Same 0 default as the shop id.
		return mSharedPreferences.getInt(SHARED_KEY_USER_ID, 0);
	}
	
	/**
	 * 设置用户ID
	 */
	public void setUserId(int userid) {
		editor.putInt(SHARED_KEY_USER_ID, userid);
		editor.commit();
	}
	
	/**
	 * 获取用户名
	 */
	public String getUserName() {
		return mSharedPreferences.getString(SHARED_KEY_USER_NAME, "");
	}
	
	/**
	 * 设置用户名
	 */
	public void setUserName(String username) {
		editor.putString(SHARED_KEY_USER_NAME, username);
		editor.commit();
	}
	
	/**
	 * 获取密码
	 */
	public String getUserPassword() {
		// Returns the saved value as stored, or an empty string when none exists.
		return mSharedPreferences.getString(SHARED_KEY_USER_PWD, "");
	}
	
	/**
	 * 设置密码
	 */
	public void setUserPassword(String userpwd) {
		// Committed like the other values, into the same private file.
		editor.putString(SHARED_KEY_USER_PWD, userpwd);
		editor.commit();
	}
}
