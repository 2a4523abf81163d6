/*
 * Fragment base whose private helper passes a fragment and title to the host's switchContent, but
 * only when the host is a MainActivity.
 */
package com.pelrelia.common.fragment;

import android.support.v4.app.Fragment;

import com.pelrelia.common.browser.MainActivity;

public class BaseFragment extends Fragment
{
	private void switchFragment(Fragment fragment, String title)
	{
		if(getActivity() != null && getActivity() instanceof MainActivity)
		{
			MainActivity mainActivity = (MainActivity)getActivity();
			mainActivity.switchContent(fragment, title);
		}
	}
}
