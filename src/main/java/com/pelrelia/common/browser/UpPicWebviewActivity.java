/*
 * Base activity giving subclasses a WebView field and a PelreliaChromeClient field to fill in,
 * plus a dialog that offers to open a URL in an outside app.
 */
package com.pelrelia.common.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

/**
 * 网页界面的基类：WebView、文件选择的 ChromeClient 和用浏览器打开的对话框
 */
public class UpPicWebviewActivity extends Activity {

	protected WebView webView;
	protected PelreliaChromeClient chromeClient;

	// 提示用系统浏览器打开网址
	protected void showSwitch2BrowserDlg(String title, String message, final String url) {
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("用浏览器打开", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// ACTION_VIEW lets the system pick the app for the URL, while the negative
						// button just closes the dialog.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}
}
