/*
 * Intro slide that swaps in the intro4 layout and otherwise behaves as FirstSlide.
 */
package com.example.myapp;

import com.zaltatra.gxys.R;

public class FourthSlide extends FirstSlide {

	@Override
	protected int getLayoutId() {
		return R.layout.intro4;
	}
}
