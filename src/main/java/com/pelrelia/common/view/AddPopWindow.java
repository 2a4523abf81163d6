/*
 * Pop-up menu with two rows. Each row forwards its tap to the PopItemInterface set through
 * PopItemClick, then closes the window.
 */
package com.pelrelia.common.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.pelrelia.common.browser.R;

/**
 * 右上角"更多"弹出菜单：分享、退出登录
 */
public class AddPopWindow extends PopupWindow {
	private View contentView;
	/**
	 * Must be set through PopItemClick before any row is tapped.
	 */
	private PopItemInterface mInterface;

	public AddPopWindow(final Activity context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		contentView = inflater.inflate(R.layout.popupwindow_add, null);
		this.setContentView(contentView);
		this.setWidth(LayoutParams.WRAP_CONTENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		// 点击外部消失
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		// Focusable, outside-touchable and a transparent background together let a touch outside
		// the window dismiss it.
		this.setBackgroundDrawable(new ColorDrawable(0));

		// 分享
		contentView.findViewById(R.id.re_layout1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mInterface.ShareItemClick();
				AddPopWindow.this.dismiss();
			}
		});
		// 退出登录
		contentView.findViewById(R.id.re_layout2).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mInterface.LogoutItemClick();
				AddPopWindow.this.dismiss();
			}
		});
	}

	/**
	 * Replaces any listener set earlier.
	 */
	public void PopItemClick(PopItemInterface popItemInterface) {
		mInterface = popItemInterface;
	}

	/**
	 * 在 parent 下方显示，已显示时关闭
	 */
	public void showPopupWindow(View parent) {
		// Toggles visibility, so a second call while shown hides the window.
		if (!this.isShowing()) {
			this.showAsDropDown(parent);
		} else {
			this.dismiss();
		}
	}
}
