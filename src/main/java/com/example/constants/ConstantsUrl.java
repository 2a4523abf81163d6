/*
 * Holds the server root address as a shared constant.
 */
package com.example.constants;

public class ConstantsUrl {
	/**
	 * 服务器根域名
	 */
	public static final String BASEURL = "http://server.example";
}
