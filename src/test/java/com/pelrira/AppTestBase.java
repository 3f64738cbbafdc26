package com.pelrira;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import server.PelriraCenter;

/** Starts the replacement server on loopback and points the app's plain HTTP at it (GUIDE: proxy setting). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	static HttpServer server;

	@Before
	public void startServer() throws Exception {
		if (server == null) {
			server = PelriraCenter.start(0);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
	}

	/** Runs the main looper until the condition holds: replies come back from worker threads. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		assertTrue("timed out", condition.call());
	}
}
