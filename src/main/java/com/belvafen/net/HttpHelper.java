/*
 * Every public call flattens its arguments into name/value pairs and calls request, which runs on
 * a shared cached thread pool. It builds a form, posts it to ROOTURLAPI plus the interface name,
 * and decodes the reply in the charset the caller chose. The result goes through reply to one
 * static HandlerThread shared by every instance, where the listener gets exactly one of onSuccess,
 * onNetFailure or onError together with the caller's code. Because replies from all instances line
 * up on that one thread, a slow callback delays every other one.
 */
package com.belvafen.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 访问后台接口。请求在后台线程执行，结果在同一个有 Looper 的后台线程回调（调用者在回调里解析、写库，
 * 界面由它们自己的 Handler 更新），code 原样返回。
 */
public class HttpHelper {
	/**
	 * Requests run at the same time on threads made as needed, so replies can arrive in a
	 * different order than the calls.
	 */
	private static final ExecutorService pool = Executors.newCachedThreadPool();
	/**
	 * The form is always percent-encoded as UTF-8; the charset argument only decides how the
	 * response bytes are decoded.
	 */
	private static final String UTF8 = "UTF-8";
	// 这些接口的调用者会把结果按 8859_1 转回 UTF-8
	private static final String LATIN1 = "ISO-8859-1";
	/**
	 * Read when a reply runs, not when the request starts, so the listener set at that moment
	 * receives the result.
	 */
	private onNetListener listener;
	/**
	 * Started once at class load and shared by all instances; its looper backs every instance's
	 * handler.
	 */
	private static final HandlerThread replies = new HandlerThread("HttpHelper");
	static {
		replies.start();
	}
	private Handler handler = new Handler(replies.getLooper());

	public interface onNetListener {
		void onSuccess(String code, String json);

		void onNetFailure(String code, String error);

		void onError(String code, String error);
	}

	public HttpHelper(Context context) {
	}

