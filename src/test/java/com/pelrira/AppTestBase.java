package com.pelrira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.belvafen.eneity.User;
import com.belvafen.net.NetConstant;
import com.belvafen.test.Constant;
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

	/** A user registered on the server with the password "12345678", signed in as the app keeps it (Constant's user). */
	protected static User signIn(String tel) throws Exception {
		JSONObject reply = new JSONObject(api("user", "tel=" + tel + "&pass=12345678&type=&op=1"));
		User user = new User();
		user.setLinkiid(reply.getString("linkiid"));
		user.setTel(tel);
		user.setPass("12345678");
		user.setNickname("用户" + tel.substring(7));
		Constant.setUser(user);
		return user;
	}

	/** Posts a form to the server's API as another phone would; returns the reply. */
	protected static String api(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(NetConstant.ROOTURLAPI + path).openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}

	/** Clicks the first view of the screen that shows the text. */
	protected static void click(Activity activity, String text) {
		ArrayList<View> views = new ArrayList<View>();
		activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
		views.get(0).performClick();
	}

	/** Waits for the screen the activity starts next. */
	protected static Intent next(Activity from, Class<?> type) throws Exception {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Builds the screen the activity starts next from the intent it started. */
	protected static <T extends Activity> T start(Activity from, Class<T> type) throws Exception {
		return Robolectric.buildActivity(type, next(from, type)).setup().get();
	}

	/** The phone's media store: one picture, and files named to it keep their file uri. */
	public static class Photos extends ContentProvider {
		static File picture;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(columns);
			c.addRow(new Object[] { picture.getPath() });
			return c;
		}

		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
