/*
 * Robolectric tests that drive the account screens end to end: welcome pages, auto login,
 * registering, phone and WeChat login, profile editing, changing the password, and settings with
 * logout. Each test builds its activities itself and passes started activities and results on by
 * hand through Robolectric's shadows. The checks read the pelrira preferences file, UserDB rows,
 * Constant's current user and the server's JSON answers from post. waitFor, next, start, signIn
 * and api are inherited from AppTestBase; the static helpers here wrap screen steps that repeat.
 */
package com.pelrira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvafen.activity.login.InformationActivity;
import com.belvafen.activity.login.LoginActivity;
import com.belvafen.activity.login.RegisterActivity;
import com.belvafen.activity.login.SetNicknameActivity;
import com.belvafen.activity.login.SetSexActivity;
import com.belvafen.activity.login.UpdatePassActivity;
import com.belvafen.activity.menu.ImageCropActivity;
import com.belvafen.activity.menu.SettingActivity;
import com.belvafen.db.UserDB;
import com.belvafen.eneity.User;
import com.belvafen.image.aibum.SinglePhotoAlbumActivity;
import com.belvafen.net.NetConstant;
import com.belvafen.test.Constant;
import com.pelrira.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import server.PelriraCenter;

public class AccountJobsTest extends AppTestBase {

