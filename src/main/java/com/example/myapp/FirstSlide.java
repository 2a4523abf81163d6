/*
 * Slide fragment that inflates whatever layout getLayoutId returns; subclasses override only that
 * method.
 */
package com.example.myapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaltatra.gxys.R;

/**
 * 引导页第一页；其余各页只换布局
 */
public class FirstSlide extends Fragment {

	protected int getLayoutId() {
		return R.layout.intro;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the ViewPager attaches the returned view itself.
		return inflater.inflate(getLayoutId(), container, false);
	}
}
