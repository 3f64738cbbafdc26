/*
 * Opens PropagandaActivity under Robolectric, with plain HTTP sent through a proxy at the port in
 * server.port (18080 if unset). It pumps the main looper for a while, then prints the activity's
 * visible texts and the stored "pics" preference.
 */
package com.pelrira;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** The README's start: opens PropagandaActivity against the server at -Dserver.port and prints what it shows. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Setting the proxy before the activity is built means the activity's requests reach the
		// local server, not the hosts they name.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", System.getProperty("server.port", "18080"));
		PropagandaActivity activity = Robolectric.buildActivity(PropagandaActivity.class).setup().get();
		// 100 rounds of idle plus 20 ms sleep give about 2 s for replies from worker threads to be
		// posted and handled.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView(), "");
		System.out.println("Welcome pictures: " + activity.getSharedPreferences("pelrira", 0).getString("pics", ""));
	}

	/**
	 * Skips an invisible view together with its whole subtree. Children get the same indent, so
	 * the printout is a flat list in tree order.
	 */
	private void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(indent + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent);
			}
		}
	}
}
