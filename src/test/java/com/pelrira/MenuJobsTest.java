/*
 * Drives the main frame's menu and tabs, and the screens reached from them, through Robolectric
 * against the local server. Each test signs in a different phone number so its server records stay
 * apart. It then builds or starts activities, waits for replies with waitFor, and checks views,
 * preferences, started intents and the text records in PelriraCenter.received. Some tests change
 * server data or the user's preferences first to reach a case, and undo server changes when done.
 */
package com.pelrira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.belvafen.activity.baike.BaikeDetailActivity;
import com.belvafen.activity.baike.PicShowActivity;
import com.belvafen.activity.first.ChooseTypeActivity;
import com.belvafen.activity.first.MypetActivity;
import com.belvafen.activity.menu.CaptureActivity;
import com.belvafen.activity.menu.InviteFriendsActivity;
import com.belvafen.activity.menu.MessageActivity;
import com.belvafen.activity.menu.MsgDetailActivity;
import com.belvafen.activity.menu.TucaoActivity;
import com.belvafen.eneity.User;
import com.belvafen.test.Constant;
import com.belvafen.test.PageFragment3;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import server.PelriraCenter;

/**
 * Each test signs in its own number. Account-specific records such as messages, feedback and pets
 * are therefore checked against that user's linkiid.
 */
public class MenuJobsTest extends AppTestBase {

	/**
	 * setup() takes the activity through create, start and resume and makes it visible, so its
	 * fragments and first requests are already running on return.
	 */
	static SlidingActivity mainFrame() {
		return Robolectric.buildActivity(SlidingActivity.class).setup().get();
	}

	// showing a picture of the server (64x48), not the placeholder
	static boolean loaded(View v) {
		return ((ImageView) v).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap().getWidth() == 64;
	}

	@Test
	public void j9_mainFrameMenuAndTabs() throws Exception {
		// The nickname signIn stores is "用户" plus the number from index 7 on:
		// "13700000009".substring(7) is "0009", which the menu header must show.
		User u = signIn("13700000009");
		SlidingActivity a = mainFrame();
		View reddot = a.findViewById(R.id.reddot);
		// The red dot shows only after the message request comes back with unread messages.
		waitFor(() -> reddot.getVisibility() == View.VISIBLE);
		// The request is expected to carry the default time, as this user has no stored read time.
		assertTrue(PelriraCenter.received.contains("msg {linkiid=" + u.getLinkiid() + ", time=2016-02-28 00:00:00}"));
		assertEquals("用户0009", ((TextView) a.findViewById(R.id.name_textview)).getText().toString());
		TextView title = (TextView) a.findViewById(R.id.centerText);
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		int[] tabs = { R.id.tabl2, R.id.tabl3, R.id.tabl4, R.id.tabl1 };
		String[] titles = { "故事", "商城", "百科", "宠聊" };
		// Tabs are clicked in the order 2, 3, 4, 1. (i + 1) % 4 gives the pager items 1, 2, 3, 0
		// that they select.
		for (int i = 0; i < 4; i++) {
			a.findViewById(tabs[i]).performClick();
			assertEquals(titles[i], title.getText().toString());
			assertEquals((i + 1) % 4, pager.getCurrentItem());
		}
		a.findViewById(R.id.leftLinear).performClick();
		// Clicking the left button opens the sliding menu. The menu is reached through the static
		// handle kept in Constant.
		assertFalse(Constant.getmSlidingMenu().leftIsNotShowing());
	}

