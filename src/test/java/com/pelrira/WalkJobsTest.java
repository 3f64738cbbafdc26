/*
 * Drives the app's walk, map, calorie and walk-history screens under Robolectric against the local
 * PelriraCenter server, and checks both what the screens show and the requests that server
 * records. The helpers build on one another: open signs in, stores a dog in DogDB, marks the
 * collar manager connected and builds SlidingActivity; start then presses walkDog, answers the
 * dialog if one shows, runs out the countdown and takes the location listener registered on
 * Constant.getPf()'s location client. Tests then feed AMapLocation fixes straight into that
 * listener, and count and last read PelriraCenter.received, where each request is stored as a
 * string starting with its API name. endWalk resets the walking and connected flags, which live in
 * static singletons shared across tests.
 */
package com.pelrira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.belvafen.activity.first.CommentActivity;
import com.belvafen.activity.first.PublishFindActivity;
import com.belvafen.activity.first.WalkDetailActivity;
import com.belvafen.db.DogDB;
import com.belvafen.eneity.Finddog;
import com.belvafen.eneity.WalkRankChild;
import com.belvafen.net.HttpHelper;
import com.belvafen.net.NetConstant;
import com.belvafen.test.Constant;
import com.pelrira.Bluetooth.BluetoothBLEManager;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.sun.net.httpserver.HttpContext;

import server.PelriraCenter;

/** J17-J20 from the first tab and the menu: the collar is taken as connected, GPS fixes go to the app's AMap listener. */
public class WalkJobsTest extends AppTestBase {
	/**
	 * main is replaced whenever a test starts the app again, and v must then be read again from
	 * Constant.getPf(), as lines following each rebuild do, or clicks go to the old screen's
	 * views.
	 */
	ActivityController<SlidingActivity> main;
	View v;
	/**
	 * Stays null until start() has run, so every test that sends fixes calls start first.
	 */
	AMapLocationListener gps;

	@After
	public void endWalk() {
		// Both flags sit on singletons that outlive a test, so leaving them set would start the
		// next test mid-walk with a connected collar.
		Constant.setWalking(false);
		BluetoothBLEManager.getInstance(RuntimeEnvironment.getApplication()).mConnected = false;
	}

