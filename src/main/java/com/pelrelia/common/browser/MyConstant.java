/*
 * Preference keys for the saved account name, password and auto-login flag, plus a key for
 * response text.
 */
package com.pelrelia.common.browser;

public class MyConstant {
	
	// 回复文本
	public static final String RESPONSE_TEXT = "response_text";
	
	// 是否自动登录
	public static final String  PREF_AUTO_LOGIN= "auto_login";
	public static final String  PREF_USER_NAME = "user_name";
	public static final String  PREF_USER_PASSWORD= "user_password";
}
