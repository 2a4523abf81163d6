/*
 * Drives UserAccountActivity's save, clear and auto-login controls and reads results straight from
 * the default shared preferences. The screen is reopened to check it shows what was stored.
 */
package com.pelrelia.common.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The account screen: saving, clearing, and the auto-login switch (CommonWebActivityTest covers their use). */
@RunWith(RobolectricTestRunner.class)
public class UserAccountActivityTest {

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static UserAccountActivity open() {
		return Robolectric.buildActivity(UserAccountActivity.class).setup().get();
	}

	@Test
	public void savesTheAccountOnlyWhenBothAreGivenAndClearsIt() {
		UserAccountActivity activity = open();
		activity.findViewById(R.id.btn_save).performClick();
		// A user name is required first, then a password; each missing field gives its toast,
		// stores nothing and keeps the screen open.
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(R.id.et_username)).setText(" 13800000002 ");
		activity.findViewById(R.id.btn_save).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertFalse(prefs().contains(MyConstant.PREF_USER_NAME));

		((EditText) activity.findViewById(R.id.et_password)).setText("abc123");
		activity.findViewById(R.id.btn_save).performClick();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		// The name is stored trimmed: " 13800000002 " becomes "13800000002".
		assertEquals("13800000002", prefs().getString(MyConstant.PREF_USER_NAME, ""));
		assertEquals("abc123", prefs().getString(MyConstant.PREF_USER_PASSWORD, ""));

		activity = open();
		activity.findViewById(R.id.btn_clear).performClick();
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		// Clear stores empty strings rather than removing the keys; a removed key would give the
		// "?" default.
		assertEquals("", prefs().getString(MyConstant.PREF_USER_NAME, "?"));
		assertEquals("", prefs().getString(MyConstant.PREF_USER_PASSWORD, "?"));
	}

	@Test
	public void switchesAutoLoginOnAndOff() {
		UserAccountActivity activity = open();
		View on = activity.findViewById(R.id.iv_open_login);
		View off = activity.findViewById(R.id.iv_close_login);
		// Auto-login starts off, shown by the close icon; the open icon is INVISIBLE, not GONE.
		assertEquals(View.INVISIBLE, on.getVisibility());
		assertEquals(View.VISIBLE, off.getVisibility());
		activity.findViewById(R.id.rl_switch_login).performClick();
		assertEquals("已开启自动登录", ShadowToast.getTextOfLatestToast());
		assertEquals("1", prefs().getString(MyConstant.PREF_AUTO_LOGIN, ""));

		activity = open();
		// A reopened screen shows the stored setting; the switch stores "1" when turned on and "0"
		// when turned off.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_open_login).getVisibility());
		activity.findViewById(R.id.rl_switch_login).performClick();
		assertEquals("已取消自动登录", ShadowToast.getTextOfLatestToast());
		assertEquals("0", prefs().getString(MyConstant.PREF_AUTO_LOGIN, ""));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_close_login).getVisibility());
	}
}
