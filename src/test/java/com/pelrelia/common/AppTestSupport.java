package com.pelrelia.common;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelrelia.common.util.LoginUtil;

import java.lang.reflect.Field;
import java.net.BindException;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;

import site.SiteServer;

/** Starts the site stand-in on 127.0.0.1:80 (server.example through src/test/hosts) around each test. */
public abstract class AppTestSupport {
	protected SiteServer site;

	@Before
	public void startSite() throws Exception {
		// port 80 is shared with other test runs on this machine: retry the bind for a while
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			try {
				site = SiteServer.start("127.0.0.1", 80);
				break;
			} catch (BindException e) {
				if (System.currentTimeMillis() > end)
					throw e;
				Thread.sleep(500);
			}
		}
		// LoginUtil is a process-wide singleton: each test gets a fresh one
		Field instance = LoginUtil.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@After
	public void stopSite() {
		if (site != null)
			site.stop();
	}

	/** Runs the main looper until the condition holds (background threads post their results to it). */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		fail("condition not met in time");
	}
}
