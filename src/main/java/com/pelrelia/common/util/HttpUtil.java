/*
 * Holds the site's page addresses, all built on ConstantsUrl.BASEURL, and a blocking form POST
 * helper that returns the response body as text.
 */
package com.pelrelia.common.util;

import com.example.constants.ConstantsUrl;

import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class HttpUtil {
	
	// 网站根目录，网页登录页
	public static final String URL_LOGIN = ConstantsUrl.BASEURL;
	// 手机接口（method=login|uptoken|deltoken|sysdata|umbrella）
	public static final String URL_MOBILE = URL_LOGIN + "/mobile.asp";
	/**
	 * Each page is a path on the same base, so changing BASEURL moves every page together.
	 */
	public static final String URL_MAIN = URL_LOGIN + "/index.asp";
	public static final String URL_TUIJIAN_FRIEND = URL_LOGIN + "/tuijian.asp";
	public static final String URL_ORDER = URL_LOGIN + "/order.asp";
	public static final String URL_WALLET = URL_LOGIN + "/wallet.asp";
	public static final String URL_MYINFO = URL_LOGIN + "/myinfo.asp";
	public static final String URL_LINK = URL_LOGIN + "/link.asp";
	public static final String URL_COUPON = URL_LOGIN + "/coupon.asp";
	public static final String URL_GUANZHU = URL_LOGIN + "/guanzhu.asp";
	public static final String URL_AREA_MANAGE = URL_LOGIN + "/area.asp";
	public static final String URL_ORDER_GET = URL_LOGIN + "/order_get.asp";
	public static final String URL_ORDER_SELL = URL_LOGIN + "/order_sell.asp";
	public static final String URL_ORDER_HUAN = URL_LOGIN + "/order_huan.asp";
	public static final String URL_LIRUN = URL_LOGIN + "/lirun.asp";
	public static final String URL_XIADAN = URL_LOGIN + "/xiadan.asp";
	public static final String URL_GOUMAI = URL_LOGIN + "/goumai.asp";
	
	/**
	 * Passes an empty cookie, which results in no Cookie header being sent.
	 */
	public static String post(String url, BasicNameValuePair[] pairs) {
		return post(url, "", pairs);
	}
	
	/**
	 * 以 UTF-8 表单提交，返回响应内容；任何失败返回 ""
	 */
	public static String post(String url, String cookie, BasicNameValuePair[] pairs) {
		try {
			HttpPost request = new HttpPost(url);
			// Pairs are form-encoded as UTF-8, so a value of "a b" is sent as "a+b".
			request.setEntity(new UrlEncodedFormEntity(Arrays.asList(pairs), "UTF-8"));
			// Null and empty cookies both mean no header is sent.
			if (cookie != null && !cookie.equals("")) {
				request.setHeader("Cookie", cookie);
			}
			// A fresh client is made per call, and the call blocks until the reply arrives, so
			// callers must be off the main thread.
			HttpResponse response = new DefaultHttpClient().execute(request);
			// An empty body and a failure both come back as "", so callers cannot tell them apart.
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
