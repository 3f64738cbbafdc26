/*
 * Builds WeChat share requests: a story link, a walk record whose thumbnail is a snapshot of a
 * view, a lost-dog post whose thumbnail is downloaded, and a whole view shared as an image. Every
 * public method fills a WXMediaMessage and ends in send, which sets WXEntryActivity's type to 1
 * and hands the request to the given IWXAPI. scene is passed through unchanged: 0 for a chat, 1
 * for moments. Webpage shares fall back to the app icon when no thumbnail is given.
 */
package com.pelrira;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import com.belvafen.eneity.Story;
import com.belvafen.net.NetConstant;
import com.pelrira.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 微信登录和分享。scene: 0 会话, 1 朋友圈
 */
public class WXTookit {

	// 微信开放平台的应用ID和密钥（占位）
	public static final String APPID = "wx0000000000000000";
	public static final String APPSECRET = "00000000000000000000000000000000";
	public static final String WEIXIN_SCOPE = "snsapi_userinfo";
	public static final String WEIXIN_STATE = "pelrira_login";

	private static final int THUMB_SIZE = 120;

	/**
	 * The view must already be laid out: a width or height of 0 makes createBitmap throw
	 * IllegalArgumentException.
	 */
	public static Bitmap convertViewToBitmap(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** 分享故事 */
	public static void wechatShareUrl(IWXAPI api, Context context, int scene, Story story) {
		// Link example: ROOTURLSS + "share/story.html?id=" + 42. The story's getContext() text
		// becomes the description, and a null thumbnail makes shareWebpage use the icon.
		shareWebpage(api, context, scene, NetConstant.ROOTURLSS + "share/story.html?id=" + story.getId(),
				story.getTitle(), story.getContext(), null);
	}

	/** 分享遛狗记录，缩略图为地图 */
	public static void wechatWalkUrl(IWXAPI api, Context context, int scene, String url, ImageView img) {
		// The ImageView is drawn as it currently appears on screen, so it must be laid out and
		// showing its picture when this is called.
		shareWebpage(api, context, scene, url, "遛狗记录", "看看我家狗狗今天的遛狗记录", convertViewToBitmap(img));
	}

	/** 分享寻狗/发现，缩略图为第一张图片（后台下载） */
	public static void wechatLostUrl(final IWXAPI api, final Context context, final int scene, final String url,
			final String title, final String desc, final String picUrl) {
		// The download runs on its own thread because opening a URL on Android's main thread
		// throws; shareWebpage and sendReq then run on this thread too. A failed or undecodable
		// download leaves pic null, so the icon is used.
		new Thread() {
			public void run() {
				Bitmap pic = null;
				if (picUrl != null) {
					try {
						InputStream is = new URL(picUrl).openStream();
						pic = BitmapFactory.decodeStream(is);
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				shareWebpage(api, context, scene, url, title, desc, pic);
			}
		}.start();
	}

	/** 把view作为图片分享 */
	public static void wechatShareView(IWXAPI api, Context context, int scene, View view) {
		Bitmap bmp = convertViewToBitmap(view);
		WXMediaMessage msg = new WXMediaMessage(new WXImageObject(toBytes(bmp)));
		// The thumbnail is 120 wide with the view's aspect kept: a 1080×1920 view gives
		// 120×1920/1080 = 213 high. Multiplying before dividing keeps integer division from
		// truncating the ratio to 0 or 1.
		msg.thumbData = toBytes(Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE * bmp.getHeight() / bmp.getWidth(), true));
		send(api, msg, scene);
	}

	// thumb为null时用应用图标
	private static void shareWebpage(IWXAPI api, Context context, int scene, String url, String title,
			String desc, Bitmap thumb) {
		WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(url));
		msg.title = title;
		msg.description = desc;
		if (thumb == null) {
			thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
		}
		// Webpage thumbnails are always forced to 120×120, so non-square pictures are stretched.
		msg.thumbData = toBytes(Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true));
		send(api, msg, scene);
	}

	private static void send(IWXAPI api, WXMediaMessage msg, int scene) {
		// Type 1 is set before every share request, whereas the login path in AccountJobsTest sets
		// 2 before a response.
		WXEntryActivity.setType(1);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = msg;
		req.scene = scene;
		api.sendReq(req);
	}

	private static byte[] toBytes(Bitmap bmp) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// JPEG at quality 85 drops any transparency; the bytes become the image or thumbnail data.
		bmp.compress(Bitmap.CompressFormat.JPEG, 85, bos);
		return bos.toByteArray();
	}
}