	@Test
	public void j10_twoMessagesFromTheMenu() throws Exception {
		User u = signIn("13700000010");
		// read up to the first message: the server sends the two newer ones
		RuntimeEnvironment.getApplication().getSharedPreferences("pelrira", Context.MODE_PRIVATE).edit()
				.putString("msgtime" + u.getLinkiid(), "2016-03-01 09:00:00").commit();
		SlidingActivity a = mainFrame();
		View reddot = a.findViewById(R.id.reddot);
		waitFor(() -> reddot.getVisibility() == View.VISIBLE);
		a.findViewById(R.id.leftLinear).performClick();
		a.findViewById(R.id.menu_message).performClick();
		MessageActivity m = start(a, MessageActivity.class);
		ListView list = (ListView) m.findViewById(R.id.msgListView);
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("项圈固件更新", ((TextView) row.findViewById(R.id.msg_title)).getText().toString());
		assertEquals("遛狗排行榜上线", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.msg_title)).getText().toString());
		// The first row is newer than the stored read time, so its new-marker is visible.
		assertEquals(View.VISIBLE, row.findViewById(R.id.msgNew).getVisibility());
		list.performItemClick(row, 0, 0);
		MsgDetailActivity d = start(m, MsgDetailActivity.class);
		assertEquals("项圈固件更新", ((TextView) d.findViewById(R.id.msgTitle)).getText().toString());
		assertEquals("2016-08-08 18:00:00", ((TextView) d.findViewById(R.id.msgTime)).getText().toString());
		assertTrue(((TextView) d.findViewById(R.id.msgContext)).getText().toString().startsWith("新版固件"));
		// Opening the message moves the stored read time to that message's time, so it will no
		// longer count as unread.
		assertEquals("2016-08-08 18:00:00", a.getSharedPreferences("pelrira", Context.MODE_PRIVATE).getString("msgtime" + u.getLinkiid(), ""));
	}

	@Test
	public void j11_feedbackSentEmptyRefused() throws Exception {
		User u = signIn("13700000011");
		TucaoActivity t = Robolectric.buildActivity(TucaoActivity.class).setup().get();
		click(t, "发送");
		// An empty text is refused with a toast before any request is sent.
		assertEquals("不能发布空消息", ShadowToast.getTextOfLatestToast());
		((EditText) t.findViewById(R.id.conText)).setText("希望能记录更多动作");
		// The 9-character text leaves 131, so the limit is 140 characters.
		assertEquals("还可以输入131字", ((TextView) t.findViewById(R.id.maxText)).getText().toString());
		click(t, "发送");
		// the thank-you dialog shows, then the screen closes
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("谢谢您的参与，我们会做得更好！", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.toast_text)).getText().toString());
		// The screen is not finishing yet while the dialog shows. It closes only later, which the
		// next wait checks.
		assertFalse(t.isFinishing());
		waitFor(() -> t.isFinishing());
		// Exactly one record with this prefix shows that the text was sent once. The time is left
		// out because it changes per run.
		assertEquals(1, count("tucao {linkiid=" + u.getLinkiid() + ", context=希望能记录更多动作, time="));
	}

	@Test
	public void j12_inviteCardAndShareToWeChat() throws Exception {
		User u = signIn("13700000012");
		InviteFriendsActivity a = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
		assertEquals("Linki ID：" + u.getLinkiid(), ((TextView) a.findViewById(R.id.idText)).getText().toString());
		Bitmap qr = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.qr_image)).getDrawable()).getBitmap();
		// The QR bitmap's pixels are read into an int array and decoded with ZXing. The decoded
		// content must be the user's nickname.
		int[] px = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px);
		assertEquals("用户0012", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
		// lastReq is static, so it is cleared first so that the assertion cannot pass on a request
		// from an earlier test.
		WXAPIFactory.lastReq = null;
		click(a, "分享给微信好友");
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		// Scene 0 is the send to a single friend, and the second button's request uses scene 1.
		assertEquals(0, req.scene);
		assertTrue(((WXImageObject) req.message.mediaObject).imageData.length > 0);
		click(a, "分享到微信朋友圈");
		assertEquals(1, ((SendMessageToWX.Req) WXAPIFactory.lastReq).scene);
	}

	@Test
	public void j13_scanQrCodeFromThePreview() throws Exception {
		signIn("13700000013");
		InviteFriendsActivity a = Robolectric.buildActivity(InviteFriendsActivity.class).setup().get();
		a.findViewById(R.id.rightText).performClick();
		CaptureActivity c = start(a, CaptureActivity.class);
		// the preview surface comes up, the activity opens the camera
		SurfaceView preview = (SurfaceView) c.findViewById(R.id.preview_view);
		// The fake surface does not report creation by itself. Calling each registered callback is
		// what makes the activity open the camera.
		for (SurfaceHolder.Callback cb : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(preview.getHolder());
		}
		// The opened camera is only held in a private field, so reflection reads it to feed
		// preview frames.
		Field f = CaptureActivity.class.getDeclaredField("camera");
		f.setAccessible(true);
		Camera camera = (Camera) f.get(c);
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A preview frame of width × height × 3 / 2 bytes is the YUV 4:2:0 size: a full luminance
		// plane plus chroma at a quarter resolution for each of two channels.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// A uniform mid-grey frame has no code, so the scan finds nothing and no toast appears.
		Arrays.fill(frame, (byte) 128);
		// a frame without a QR code: nothing shown, scanning goes on
		shadowOf(camera).invokePreviewCallback(frame);
		assertNull(ShadowToast.getTextOfLatestToast());
		Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		BitMatrix qr = new QRCodeWriter().encode("旺财的主人", BarcodeFormat.QR_CODE, size.width, size.height, hints);
		// Only the luminance plane, the first width × height bytes, is written: black for set
		// modules and white elsewhere. The chroma bytes stay at 128.
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				frame[y * size.width + x] = (byte) (qr.get(x, y) ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		assertEquals("旺财的主人", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void j14_myPetFromAddPet() throws Exception {
		signIn("13700000014");
		SlidingActivity a = mainFrame();
		// The wait ends only when the pet loaded from the server is the one named 豆豆.
		waitFor(() -> Constant.getDogs() != null && "豆豆".equals(Constant.getDogs().getNickname()));
		a.findViewById(R.id.logoBtn).performClick();
		MypetActivity p = start(a, MypetActivity.class);
		String text = ((TextView) p.findViewById(R.id.pettext)).getText().toString();
		// startsWith leaves the rest of the text after name, breed and sex unchecked.
		assertTrue(text, text.startsWith("名字：豆豆\n品种：柯基犬\n性别：女"));
		waitFor(() -> loaded(p.findViewById(R.id.dogCircleImageView)));
	}

	@Test
	public void j26_shopPicturesAndStore() throws Exception {
		signIn("13700000026");
		SlidingActivity a = mainFrame();
		a.findViewById(R.id.tabl3).performClick();
		// This pager is the shop tab's picture pager, separate from the main tab pager.
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
		waitFor(() -> loaded(pager.getChildAt(0).findViewById(R.id.img)));
		// Each page loads its own picture, so page 1 is checked after moving to it.
		pager.setCurrentItem(1);
		waitFor(() -> loaded(pager.getChildAt(1).findViewById(R.id.img)));
		a.findViewById(R.id.storeButton).performClick();
		StoreActivity s = start(a, StoreActivity.class);
		// The store screen's web view must have loaded the product link the server gives.
		assertEquals("http://shop.example/item/1", shadowOf((WebView) s.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void j27_breedEncyclopedia() throws Exception {
		signIn("13700000027");
		SlidingActivity a = mainFrame();
		a.findViewById(R.id.tabl4).performClick();
		GridView grid = (GridView) a.findViewById(R.id.gridview);
		// The last grid cell is taken by position, and clicking it is expected to open no detail
		// screen.
		int other = grid.getAdapter().getCount() - 1;
		grid.performItemClick(grid.getAdapter().getView(other, null, grid), other, other);
		assertNull(shadowOf(a).getNextStartedActivity());
		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
		BaikeDetailActivity b = start(a, BaikeDetailActivity.class);
		waitFor(() -> "西伯利亚雪橇犬".equals(((TextView) b.findViewById(R.id.centerText)).getText().toString()));
		// Position 2 is requested as id 3, so breed ids count from 1.
		assertTrue(PelriraCenter.received.contains("baike {id=3}"));
		assertEquals("Siberian Husky", ((TextView) b.findViewById(R.id.ename)).getText().toString());
		assertEquals("2000-6000元", ((TextView) b.findViewById(R.id.prive)).getText().toString());
		assertEquals("活泼、友善", ((TextView) b.findViewById(R.id.character)).getText().toString());
		// Four pictures, with the first one shown. The picture screen later draws one dot per
		// picture.
		assertEquals("1/4", ((TextView) b.findViewById(R.id.picNum)).getText().toString());
		ViewPager pics = (ViewPager) b.findViewById(R.id.viewpager);
		waitFor(() -> pics.getChildCount() > 0 && loaded(pics.getChildAt(0)));
		pics.getChildAt(0).performClick();
		PicShowActivity p = start(b, PicShowActivity.class);
		assertEquals(4, ((LinearLayout) p.findViewById(R.id.dotLinearLayout)).getChildCount());
		ViewPager full = (ViewPager) p.findViewById(R.id.viewpager);
		waitFor(() -> full.getChildCount() > 0 && loaded(full.getChildAt(0)));
	}

	@Test
	public void j28_chooseBreedReturnsIndex() throws Exception {
		ChooseTypeActivity c = Robolectric.buildActivity(ChooseTypeActivity.class).setup().get();
		GridView grid = (GridView) c.findViewById(R.id.gridview);
		// Picking a breed reveals the confirm button, and confirming returns the picked position.
		grid.performItemClick(grid.getAdapter().getView(4, null, grid), 4, 4);
		assertEquals(View.VISIBLE, c.findViewById(R.id.makeSure).getVisibility());
		c.findViewById(R.id.makeSure).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
		// The default -1 tells a missing extra apart from position 0.
		assertEquals(4, shadowOf(c).getResultIntent().getIntExtra("result", -1));
		assertTrue(c.isFinishing());
	}

	/**
	 * Counts received records that start with the prefix. It walks a copy of the list, so the
	 * server's threads can go on adding while it counts.
	 */
	static int count(String prefix) {
		int n = 0;
		for (String r : new ArrayList<String>(PelriraCenter.received)) {
			n += r.startsWith(prefix) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void mainFrameClosedAfterItStoppedPostsNoReminder() throws Exception {
		signIn("13700000015");
		ActivityController<SlidingActivity> main = Robolectric.buildActivity(SlidingActivity.class).setup();
		// The main frame is taken through pause, stop and destroy before any timer can fire.
		main.pause().stop().destroy();
		// Advancing the clock 11 minutes runs every message posted to the main looper within that
		// time. A reminder left scheduled by the destroyed frame would post a notification.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
		Context app = RuntimeEnvironment.getApplication();
		assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
	}

	@Test
	public void j26_shopWithFewerPicturesThanPages() throws Exception {
		// The server's product list is static and shared by all tests. The first product's
		// pictures are cut to 2 here and restored in the finally block.
		List<Map<String, Object>> products = ReflectionHelpers.getStaticField(PelriraCenter.class, "products");
		List<String> images = (List<String>) products.get(0).get("images");
		List<String> all = new ArrayList<String>(images);
		images.subList(2, images.size()).clear();
		try {
			signIn("13700000031");
			SlidingActivity a = mainFrame();
			a.findViewById(R.id.tabl3).performClick();
			ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
			waitFor(() -> loaded(pager.getChildAt(0).findViewById(R.id.img)));
			// Moving to page 4 must work even though only 2 pictures exist, so the pager has more
			// pages than pictures.
			pager.setCurrentItem(4);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(4, pager.getCurrentItem());
		} finally {
			images.clear();
			images.addAll(all);
		}
	}

	@Test
	public void j26_shopRestoredByTheSystem() throws Exception {
		signIn("13700000032");
		SlidingActivity a = mainFrame();
		// Fragment.instantiate builds the shop fragment by class name with no arguments, as the
		// system does when it restores a fragment. It then has to load its pictures without setup
		// from the main frame.
		Fragment shop = Fragment.instantiate(a, PageFragment3.class.getName());
		a.getSupportFragmentManager().beginTransaction().replace(R.id.left_frame, shop).commit();
		waitFor(() -> shop.getView() != null
				&& loaded(((ViewPager) shop.getView().findViewById(R.id.viewpager)).getChildAt(0).findViewById(R.id.img)));
	}
}
