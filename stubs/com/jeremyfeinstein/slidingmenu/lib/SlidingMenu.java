// Stand-in for the SlidingMenu library (jfeinstein10): a view with a menu lying behind the content.
// Written from the app's calls only; no sliding animation or swipe gestures.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_NONE = 2;

	private FrameLayout mBehind;	// 菜单
	private FrameLayout mAbove;		// 内容
	private boolean mMenuShowing = false;
	private int mBehindOffset = 0;	// 菜单打开时内容仍露出的宽度
	private int mShadowWidth = 0;
	private Drawable mShadowDrawable;

	public SlidingMenu(Context context) {
		super(context);
		mBehind = new FrameLayout(context);
		mBehind.setVisibility(View.GONE);
		addView(mBehind, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mAbove = new FrameLayout(context);
		addView(mAbove, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** 内容视图 (SlidingFragmentActivity.setContentView) */
	public void setContent(View view) {
		mAbove.removeAllViews();
		mAbove.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** 菜单视图 (SlidingFragmentActivity.setBehindContentView) */
	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	// 菜单只在左边，没有滑动动画和手势：以下设置不起作用
	public void setMode(int mode) {
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(Drawable d) {
		mShadowDrawable = d;
		invalidate();
	}

	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		// 菜单宽度 = 总宽度 - offset
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mBehind.getLayoutParams();
		lp.rightMargin = mBehindOffset;
		mBehind.setLayoutParams(lp);
		place();
	}

	public void setFadeDegree(float f) {
	}

	public void setTouchModeAbove(int i) {
	}

	public void setBehindScrollScale(float f) {
	}

	/** 显示菜单：内容右移，只露出 offset 宽 */
	private void showMenu() {
		mMenuShowing = true;
		mBehind.setVisibility(View.VISIBLE);
		place();
	}

	/** 收起菜单 */
	public void showContent() {
		mMenuShowing = false;
		mBehind.setVisibility(View.GONE);
		place();
	}

	public void toggle() {
		if (mMenuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	private void place() {
		mAbove.setTranslationX(mMenuShowing ? getWidth() - mBehindOffset : 0);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		place();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// 阴影画在内容左边
		if (mMenuShowing && mShadowDrawable != null && mShadowWidth > 0) {
			int left = (int) (mAbove.getLeft() + mAbove.getTranslationX());
			mShadowDrawable.setBounds(left - mShadowWidth, 0, left, getHeight());
			mShadowDrawable.draw(canvas);
		}
	}
}
