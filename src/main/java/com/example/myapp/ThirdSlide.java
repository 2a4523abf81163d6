/*
 * Intro slide that swaps in the intro3 layout and otherwise behaves as FirstSlide.
 */
package com.example.myapp;

import com.zaltatra.gxys.R;

public class ThirdSlide extends FirstSlide {

	@Override
	protected int getLayoutId() {
		return R.layout.intro3;
	}
}