	@Test
	public void j17_walkIsRecordedAndUploaded() throws Exception {
		open("13500000001");
		start();
		v.findViewById(R.id.peeBtn).performClick();
		// Lets the duration display reach one second, so the walk that is put away has some
		// elapsed time.
		waitFor(() -> secs() >= 1);
		// the app is put away during the walk; its next start sends the walk
		main.pause().saveInstanceState(new Bundle()).stop();
		main = Robolectric.buildActivity(SlidingActivity.class).setup();
		// The walk sent on the next start carries the default image name rather than a map
		// picture.
		waitFor(() -> last("postoutdoors", "me").contains("imageurl=lostdogdefault.png"));
		assertTrue(last("postoutdoors", "me").contains("peecount=1"));
		// After the send, walkTime in the "pelrira" preferences goes back to "0".
		waitFor(() -> "0".equals(main.get().getSharedPreferences("pelrira", 0).getString("walkTime", "")));

		v = Constant.getPf().getView();
		start();
		gps.onLocationChanged(fix(31.2, 121.5));
		final int s0 = secs();
		gps.onLocationChanged(fix(31.2, 121.5));
		waitFor(() -> secs() >= s0 + 5);
		// 0.0001° of latitude is about 11.1 m; the display shows kilometres with two decimals, so
		// 0.0111 km reads "0.01".
		gps.onLocationChanged(fix(31.2001, 121.5));
		assertEquals("0.01", text(v, R.id.walkDistance));
		// Two pee presses plus one each of water, shit and meet; the upload below reports the
		// water press as drinkcount.
		for (int id : new int[] { R.id.peeBtn, R.id.peeBtn, R.id.waterBtn, R.id.shitBtn, R.id.meetBtn }) {
			v.findViewById(id).performClick();
		}
		assertEquals("X2", text(v, R.id.peeText));
		v.findViewById(R.id.walkPauseBtn).performClick();
		v.findViewById(R.id.walkStopBtn).performClick();
		View map = v.findViewById(R.id.walkMap);
		// The map view is drawn once into an off-screen bitmap of its own size before the looper
		// runs, and the upload is then expected to name an image file the server holds.
		map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
		shadowOf(Looper.getMainLooper()).idle();
		// The stop opens WalkDetailActivity; the intent the main screen started is replayed into a
		// real activity to read its counts.
		Activity detail = Robolectric.buildActivity(WalkDetailActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
		assertEquals("2", text(detail.getWindow().getDecorView(), R.id.peeText));
		waitFor(() -> last("postoutdoors", "me").contains("peecount=2, shitcount=1, meetcount=1, drinkcount=1"));
		// Keeps only the imageurl value, cut at the next comma or closing brace, to find the
		// uploaded file under PelriraCenter.root.
		String image = last("postoutdoors", "me").replaceAll(".*imageurl=([^,}]*).*", "$1");
		// The upload keeps three decimals where the screen shows two: 11.1 m is sent as 0.011.
		assertTrue(last("postoutdoors", "me").contains("distance=0.011"));
		assertTrue(new File(PelriraCenter.root, "PelriraCenter/files/" + image).isFile());
	}

	@Test
	public void j18_mapPoints() throws Exception {
		// another walker's lost dog and poop nearby
		signIn("13500000002");
		HttpHelper hhp = new HttpHelper(RuntimeEnvironment.getApplication());
		// postLostDog takes longitude before latitude, so this notice lands at (39.9, 116.4002)
		// and the next one, of type "2", at (39.9002, 116.4).
		hhp.postLostDog("", Constant.getUser().getLinkiid(), "116.4002", "39.9", "黑色柯基", "公园东门", "010", "0", null);
		hhp.postLostDog("", Constant.getUser().getLinkiid(), "116.4", "39.9002", "", "", "010", "2", null);
		// The trailing comma after the linkiid stops one user's id from matching a longer id that
		// starts with it.
		final String other = "postlostdog {linkiid=" + Constant.getUser().getLinkiid() + ",";
		waitFor(() -> count(other) == 2);
		open("13500000003");
		start();
		gps.onLocationChanged(fix(39.9, 116.4));
		gps.onLocationChanged(fix(39.9, 116.4));
		// markerAt compares positions exactly, so these coordinates must be the very values posted
		// above.
		waitFor(() -> markerAt(39.9, 116.4002) && markerAt(39.9002, 116.4));

		// a lost-dog notice of one's own at the current place
		v.findViewById(R.id.mapFindBtn).performClick();
		v.findViewById(R.id.mapDogLose).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		v.findViewById(R.id.windosInfo).performClick();
		main.pause();
		PublishFindActivity publish = Robolectric.buildActivity(PublishFindActivity.class,
				shadowOf(main.get()).getNextStartedActivity()).setup().get();
		// the address, as AMap's reverse geocoding hands it to the app's listener
		OnGeocodeSearchListener geo = getField(getField(getField(publish, "geocoderSearch"), "a"), "b");
		RegeocodeAddress address = new RegeocodeAddress();
		address.setFormatAddress("北京市东城区公园路1号");
		geo.onRegeocodeSearched(new RegeocodeResult(null, address), 1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("北京市东城区公园路1号", text(publish.getWindow().getDecorView(), R.id.addressEdi));
		// two photos from the camera
		Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
		for (int i = 1; i <= 2; i++) {
			publish.findViewById(R.id.addPicBtn).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_photo).performClick();
			Intent camera = shadowOf(publish).getNextStartedActivity();
			// The server's welcome1.jpg and welcome2.jpg are copied to the path the camera intent
			// asked for, then RESULT_OK is returned as a camera would.
			Files.copy(new File(PelriraCenter.root, "PelriraCenter/files/welcome" + i + ".jpg").toPath(),
					new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			shadowOf(publish).receiveResult(camera, Activity.RESULT_OK, null);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		((EditText) publish.findViewById(R.id.contextEdi)).setText("白色泰迪走失");
		publish.findViewById(R.id.rightText).performClick();
		waitFor(() -> publish.isFinishing());
		// media must hold two comma-separated entries, one per photo added.
		assertTrue(last("postlostdog", "me").matches(".*address=北京市东城区公园路1号, citycode=010, type=0, media=[^,]+,[^,]+}"));
		main.resume();

		// found, then keep looking
		tap(39.9, 116.4);
		final View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("找到狗", text(dialog, R.id.btn_getdog));
		dialog.findViewById(R.id.btn_getdog).performClick();
		// The tap is repeated inside the wait, as the dialog's title is only checked after a fresh
		// tap on the marker.
		waitFor(() -> {
			tap(39.9, 116.4);
			return "寻狗启示(找到啦)".equals(text(dialog, R.id.dialogTitle));
		});
		// The id is taken from the state=0 request sent by the first press; the second press must
		// send state=1 for that same id.
		String id = last("lostdogstate", "state=0").replaceAll(".*lostdogpointid=(\\d+).*", "$1");
		dialog.findViewById(R.id.btn_getdog).performClick();
		waitFor(() -> last("lostdogstate", "lostdogpointid=" + id + ", state=1").length() > 0);

		// the other walker's lost dog: its details, shared to WeChat, two comments
		tap(39.9, 116.4002);
		waitFor(() -> "黑色柯基".equals(text(dialog, R.id.descriptionDialog)));
		assertEquals(View.GONE, dialog.findViewById(R.id.btn_getdog).getVisibility());
		// Clearing lastReq makes the wait below see only the request from this share.
		WXAPIFactory.lastReq = null;
		dialog.findViewById(R.id.dialog_weixin).performClick();
		waitFor(() -> WXAPIFactory.lastReq != null);
		// Every non-digit is removed from the last lostdogdetail request to get the id the share
		// URL carries.
		String lost = last("lostdogdetail", "").replaceAll("\\D", "");
		assertEquals(NetConstant.LOSTSHARE + lost + "&title=黑色柯基&type=0",
				((WXWebpageObject) ((SendMessageToWX.Req) WXAPIFactory.lastReq).message.mediaObject).webpageUrl);
		tap(39.9, 116.4002);
		dialog.findViewById(R.id.btn_comment).performClick();
		CommentActivity comments = Robolectric.buildActivity(CommentActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
		comments.findViewById(R.id.sendBtn).performClick();	// an empty comment is not sent
		for (String c : new String[] { "在公园见过", "好像往北走了" }) {
			((EditText) comments.findViewById(R.id.sendEdit)).setText(c);
			comments.findViewById(R.id.sendBtn).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		}
		final ListView list = (ListView) comments.findViewById(R.id.commentListView);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Exactly two posted comments show the empty send produced no request.
		assertEquals(2, count("postlostdogcomment {linkiid=" + Constant.getUser().getLinkiid() + ","));

		// the poop is cleared
		tap(39.9002, 116.4);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cleared).performClick();
		waitFor(() -> !markerAt(39.9002, 116.4));
	}

	/**
	 * Projects a map position to screen pixels and sends a down and an up 50 ms apart, 5 pixels
	 * above that point, to the view nested two levels inside walkMap; the one-second idle lets the
	 * resulting click handlers and dialogs run.
	 */
	void tap(double lat, double lng) {
		Point p = map().getProjection().toScreenLocation(new LatLng(lat, lng));
		View b = ((ViewGroup) ((ViewGroup) v.findViewById(R.id.walkMap)).getChildAt(0)).getChildAt(0);
		long t = SystemClock.uptimeMillis();
		b.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, p.y - 5, 0));
		b.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, p.y - 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void j19_caloriesOfTheDays() throws Exception {
		// a day with the collar connected (as onBLEConnected marks it), then a day without; each is written at the next start
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("pelrira", 0);
		// calorievalue "1" marks the stored day as one with the collar connected; the day key is
		// changed again before the second start, giving two days.
		prefs.edit().putString("calorie", "2016-05-01").putString("calorievalue", "1").commit();
		open("13500000005");
		prefs.edit().putString("calorie", "2016-05-02").commit();
		main = Robolectric.buildActivity(SlidingActivity.class).setup();
		v = Constant.getPf().getView();
		v.findViewById(R.id.heathImg).performClick();
		CalorieActivity calories = Robolectric.buildActivity(CalorieActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
		Gallery days = (Gallery) calories.findViewById(R.id.gallery4);
		assertEquals(2, days.getAdapter().getCount());
		View page = calories.getWindow().getDecorView();
		// The pattern accepts 500 to 1059 kilocalories for the day shown first: ([5-9]\d|10[0-5])
		// gives 50 to 105, and the last \d adds one digit.
		assertTrue(text(page, R.id.caloriValue).matches("当日消耗([5-9]\\d|10[0-5])\\d千卡的热量"));
		days.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The first day in the gallery must read 1100 to 1799 kilocalories.
		assertTrue(text(page, R.id.caloriValue).matches("当日消耗1[1-7]\\d\\d千卡的热量"));
		assertFalse(text(page, R.id.caloriText).isEmpty());
	}

	@Test
	public void j20_walkHistoryAndRanking() throws Exception {
		final String me = signIn("13500000006").getLinkiid();
		// two walks this month, sent as WalkDetailActivity sends them
		HttpHelper hhp = new HttpHelper(RuntimeEnvironment.getApplication());
		long now = System.currentTimeMillis();
		// The two walks are one minute apart; the second, with 58.5 and 4200 seconds, is the newer
		// one.
		hhp.Outdoors("", me, null, "" + (now - 60000), "40.5", "2", "1", "0", "1", "3600", "lostdogdefault.png");
		waitFor(() -> count("postoutdoors {linkiid=" + me + ",") == 1);
		hhp.Outdoors("", me, null, "" + now, "58.5", "1", "0", "1", "0", "4200", "lostdogdefault.png");
		waitFor(() -> count("postoutdoors {linkiid=" + me + ",") == 2);

		WalkRecordActivity record = Robolectric.buildActivity(WalkRecordActivity.class).setup().get();
		final ExpandableListView months = (ExpandableListView) record.findViewById(R.id.recordListView);
		waitFor(() -> months.getExpandableListAdapter() != null && months.getExpandableListAdapter().getGroupCount() == 1);
		// Position 0 is the month group; clicking it expands it so its two walks are listed.
		months.performItemClick(months.getChildAt(0), 0, 0);
		waitFor(() -> months.getExpandableListAdapter().getChildrenCount(0) == 2);
		// Position 1 is the first child under the open group, and it shows the newer walk: 4200 s
		// is 01:10:00 and 58.5 is shown as "58.50".
		months.performItemClick(months.getChildAt(1), 1, 0);
		View detail = Robolectric.buildActivity(WalkDetailActivity.class, shadowOf(record).getNextStartedActivity()).setup().get()
				.getWindow().getDecorView();
		assertEquals("58.50", text(detail, R.id.distanceText));
		assertEquals("01:10:00", text(detail, R.id.durtanceText));
		assertTrue(text(detail, R.id.centerText).matches("\\d{4}年\\d\\d月\\d\\d日(上午|下午|晚上)"));
		// shared to a WeChat chat with the walk's picture and counts
		detail.findViewById(R.id.shareWalkBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_weixin).performClick();
		String url = ((WXWebpageObject) ((SendMessageToWX.Req) WXAPIFactory.lastReq).message.mediaObject).webpageUrl;
		// The URL must start with WALKSHARE and the picture, and end with the newer walk's
		// distance, duration and four counts.
		assertTrue(url, url.startsWith(NetConstant.WALKSHARE + "img=") && url.endsWith("&distance=58.50&duration=01:10:00&peecount=1&shitcount=0&meetcount=1&drinkcount=0"));

		record.findViewById(R.id.centerTextRight).performClick();
		final ExpandableListView rank = (ExpandableListView) record.findViewById(R.id.rankListView);
		// centerTextRight switches the screen to the ranking list, filled from the local server's
		// reply.
		waitFor(() -> rank.getExpandableListAdapter().getGroupCount() == 1 && rank.getExpandableListAdapter().getChildrenCount(0) > 0);
		WalkRankChild first = (WalkRankChild) rank.getExpandableListAdapter().getChild(0, 0);
		assertEquals("99", first.getDistance());
		assertEquals("匿名", first.getName());
	}

	@Test
	public void walkDistanceFilter() throws Exception {
		open("13500000004");
		start();
		gps.onLocationChanged(fix(31.2, 121.5));
		final int s0 = secs();
		gps.onLocationChanged(fix(31.2, 121.5));
		waitFor(() -> secs() >= s0 + 5);
		// 0.00008° of latitude is about 8.9 m, which the screen does not add.
		gps.onLocationChanged(fix(31.20008, 121.5));	// 9 m: drift
		assertEquals("0.00", text(v, R.id.walkDistance));
		gps.onLocationChanged(fix(31.2001, 121.5));	// 11 m in 5 s
		assertEquals("0.01", text(v, R.id.walkDistance));
		// From 31.2001 that is 0.0099°, about 1.1 km in one step, which is not added either.
		gps.onLocationChanged(fix(31.21, 121.5));	// 1 km at once
		assertEquals("0.01", text(v, R.id.walkDistance));
		v.findViewById(R.id.walkPauseBtn).performClick();
		gps.onLocationChanged(fix(31.2002, 121.5));
		// While paused, a fix puts no marker on the map.
		assertFalse(markerAt(31.2002, 121.5));
		v.findViewById(R.id.walkContinueBtn).performClick();
		gps.onLocationChanged(fix(31.2002, 121.5));	// the gap after the pause is not walked
		assertTrue(markerAt(31.2002, 121.5));
		assertEquals("0.01", text(v, R.id.walkDistance));
	}

	void open(String tel) throws Exception {
		signIn(tel);
		DogDB.getInstance(RuntimeEnvironment.getApplication()).insert(Constant.getUser().getLinkiid(), "豆豆", "", "男", "金毛寻回犬", "20", "大型", "2");
		// Set before the activity is built, so the new screen finds the collar connected.
		BluetoothBLEManager.getInstance(RuntimeEnvironment.getApplication()).mConnected = true;
		main = Robolectric.buildActivity(SlidingActivity.class).setup();
		v = Constant.getPf().getView();
	}

	// walkDog, allow the location, the 5 s countdown; then the app's location listener takes the fixes
	void start() throws Exception {
		v.findViewById(R.id.walkDog).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// The dialog may be absent or already closed, so it is only answered when it is showing.
		if (d != null && d.isShowing()) {
			d.findViewById(R.id.dialog_yes).performClick();
		}
		// Six seconds covers the five-second countdown before location updates start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// The listener list is read by reflection from mlocationClient and waited on until the app
		// has registered one; the first entry becomes gps.
		final List<AMapLocationListener> l = getField(getField(getField(Constant.getPf(), "mlocationClient"), "b"), "e");
		waitFor(() -> !l.isEmpty());
		gps = l.get(0);
	}

	int secs() {
		// Only the minute and second fields are used: "00:01:05" gives 65.
		String[] s = text(v, R.id.walkDurtion).split(":");
		return Integer.parseInt(s[1]) * 60 + Integer.parseInt(s[2]);
	}

	boolean markerAt(double lat, double lng) {
		for (Marker m : map().getMapScreenMarkers()) {
			// Hidden markers are skipped, so a removed point that is only made invisible counts as
			// gone.
			if (m.isVisible() && m.getPosition().equals(new LatLng(lat, lng))) {
				return true;
			}
		}
		return false;
	}

	AMap map() {
		return ((MapView) v.findViewById(R.id.walkMap)).getMap();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static int count(String request) {
		// Splitting with limit -1 keeps trailing empty pieces, so pieces minus one is the number
		// of occurrences: "a x b x" split on "x" gives 3 pieces, so 2.
		return PelriraCenter.received.toString().split(java.util.regex.Pattern.quote(request), -1).length - 1;
	}

	// the last request to api that holds has ("me": the signed-in user's)
	static String last(String api, String has) {
		// "me" becomes "linkiid=<id>," for the signed-in user; any other value is matched as
		// given, and "" matches every request of that API.
		String me = has.equals("me") ? "linkiid=" + Constant.getUser().getLinkiid() + "," : has;
		String found = "";
		// The loop holds the collection's lock and keeps the latest match, returning "" when none,
		// which the contains and length checks in waits rely on.
		synchronized (PelriraCenter.received) {
			for (String r : PelriraCenter.received) {
				if (r.startsWith(api + " ") && r.contains(me)) {
					found = r;
				}
			}
		}
		return found;
	}

	static AMapLocation fix(double lat, double lng) {
		AMapLocation l = new AMapLocation("gps");
		l.setLatitude(lat);
		l.setLongitude(lng);
		// Each fix is stamped with the current time, so fixes carry the order in which they are
		// sent.
		l.setTime(System.currentTimeMillis());
		l.setErrorCode(0);
		l.setSatellites(6);
		l.setCityCode("010");
		return l;
	}

	@Test
	public void j18_pointAddedBeforeTheNearbyReply() throws Exception {
		signIn("13500000007");
		new HttpHelper(RuntimeEnvironment.getApplication()).postLostDog("", Constant.getUser().getLinkiid(), "120.0002", "30.0", "棕色泰迪", "桥边", "0571", "0", null);
		waitFor(() -> count("postlostdog {linkiid=" + Constant.getUser().getLinkiid() + ",") == 1);
		open("13500000008");
		start();
		// the nearby reply is held back while a point is added here
		CountDownLatch held = new CountDownLatch(1);
		((Handler) getField(getField(Constant.getPf(), "hhp"), "handler")).post(() -> {
			try {
				held.await();
			} catch (InterruptedException e) {
			}
		});
		gps.onLocationChanged(fix(30.0, 120.0));
		gps.onLocationChanged(fix(30.0, 120.0));
		v.findViewById(R.id.mapFindBtn).performClick();
		v.findViewById(R.id.mapDogLose).performClick();
		held.countDown();
		// Once released, the earlier notice from the other user must still get its marker and open
		// its details.
		waitFor(() -> markerAt(30.0, 120.0002));
		tap(30.0, 120.0002);
		waitFor(() -> "棕色泰迪".equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.descriptionDialog)));
	}

	@Test
	public void j17_locationEndsWithTheScreen() throws Exception {
		open("13500000009");
		start();
		AMapLocationClient client = getField(Constant.getPf(), "mlocationClient");
		assertTrue(client.isStarted());
		// Taking the activity through pause, stop and destroy must leave the location client
		// stopped.
		main.pause().stop().destroy();
		waitFor(() -> !client.isStarted());
	}

	@Test
	public void j18_lostDogNoticeRefusedThenSentAgain() throws Exception {
		signIn("13500000010");
		Finddog dog = new Finddog();
		dog.setLatitude("39.9");
		dog.setLongitude("116.4");
		dog.setCitycode("010");
		dog.setType("1");
		ActivityController<PublishFindActivity> pc = Robolectric.buildActivity(PublishFindActivity.class,
				new Intent().putExtra("findDog", dog)).setup();
		Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
		pc.get().findViewById(R.id.addPicBtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_photo).performClick();
		Intent camera = shadowOf(pc.get()).getNextStartedActivity();
		Files.copy(new File(PelriraCenter.root, "PelriraCenter/files/welcome1.jpg").toPath(),
				new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		// the screen is made anew while the camera is in front; the photo still comes to it
		PublishFindActivity publish = pc.recreate().get();
		shadowOf(publish).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor(() -> ((ViewGroup) publish.findViewById(R.id.imageLinear)).getChildCount() == 1);
		// the server turns the notice down: the progress closes
		HttpContext refuse = server.createContext(new URL(NetConstant.ROOTURLAPI + "postlostdog").getPath(), ex -> {
			byte[] reply = "{\"state\":\"1\",\"message\":\"busy\"}".getBytes("UTF-8");
			// The declared length matches the byte count of the UTF-8 reply.
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		publish.findViewById(R.id.rightText).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
		// Removing the context restores the server's usual postlostdog handling, so the second
		// publish goes through and its request keeps type=1 from the Finddog extra.
		server.removeContext(refuse);
		// published again, it goes up
		publish.findViewById(R.id.rightText).performClick();
		waitFor(() -> publish.isFinishing());
		assertTrue(last("postlostdog", "me").contains("type=1"));
	}
}
