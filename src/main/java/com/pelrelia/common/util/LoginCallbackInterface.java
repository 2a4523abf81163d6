/*
 * Callbacks that report a login result string, or that login retries ran out.
 */
package com.pelrelia.common.util;

public interface LoginCallbackInterface {
	
	/**
	 * 登录结束
	 * 
	 */
	void loginFinished(String strResult);
	
	/**
	 * 登录超时调用此接口
	 * 
	 */
	void loginTimeout();
}
