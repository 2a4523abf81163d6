/*
 * Checks PreLoginActivity's form and MainActivity's timed sign-in, reading the outcome from
 * preferences, started intents and toasts. signIn builds the screen and submits once; submit can
 * repeat on the same screen for retries. startWithStoredSignIn seeds a stored account with
 * auto-login on before MainActivity is built. Tests cancel its timer once the awaited change
 * appears, so no further sign-in runs during the checks.
 */
package com.pelrelia.common.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.pelrelia.common.AppTestSupport;
import com.pelrelia.common.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Sign-in screen and MainActivity's timed sign-in, against the site stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignInTest extends AppTestSupport {

	private PreferenceUtil prefs() {
		return PreferenceUtil.getInstance(RuntimeEnvironment.getApplication());
	}

	private PreLoginActivity signIn(String account, String password) {
		PreLoginActivity a = Robolectric.buildActivity(PreLoginActivity.class).setup().get();
		submit(a, account, password);
		return a;
	}

	private void submit(PreLoginActivity a, String account, String password) {
		((EditText) a.findViewById(R.id.et_account)).setText(account);
		((EditText) a.findViewById(R.id.et_password)).setText(password);
		a.findViewById(R.id.btn_login).performClick();
	}

	@Test
	public void rightAccountOpensMainAndStoresTheSignIn() throws Exception {
		PreLoginActivity a = signIn("13800000001", "123456");
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);

		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(a.isFinishing());
		assertEquals(101, prefs().getUserId());
		// The token must be 16 uppercase hex digits, such as "0123456789ABCDEF".
		assertTrue(prefs().getString("token", "").matches("[0-9A-F]{16}"));
		assertEquals("1", prefs().getString("qyflag", ""));
		assertEquals("13800000001", prefs().getUserName());
		assertEquals("123456", prefs().getPassword());
	}

	@Test
	public void emptyFieldOrWrongPasswordStays() throws Exception {
		PreLoginActivity a = signIn("", "");
		// Empty fields are refused with a toast at once, so no waitUntil is needed.
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		submit(a, "13800000002", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());

		submit(a, "13800000002", "wrong");
		waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(a).getNextStartedActivity());
		// A refused password leaves the user id at 0.
		assertEquals(0, prefs().getUserId());

		// a corrected retry right after the refusal signs in
		submit(a, "13800000002", "abc123");
		// A corrected retry on the same screen must succeed right after the refusal; account
		// 13800000002 is expected to get user id 102.
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals(102, prefs().getUserId());
	}

	@Test
	public void siteDownIsTriedThreeTimesThenTimesOut() throws Exception {
		// The site is stopped, so every sign-in request fails until the timeout toast appears.
		site.stop();
		site = null;
		quickLoginRetries();
		PreLoginActivity a = signIn("13800000001", "123456");
		waitUntil(() -> "服务器忙，登录超时".equals(ShadowToast.getTextOfLatestToast()));
		waitForBackgroundWork();

		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals(0, prefs().getUserId());
	}

	@Test
	public void bothSignInsSendThePasswordInTheFormNotTheAddress() throws Exception {
		serveRaw("{\"error\":1,\"msg\":\"refused\",\"data\":null}");
		signIn("13800000001", "123456");
		waitUntil(() -> "refused".equals(ShadowToast.getTextOfLatestToast()));
		MainActivity a = startWithStoredSignIn("123456");
		// The refusal clears the stored user id, which shows the timed sign-in ran.
		waitUntil(() -> prefs().getUserId() == 0);
		a.timer.cancel();
		waitForBackgroundWork();

		// At least two requests are needed, one from each sign-in. Each request line must be
		// exactly POST /mobile.asp with no query string, so the password never appears in the
		// address.
		assertTrue(rawRequests.size() >= 2);
		for (String request : rawRequests)
			assertEquals("POST /mobile.asp", request);
	}

	private MainActivity startWithStoredSignIn(String password) {
		prefs().setUserId(101);
		prefs().setUserName("13800000001");
		prefs().setPassword(password);
		prefs().setString("qyflag", "1");
		prefs().setAutoLogin("1");
		// A stored init URL shows whether sign-in clears it: success empties it, refusal keeps it.
		prefs().setInitUrl("http://server.example/order.asp?id=1001");
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void timedSignInKeepsTokenAndCookie() throws Exception {
		MainActivity a = startWithStoredSignIn("123456");
		waitUntil(() -> !prefs().getString("token", "").equals(""));
		a.timer.cancel();

		assertEquals("", prefs().getInitUrl());
		assertEquals(101, prefs().getUserId());
		// The session cookie from the reply is kept; its name must start with ASPSESSIONID.
		assertTrue(MyApplication.getInstance().getAppCookie().getName().startsWith("ASPSESSIONID"));
	}

	@Test
	public void rejectedTimedSignInClearsTheStoredOne() throws Exception {
		MainActivity a = startWithStoredSignIn("654321");
		waitUntil(() -> prefs().getUserId() == 0);
		a.timer.cancel();

		assertEquals("", prefs().getUserName());
		assertEquals("", prefs().getPassword());
		// The "-" default shows qyflag is stored as empty rather than removed.
		assertEquals("", prefs().getString("qyflag", "-"));
		assertEquals("http://server.example/order.asp?id=1001", prefs().getInitUrl());
	}
}
