package com.pelrelia.common;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelrelia.common.util.LoginUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;

import site.SiteServer;

/** Starts the site stand-in on 127.0.0.1:80 (server.example through src/test/hosts) around each test. */
public abstract class AppTestSupport {
	protected SiteServer site;
	private HttpServer rawServer;
	/** What the raw server was asked, as "METHOD /path?query". */
	protected final List<String> rawRequests = new CopyOnWriteArrayList<String>();
	/** When a test sets it, the raw server answers only once it is counted down. */
	protected volatile CountDownLatch rawHold;

	@Before
	public void startSite() throws Exception {
		site = startSite(SiteServer.DEFAULT_DATA);
		// LoginUtil is a process-wide singleton: each test gets a fresh one
		Field instance = LoginUtil.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@After
	public void stopSite() throws Exception {
		// let the test's background requests end here, not in the next test
		waitForBackgroundWork();
		// The site is null once serveRaw or a test has stopped it, so it is never stopped twice.
		if (site != null)
			site.stop();
		if (rawServer != null)
			rawServer.stop(0);
	}

	/** Starts the site on port 80 with that data file; the port is shared with other test runs, so a busy port is retried for ~20 s. */
	protected static SiteServer startSite(String dataFile) throws Exception {
		// At most 41 tries, 500 ms apart (40 × 0.5 s = 20 s). The last BindException is rethrown;
		// any other exception passes through at once.
		for (int i = 0;; i++) {
			try {
				return SiteServer.start("127.0.0.1", 80, dataFile);
			} catch (BindException e) {
				if (i >= 40)
					throw e;
				Thread.sleep(500);
			}
		}
	}

	/** Stops the site and answers every request on port 80 with this body instead (a reply the app cannot parse). */
	protected void serveRaw(final String body) throws Exception {
		// The site has to release port 80 before the raw server can bind it. Null keeps stopSite
		// from stopping it a second time.
		site.stop();
		site = null;
		// A backlog of 0 leaves the queue length to the system default.
		rawServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		rawServer.createContext("/", ex -> {
			// The request is recorded before the hold, so a test sees it while the reply is still
			// held back.
			rawRequests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
			try {
				// An interrupt ends the wait early, and the body is sent anyway.
				if (rawHold != null)
					rawHold.await();
			} catch (InterruptedException e) {
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			// The length counts UTF-8 bytes, not characters, so a non-ASCII body is sent whole.
			ex.sendResponseHeaders(200, bytes.length);
			OutputStream out = ex.getResponseBody();
			out.write(bytes);
			out.close();
		});
		rawServer.start();
	}

	/** LoginUtil tries every 3 s, three times: tests that wait for its timeout make that 0.5 s. */
	protected static void quickLoginRetries() throws Exception {
		Field time = LoginUtil.class.getDeclaredField("TIME");
		time.setAccessible(true);
		// This acts on the instance getInstance returns now, after startSite has reset it. Call it
		// inside the test, never before @Before.
		time.setInt(LoginUtil.getInstance(), 500);
	}

	/** The push client ids the site keeps, by "userid/type". */
	@SuppressWarnings("unchecked")
	protected Map<String, String> sitePushIds() throws Exception {
		Field f = SiteServer.class.getDeclaredField("pushIds");
		f.setAccessible(true);
		// The site's own map, not a copy: tests put and remove entries in it directly.
		return (Map<String, String>) f.get(site);
	}

	/** Runs the main looper until the condition holds (background threads post their results to it). */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Ten seconds in all, then the test fails. The looper is idled before each check, so
		// results already posted count.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		fail("condition not met in time");
	}

	/**
	 * Runs the main looper until the app's background threads (plain new Thread(...), named "Thread-N") have
	 * ended and what they posted has run: for replies that change nothing visible.
	 */
	public static void waitForBackgroundWork() throws Exception {
		waitUntil(() -> {
			// Checked on both sides of the idle. A thread may post and end during the first idle,
			// and what it posted must run too. Another thread may start during the idle, so the
			// result is true only if none is alive after it.
			if (backgroundThreadAlive())
				return false;
			shadowOf(Looper.getMainLooper()).idle();
			return !backgroundThreadAlive();
		});
	}

	private static boolean backgroundThreadAlive() {
		// Any live thread with a default "Thread-" name counts. A thread of that name that never
		// ends makes the wait fail after 10 s.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.isAlive() && t.getName().startsWith("Thread-"))
				return true;
		return false;
	}
}
