/*
 * Answers the WebView's file-chooser request by launching a picker activity for the hosting
 * Activity. It keeps a single-Uri adapter around the WebView's array callback. fileOpenType, set
 * from outside, chooses between video and images; for images, a capture request opens the camera
 * instead.
 */
package com.pelrelia.common.browser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 网页选择文件：图片、拍照或视频，结果由 Activity 的 onActivityResult 交给 getValueCallback()
 */
public class PelreliaChromeClient extends WebChromeClient {

	// 0 图片，1 视频
	public int fileOpenType = 0;

	private Activity mActivity;
	/**
	 * Replaced on each chooser request, so only the most recent request's callback is live.
	 */
	private ValueCallback<Uri> mValueCallback;

	public PelreliaChromeClient(Activity activity) {
		mActivity = activity;
	}

	public ValueCallback<Uri> getValueCallback() {
		return mValueCallback;
	}

	@Override
	public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
			FileChooserParams fileChooserParams) {
		mValueCallback = new ValueCallback<Uri>() {
			public void onReceiveValue(Uri uri) {
				// Wraps the single Uri in an array, and passes null through so the page sees a
				// cancel.
				filePathCallback.onReceiveValue(uri == null ? null : new Uri[] { uri });
			}
		};

		if (fileOpenType == 1) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("video/*");
			mActivity.startActivityForResult(intent, 3108);
		} else if (fileChooserParams.isCaptureEnabled()) {
			// Request codes 3108, 3106 and 3105 let the Activity's onActivityResult tell which
			// picker returned.
			mActivity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 3106);
		} else {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			mActivity.startActivityForResult(intent, 3105);
		}
		// Returning true tells the WebView the chooser is handled, so the callback has to be
		// invoked later.
		return true;
	}
}
