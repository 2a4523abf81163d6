/*
 * Intro slide that swaps in the intro2 layout and otherwise behaves as FirstSlide.
 */
package com.example.myapp;

import com.zaltatra.gxys.R;

public class SecondSlide extends FirstSlide {

	@Override
	protected int getLayoutId() {
		return R.layout.intro2;
	}
}
