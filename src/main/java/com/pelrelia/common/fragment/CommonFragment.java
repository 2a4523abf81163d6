/*
 * Shows a JavaScript-enabled WebView whose navigations are filtered. URLs containing scan_input
 * start the scanner, and all others go through Utils.openAllUrl2. loadUrl may run before the view
 * exists, so it keeps the URL in mUrl for onCreateView to load. scanAction feeds a scan result
 * back, either by navigating or by calling the page's set_scan_value.
 */
package com.pelrelia.common.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelrelia.common.browser.R;
import com.pelrelia.common.util.Utils;
import com.zxing.activity.CaptureActivity;

import org.json.JSONObject;

/**
 * 主页中的网页内容
 */
public class CommonFragment extends Fragment {
	// MainActivity 检查的扫码请求码
	private static final int SCAN_RESULTCODE = 1;
	private WebView webView;
	/**
	 * Holds the last requested URL, which is replayed when the view is created.
	 */
	private String mUrl;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_common_web, null);
		webView = (WebView) view.findViewById(R.id.externalweb);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.indexOf("scan_input") != -1) {
					view.stopLoading();
					Intent intent = new Intent(getActivity(), CaptureActivity.class);
					// Started from the Activity rather than the fragment, so the result arrives in
					// the Activity's onActivityResult.
					getActivity().startActivityForResult(intent, SCAN_RESULTCODE);
					return true;
				}
				// Returning false keeps http and https links in this WebView; true means another
				// app was handed the link.
				return Utils.openAllUrl2(getActivity(), getActivity(), url);
			}
		});
		// 视图创建前传入的地址，此时加载
		if (mUrl != null) {
			webView.loadUrl(mUrl);
		}
		return view;
	}

	public void loadUrl(String url) {
		mUrl = url;
		if (webView != null) {
			webView.loadUrl(url);
		}
	}

	/**
	 * 扫码结果：网址直接打开，其它内容交给网页
	 */
	public void scanAction(String result) {
		if (Utils.isUrl(result)) {
			webView.loadUrl(result);
		} else {
			// JSONObject.quote wraps the text as an escaped JS string literal, so ab"c becomes
			// "ab\"c".
			String js = String.format("javascript:set_scan_value(%1$s)", JSONObject.quote(result));
			webView.loadUrl(js);
		}
	}
}
