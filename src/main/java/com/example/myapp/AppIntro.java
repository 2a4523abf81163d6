/*
 * Hosts a swipeable intro. onCreate wires the ViewPager, the dot strip and the skip and done
 * buttons, then calls the subclass's init, where slides can be added through addSlide. The
 * fragments and dots lists grow in step, one dot per slide, and the adapter reads fragments
 * directly, so each add must be followed by notifyDataSetChanged. Page changes and additions both
 * run selectDot, and the two buttons forward to the subclass's onSkipPressed and onDonePressed.
 */
package com.example.myapp;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltatra.gxys.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页：ViewPager 显示各页，每页一个指示点，跳过/完成按钮；splash 在 init 隐藏之前一直显示
 */
public abstract class AppIntro extends FragmentActivity {

	protected ImageView splash;
	private ViewPager pager;
	private LinearLayout dotLayout;
	private View skipButton;
	private View doneButton;
	/**
	 * Index i in fragments and index i in dots belong to the same slide.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private List<ImageView> dots = new ArrayList<ImageView>();
	private FragmentPagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set, otherwise the platform
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro_layout);

		splash = (ImageView) findViewById(R.id.ivSplash);
		pager = (ViewPager) findViewById(R.id.view_pager);
		dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
		skipButton = findViewById(R.id.skip);
		doneButton = findViewById(R.id.done);

		// The adapter reads the live fragments list, so its count grows as slides are added.
		adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}

			@Override
			public int getCount() {
				return fragments.size();
			}
		};
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}
		});
		skipButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onSkipPressed();
			}
		});
		doneButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onDonePressed();
			}
		});

		// Runs last so that the adapter, views and listeners already exist when the subclass adds
		// slides.
		init(savedInstanceState);
	}

	/**
	 * Call only from init or later, because adapter and dotLayout are null until onCreate has set
	 * them.
	 */
	public void addSlide(Fragment fragment, Context context) {
		fragments.add(fragment);
		adapter.notifyDataSetChanged();

		ImageView dot = new ImageView(context);
		// Padding is in pixels, not dp.
		dot.setPadding(6, 0, 6, 0);
		dotLayout.addView(dot);
		dots.add(dot);
		// Re-evaluates the current page. After the first add, page 0 is the last page, so done
		// shows; after the second add, page 0 is no longer last and skip returns.
		selectDot(pager.getCurrentItem());
	}

	// 当前页的指示点为白色；最后一页显示完成，其余显示跳过
	private void selectDot(int position) {
		for (int i = 0; i < dots.size(); i++) {
			dots.get(i).setImageResource(i == position ? R.drawable.indicator_dot_white : R.drawable.indicator_dot_grey);
		}
		// With 4 slides, only position 3 counts as last.
		boolean last = position == fragments.size() - 1;
		skipButton.setVisibility(last ? View.GONE : View.VISIBLE);
		doneButton.setVisibility(last ? View.VISIBLE : View.GONE);
	}

	public abstract void init(Bundle savedInstanceState);

	public abstract void onSkipPressed();

	public abstract void onDonePressed();
}