	public void setOnNetListener(onNetListener listener) {
		this.listener = listener;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// 登录：op 3，loginType 2 为微信 unionid
	public void Login(String code, String tel, String pass, String loginType, String op) {
		// Sends the same fields as Register, so the two calls differ only by the op value passed
		// in.
		request(code, "user", LATIN1, null, 0, 0, "tel", tel, "pass", pass, "type", loginType, "op", op);
	}

	// 注册：op 1；修改密码：op 2
	public void Register(String code, String tel, String pass, String type, String op) {
		request(code, "user", LATIN1, null, 0, 0, "tel", tel, "pass", pass, "type", type, "op", op);
	}

	public void WelcomePic(String code, String version, String model, String ostype, String osversion,
			String mobileid, String resolution) {
		request(code, "welcomepic", UTF8, null, 0, 0, "version", version, "model", model, "ostype", ostype,
				"osversion", osversion, "mobileid", mobileid, "resolution", resolution);
	}

	public void edit(String code, String access_token, String wxcode, String country, String gender, String image,
			String lang, String linkiid, String name, String openid, String source, String state, String tel,
			String unionid) {
		request(code, "edit", UTF8, null, 0, 0, "access_token", access_token, "code", wxcode, "country", country,
				"gender", gender, "image", image, "lang", lang, "linkiid", linkiid, "name", name, "openid", openid,
				"source", source, "state", state, "tel", tel, "unionid", unionid);
	}

	// type 1 图片（按 sampleSize 解码后上传），2 原文件；name 为空时用文件名
	public void upload(String code, String path, int type, int sampleSize, String name) {
		// With no name, the file name is used, so a path ending in a.JPG gives a.JPG; readFile
		// picks the output format from this name.
		if (name == null || name.equals("")) {
			name = new File(path).getName();
		}
		// The name pair becomes the query string, and the file content becomes the body.
		request(code, "upload", UTF8, path, type, sampleSize, "name", name);
	}

	// type 0 点赞，1 分享，2 浏览
	public void setHot(String code, String linkiid, String storyid, String type) {
		request(code, "sethot", UTF8, null, 0, 0, "linkiid", linkiid, "storyid", storyid, "type", type);
	}

	// op 1 关注，0 取消关注
	public void Follow(String code, String linkiid, String interest, String op) {
		request(code, "follow", UTF8, null, 0, 0, "linkiid", linkiid, "interest", interest, "op", op);
	}

	// type 0 推荐，1 热门，2 关注的人，3 某人的故事
	public void getStoryList(String code, String flag, String type, String offset, String count, String linkiid) {
		request(code, "storylist", UTF8, null, 0, 0, "flag", flag, "type", type, "offset", offset, "count", count,
				"linkiid", linkiid);
	}

	public void commitStory(String code, String linkiid, String name, String context, String type, String mediatype,
			String[] media, String title) {
		// The media array is sent as one comma-separated field.
		request(code, "commitstory", UTF8, null, 0, 0, "linkiid", linkiid, "name", name, "context", context, "type",
				type, "mediatype", mediatype, "media", join(media), "title", title);
	}

	// type 0 自己的散步月份，1 本月排行
	public void getOutdoors(String code, String type, String linkiid) {
		request(code, "outdoors", UTF8, null, 0, 0, "type", type, "linkiid", linkiid);
	}

	public void getPersonalOutdoors(String code, String linkiid, String year, String month) {
		request(code, "personaloutdoors", UTF8, null, 0, 0, "linkiid", linkiid, "year", year, "month", month);
	}

	public void getOutdoorsRank(String code, String linkiid, String year, String month, String day) {
		request(code, "outdoorsrank", UTF8, null, 0, 0, "linkiid", linkiid, "year", year, "month", month, "day", day);
	}

	public void Outdoors(String code, String linkiid, String points, String dtime, String distance, String peecount,
			String shitcount, String meetcount, String drinkcount, String duration, String imageurl) {
		request(code, "postoutdoors", LATIN1, null, 0, 0, "linkiid", linkiid, "points", points, "dtime", dtime,
				"distance", distance, "peecount", peecount, "shitcount", shitcount, "meetcount", meetcount,
				"drinkcount", drinkcount, "duration", duration, "imageurl", imageurl);
	}

	public void getLostDog(String code, String count, String latitude, String longitude, String radius,
			String linkiid, String citycode) {
		request(code, "lostdog", UTF8, null, 0, 0, "count", count, "latitude", latitude, "longitude", longitude,
				"radius", radius, "linkiid", linkiid, "citycode", citycode);
	}

	public void getLostDogById(String code, String id) {
		request(code, "lostdogdetail", UTF8, null, 0, 0, "lostdogpointid", id);
	}

	public void updateLostDogState(String code, String id, String state) {
		request(code, "lostdogstate", UTF8, null, 0, 0, "lostdogpointid", id, "state", state);
	}

	public void removeShit(String code, String id) {
		request(code, "removeshit", UTF8, null, 0, 0, "lostdogpointid", id);
	}

	// type 0 寻狗，1 发现，2 铲屎
	public void postLostDog(String code, String linkiid, String longitude, String latitude, String description,
			String address, String citycode, String type, String[] media) {
		request(code, "postlostdog", LATIN1, null, 0, 0, "linkiid", linkiid, "longitude", longitude, "latitude",
				latitude, "description", description, "address", address, "citycode", citycode, "type", type,
				"media", join(media));
	}

	public void getLostDogComment(String code, String count, String offset, String id) {
		request(code, "lostdogcomment", UTF8, null, 0, 0, "count", count, "offset", offset, "lostdogpointid", id);
	}

	public void postLostDogComment(String code, String linkiid, String id, String content) {
		request(code, "postlostdogcomment", LATIN1, null, 0, 0, "linkiid", linkiid, "lostdogpointid", id, "content",
				content);
	}

	public void getUserDog(String code, String linkiid) {
		request(code, "userdog", UTF8, null, 0, 0, "linkiid", linkiid);
	}

	public void Motion(String code, String linkiid, String version) {
		request(code, "motion", LATIN1, null, 0, 0, "linkiid", linkiid, "version", version);
	}

	public void Hardwaresys(String code, String linkiid, String version, String mac) {
		request(code, "hardwaresys", LATIN1, null, 0, 0, "linkiid", linkiid, "version", version, "mac", mac);
	}

	public void Softwaresys(String code, String linkiid, String version) {
		request(code, "softwaresys", LATIN1, null, 0, 0, "linkiid", linkiid, "version", version);
	}

	public void baike(String code, String id) {
		request(code, "baike", UTF8, null, 0, 0, "id", id);
	}

	public void Tucao(String code, String linkiid, String context, String time) {
		request(code, "tucao", UTF8, null, 0, 0, "linkiid", linkiid, "context", context, "time", time);
	}

	// time 已把空格换成 %20，先换回来再编码
	public void getMSG(String code, String linkiid, String time) {
		request(code, "msg", UTF8, null, 0, 0, "linkiid", linkiid, "time", time == null ? null : time.replace("%20", " "));
	}

	public void getShop(String code) {
		// There are no pairs, so the body is empty.
		request(code, "shop", UTF8, null, 0, 0);
	}

	/**
	 * A null array gives an empty field, and null entries leave empty slots: {"a", null, "c"}
	 * becomes "a,,c".
	 */
	private static String join(String[] media) {
		if (media == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < media.length; i++) {
			sb.append(i == 0 ? "" : ",").append(media[i] == null ? "" : media[i]);
		}
		return sb.toString();
	}

	/**
	 * 所有请求：参数按表单编码 POST 到 ROOTURLAPI + path；上传时参数（name）放在地址里，文件作为请求体
	 */
	private void request(final String code, final String path, final String charset, final String file,
			final int type, final int sampleSize, final String... params) {
		pool.execute(new Runnable() {
			@Override
			public void run() {
				byte[] body;
				String form = "";
				try {
					// Pairs are read two at a time, and a trailing name without a value is
					// dropped. For example, ("tel", "1", "op", null) gives tel=1&op=, since a null
					// value is sent as empty.
					for (int i = 0; i + 1 < params.length; i += 2) {
						form += (i == 0 ? "" : "&") + params[i] + "="
								+ URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], UTF8);
					}
					// For an upload, params[1] is taken as the file name, so a file request needs
					// the name pair first, as upload passes it.
					body = file == null ? form.getBytes(UTF8) : readFile(file, type, sampleSize, params[1]);
				} catch (IOException e) {
					e.printStackTrace();
					// A local file problem is reported through onError, while the connection
					// errors below go to onNetFailure.
					reply(code, null, "文件错误", true);
					return;
				}
				try {
					// With a file the form moves into the query string, because the body holds the
					// file bytes.
					HttpURLConnection conn = (HttpURLConnection) new URL(NetConstant.ROOTURLAPI + path
							+ (file == null ? "" : "?" + form)).openConnection();
					// The connection has 10 seconds to open and each read 30 seconds.
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(30000);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", file == null
							? "application/x-www-form-urlencoded; charset=UTF-8" : "application/octet-stream");
					OutputStream os = conn.getOutputStream();
					os.write(body);
					os.close();
					// Any status other than 200 is reported as a network failure and the body is
					// not read.
					if (conn.getResponseCode() != 200) {
						conn.disconnect();
						reply(code, null, "网络错误", false);
					} else {
						// The body is decoded in the charset the caller chose; LATIN1 maps each
						// byte to one char, so the bytes can be recovered later.
						reply(code, new String(readAll(conn.getInputStream()), charset), null, false);
					}
				} catch (IOException e) {
					e.printStackTrace();
					reply(code, null, "网络错误", false);
				}
			}
		});
	}

	// 在回调线程上通知调用者
	private void reply(final String code, final String json, final String error, final boolean isError) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// When no listener is set, the result is dropped.
				if (listener == null) {
					return;
				}
				// A non-null body counts as success even if it is empty; otherwise isError picks
				// between the two failure callbacks.
				if (json != null) {
					listener.onSuccess(code, json);
				} else if (isError) {
					listener.onError(code, error);
				} else {
					listener.onNetFailure(code, error);
				}
			}
		});
	}

	// 上传的内容：图片按 sampleSize 解码后重新压缩（.jpg 为 JPEG，其余 PNG），其他文件原样
	private static byte[] readFile(String path, int type, int sampleSize, String name) throws IOException {
		// Any type other than 1 sends the file's bytes unchanged.
		if (type != 1) {
			return readAll(new FileInputStream(path));
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 4 decodes at a quarter of the width and height; BitmapFactory treats
		// values below 1 as 1.
		options.inSampleSize = sampleSize;
		Bitmap bm = BitmapFactory.decodeFile(path, options);
		if (bm == null) {
			throw new IOException("decode " + path);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The suffix is compared in lower case, so .JPG and .jpeg also give JPEG. Every other name
		// gives PNG, for which the quality of 90 has no effect.
		String n = name.toLowerCase();
		bm.compress(n.endsWith(".jpg") || n.endsWith(".jpeg") ? Bitmap.CompressFormat.JPEG
				: Bitmap.CompressFormat.PNG, 90, out);
		// The bitmap is freed at once, because only the compressed bytes are needed.
		bm.recycle();
		return out.toByteArray();
	}

	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		int len;
		// Reads to end of stream and then closes it, so callers must not reuse the stream.
		while ((len = is.read(b)) != -1) {
			out.write(b, 0, len);
		}
		is.close();
		return out.toByteArray();
	}
}