	@Test
	public void j1_welcomePagesShowTheServersPictures() throws Exception {
		// setup() runs create, start and resume, so the pager is filled when the assertions run.
		PropagandaActivity activity = Robolectric.buildActivity(PropagandaActivity.class).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
		assertEquals(5, pager.getAdapter().getCount());
		// Polled rather than asserted at once, because the pics list is only written after setup
		// returns. It must end up holding five comma-separated names, the first being
		// welcome1.jpg.
		waitFor(() -> prefs(activity).getString("pics", "").split(",").length == 5);
		assertEquals("welcome1.jpg", prefs(activity).getString("pics", "").split(",")[0]);
		pager.setCurrentItem(1);
		ImageView second = (ImageView) pager.getChildAt(1).findViewById(R.id.img);
		// The second page counts as loaded only once its drawable is a bitmap 64 pixels wide.
		waitFor(() -> second.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) second.getDrawable()).getBitmap().getWidth() == 64);
	}

	@Test
	public void j2_autoLoginWithTheSavedUser() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// A stored row plus the linkiid preference both pointing to k2 make the welcome screen log
		// in by itself: it opens SlidingActivity, finishes, and Constant holds that row's phone
		// and nickname.
		new UserDB(app).insert("k2", "小白", "女", "k2.png", "手机", "12345678", "13900002001", null, null, null, null, null, null, null);
		prefs(app).edit().putString("linkiid", "k2").commit();
		PropagandaActivity activity = Robolectric.buildActivity(PropagandaActivity.class).setup().get();
		next(activity, SlidingActivity.class);
		assertTrue(activity.isFinishing());
		assertEquals("13900002001", Constant.getUser().getTel());
		assertEquals("小白", Constant.getUser().getNickname());
	}

	@Test
	public void j3_registerWithPhoneAndPassword() throws Exception {
		PropagandaActivity welcome = Robolectric.buildActivity(PropagandaActivity.class).setup().get();
		click(welcome, "登录");
		LoginActivity login = start(welcome, LoginActivity.class);
		login.findViewById(R.id.btn_register).performClick();
		RegisterActivity register = start(login, RegisterActivity.class);
		// Each rule is hit in turn: a 10-digit number, a 4-character password below the 8–15
		// limit, and a confirmation that does not match, each shown as a toast.
		assertEquals("请输入有效手机号", register(register, "1390000300", "12345678", "12345678"));
		assertEquals("请输入密码8-15位", register(register, "13900003001", "1234", "1234"));
		assertEquals("密码不一致", register(register, "13900003001", "12345678", "12345679"));
		// A valid registration opens InformationActivity with flag "0" and stores the phone and
		// password in the row named by the saved linkiid.
		register(register, "13900003001", "12345678", "12345678");
		assertEquals("0", next(register, InformationActivity.class).getStringExtra("flag"));
		User user = new UserDB(register).getUserInfo(prefs(register).getString("linkiid", ""));
		assertEquals("13900003001", user.getTel());
		assertEquals("12345678", user.getPass());
		// the server now holds the number
		RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		register(again, "13900003001", "12345678", "12345678");
		waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void j4_loginWithPhoneAndPassword() throws Exception {
		// The account from signIn has password 12345678, as the successful login below shows.
		String linkiid = signIn("13900004001").getLinkiid();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login(login, "13900004001", "87654321");
		waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// After a rejected password the login button is clickable again.
		assertTrue(login.findViewById(R.id.btn_login1).isClickable());
		login(login, "13900004001", "12345678");
		next(login, SlidingActivity.class);
		assertEquals(linkiid, prefs(login).getString("linkiid", ""));
		assertEquals("12345678", new UserDB(login).getUserInfo(linkiid).getPass());
	}

	@Test
	public void j5_loginWithWeChat() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(View.GONE, login.findViewById(R.id.btn_login2).getVisibility());
		// WeChat's answer to the login request (SendAuth): refused. A granted one goes on to api.weixin.qq.com over HTTPS, not reachable here
		WXEntryActivity.setType(2);
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		SendAuth.Resp denied = new SendAuth.Resp();
		denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
		entry.onResp(denied);
		assertTrue(entry.isFinishing());
	}

	@Test
	public void j6_editTheProfile() throws Exception {
		User user = signIn("13900006001");
		// as RegisterActivity opens it
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), InformationActivity.class).putExtra("flag", "0");
		ActivityController<InformationActivity> controller = Robolectric.buildActivity(InformationActivity.class, intent).setup();
		InformationActivity info = controller.get();
		save(info, user);
		// nickname: a blank one is refused
		info.findViewById(R.id.info_nickname).performClick();
		SetNicknameActivity nick = start(info, SetNicknameActivity.class);
		((EditText) nick.findViewById(R.id.nickname)).setText(" ");
		nick.findViewById(R.id.leftImg).performClick();
		assertEquals("请填写昵称", dialogText(R.id.dialog_context));
		((EditText) nick.findViewById(R.id.nickname)).setText("豆豆妈");
		nick.findViewById(R.id.leftImg).performClick();
		giveResult(info, nick);
		// sex
		info.findViewById(R.id.info_sex).performClick();
		SetSexActivity sex = start(info, SetSexActivity.class);
		sex.findViewById(R.id.linearfemale).performClick();
		sex.findViewById(R.id.leftImg).performClick();
		giveResult(info, sex);
		assertEquals("女", ((TextView) info.findViewById(R.id.sexText)).getText().toString());
		// avatar from the album (two pictures in the media store), then from the camera
		for (int i = 0; i < 2; i++) {
			ContentValues photo = new ContentValues();
			photo.put(MediaStore.Images.Media.DISPLAY_NAME, "p" + i + ".jpg");
			photo.put(MediaStore.Images.Media.DATE_MODIFIED, i);
			Cursor c = info.getContentResolver().query(info.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo), null, null, null, null);
			c.moveToFirst();
			File file = new File(c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA)));
			file.getParentFile().mkdirs();
			picture(new FileOutputStream(file), 200 + 40 * i, 190);
		}
		info.findViewById(R.id.info_icon).performClick();
		clickInDialog(R.id.dialog_tuku);
		SinglePhotoAlbumActivity photos = start(info, SinglePhotoAlbumActivity.class);
		GridView grid = (GridView) photos.findViewById(R.id.photo_gridview);
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		// The album's outgoing intent is delivered to the same InformationActivity as a new
		// intent, and cropping follows.
		controller.newIntent(next(photos, InformationActivity.class));
		crop(info);
		// the media scanner Android asks about a file:// camera output (Robolectric's media provider has none): gives the file back
		Robolectric.setupContentProvider(Photos.class, MediaStore.AUTHORITY);
		info.findViewById(R.id.info_icon).performClick();
		clickInDialog(R.id.dialog_photo);
		Intent camera = shadowOf(info).peekNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera result is simulated by writing a 300×260 picture to the EXTRA_OUTPUT path and
		// then returning RESULT_OK.
		picture(new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 300, 260);
		shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivity(), Activity.RESULT_OK, null);
		String cropped = crop(info);
		// 完成: the avatar is uploaded, then nickname and sex
		info.findViewById(R.id.rightText).performClick();
		next(info, SlidingActivity.class);
		assertEquals(cropped, Constant.getIconPath());
		assertEquals(260, BitmapFactory.decodeFile(new File(PelriraCenter.root, "PelriraCenter/files/" + user.getLinkiid() + ".png").getPath()).getWidth());
		JSONObject me = post("user", "tel=13900006001&pass=12345678&type=&op=3").getJSONObject("userinfo");
		assertEquals("豆豆妈", me.getString("name"));
		assertEquals("女", me.getString("gender"));
		assertEquals(user.getLinkiid() + ".png", me.getString("image"));
		// The local nickname is read only after pause, stop and destroy have run on the screen.
		controller.pause().stop().destroy();
		assertEquals("豆豆妈", new UserDB(info).getUserInfo(user.getLinkiid()).getNickname());
	}

	@Test
	public void j7_changePassword() throws Exception {
		User user = signIn("13900007001");
		UpdatePassActivity update = Robolectric.buildActivity(UpdatePassActivity.class).setup().get();
		// With the row saved, a wrong old password is rejected at once with a toast. The right one
		// finishes the screen only after the server replies, hence waitFor, and afterwards the new
		// password logs in.
		save(update, user);
		((EditText) update.findViewById(R.id.oldPassEdit)).setText("11111111");
		((EditText) update.findViewById(R.id.passEdit)).setText("87654321");
		((EditText) update.findViewById(R.id.cigPassEdit)).setText("87654321");
		update.findViewById(R.id.updateBtn).performClick();
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		((EditText) update.findViewById(R.id.oldPassEdit)).setText("12345678");
		update.findViewById(R.id.updateBtn).performClick();
		waitFor(() -> update.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("87654321", new UserDB(update).getUserInfo(user.getLinkiid()).getPass());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login(login, "13900007001", "87654321");
		next(login, SlidingActivity.class);
	}

	@Test
	public void j8_settingsAndLogOut() throws Exception {
		signIn("13900008001");
		SlidingActivity main = Robolectric.buildActivity(SlidingActivity.class).setup().get();
		SettingActivity settings = settings(main);
		String url = shadowOf((WebView) settings.findViewById(R.id.setWebview)).getLastLoadedUrl();
		// The settings page URL carries linkiid and phone but must not contain the password.
		assertTrue(url, url.contains("set.html?linkiid=" + Constant.getUser().getLinkiid() + "&tel=13900008001&imgs=") && !url.contains("12345678"));
		// The page itself is fetched to check that it offers the back, quit and phone links the
		// WebView client handles.
		String page = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
		assertTrue(page.contains("href=\"ios:back\"") && page.contains("href=\"ios:quit\"") && page.contains("href=\"tel:4008008888\""));
		// A tel: link asks for confirmation in a dialog, and confirming starts ACTION_DIAL.
		link(settings, "tel:4008008888");
		assertEquals("呼叫4008008888", dialogText(R.id.dialog_context));
		clickInDialog(R.id.dialog_tel);
		assertEquals(Intent.ACTION_DIAL, shadowOf(settings).getNextStartedActivity().getAction());
		// the page's script has changed the password on the server before it signals pwd:
		post("user", "tel=13900008001&pass=87654321&type=&op=2");
		// The pwd: link finishes settings and puts the new password into Constant's user.
		link(settings, "pwd:87654321");
		assertTrue(settings.isFinishing());
		assertEquals("87654321", Constant.getUser().getPass());
		SettingActivity back = settings(main);
		link(back, "ios:back");
		assertTrue(back.isFinishing());
		SettingActivity quit = settings(main);
		// Quitting needs the yes button in the dialog. After the looper runs, linkiid is set to an
		// empty string, not removed, and main, given quit's result, goes back to the welcome
		// screen and finishes.
		link(quit, "ios:quit");
		clickInDialog(R.id.dialog_yes);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(quit.isFinishing());
		assertEquals("", prefs(quit).getString("linkiid", null));
		shadowOf(main).receiveResult(quit.getIntent(), shadowOf(quit).getResultCode(), null);
		next(main, PropagandaActivity.class);
		assertTrue(main.isFinishing());
	}

	/** 设置 in the side menu */
	static SettingActivity settings(SlidingActivity main) throws Exception {
		// The left menu is shown first if hidden, then menu_set must start SettingActivity for
		// result with request code 112.
		if (Constant.getmSlidingMenu().leftIsNotShowing()) {
			Constant.getmSlidingMenu().showLeftView();
		}
		main.findViewById(R.id.menu_set).performClick();
		ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(112, opened.requestCode);
		return Robolectric.buildActivity(SettingActivity.class, opened.intent).setup().get();
	}

	/** the page follows a link */
	static void link(SettingActivity settings, String url) {
		WebView web = (WebView) settings.findViewById(R.id.setWebview);
		// True means the app handled the link itself instead of loading it; idling the main looper
		// then runs the work that was posted.
		assertTrue(url, shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** the user's row in USER.db, as registering leaves it */
	static void save(Context context, User u) {
		// Fills linkiid, nickname, password and phone, and leaves the other columns null.
		new UserDB(context).insert(u.getLinkiid(), u.getNickname(), null, null, null, u.getPass(), u.getTel(), null, null, null, null, null, null, null);
	}

	static void login(LoginActivity login, String tel, String pass) {
		((EditText) login.findViewById(R.id.telnum)).setText(tel);
		((EditText) login.findViewById(R.id.pass)).setText(pass);
		login.findViewById(R.id.btn_login1).performClick();
	}

	static String register(RegisterActivity register, String tel, String pass, String again) {
		// Toasts are cleared first, so the returned text belongs to this click, and null means no
		// toast appeared.
		ShadowToast.reset();
		((EditText) register.findViewById(R.id.telnum)).setText(tel);
		((EditText) register.findViewById(R.id.pass)).setText(pass);
		((EditText) register.findViewById(R.id.configpass)).setText(again);
		register.findViewById(R.id.registerBtn).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/** returns the cropped picture's path */
	static String crop(InformationActivity info) throws Exception {
		ImageCropActivity crop = start(info, ImageCropActivity.class);
		crop.findViewById(R.id.rightText).performClick();
		giveResult(info, crop);
		// The cropped file's path comes back in the "mpath" extra.
		return shadowOf(crop).getResultIntent().getStringExtra("mpath");
	}

	/** hands the result of the finished screen to the one that started it for a result */
	static void giveResult(Activity to, Activity from) {
		// The screen must already be finishing before its result is delivered.
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	static void picture(OutputStream out, int w, int h) throws Exception {
		// Writes a blank w×h picture as JPEG at quality 90 and closes the stream.
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	static String dialogText(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	static void clickInDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	static JSONObject post(String path, String form) throws Exception {
		return new JSONObject(api(path, form));
	}

	static android.content.SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("pelrira", Context.MODE_PRIVATE);
	}

	@Test
	public void j3_registerWithA17Number() throws Exception {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// A number beginning with 17 is accepted and leads on to InformationActivity.
		register(register, "17900003002", "12345678", "12345678");
		next(register, InformationActivity.class);
	}

	@Test
	public void j5_aWeChatLoginThatFailsEndsTheWait() throws Exception {
		// WXEntryActivity has handed over a new WeChat user whose avatar is not found
		weChatLogin("union-5001", NetConstant.ROOTURL + "wx-missing.png");
		// and one while the server cannot be reached
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", "" + closed.getLocalPort());
		weChatLogin("union-5002", "");
		// Constant is static, so the flag is cleared for the tests that follow.
		Constant.setWXsuccess(false);
	}

	/** LoginActivity resumes with WeChat's user and waits under its dialog until the login ends */
	static void weChatLogin(String unionid, String icon) throws Exception {
		User u = new User();
		u.setUnionid(unionid);
		u.setIcon(icon);
		// The user and the success flag are set before LoginActivity is built so its resume sees
		// them. The latest dialog is taken as the wait dialog, and the login must end by hiding
		// it.
		Constant.setUser(u);
		Constant.setWXsuccess(true);
		Robolectric.buildActivity(LoginActivity.class).setup();
		Dialog wait = ShadowDialog.getLatestDialog();
		waitFor(() -> !wait.isShowing());
	}
}
