/*
 * Stands in for the app's backend "PelriraCenter" (API, uploaded-files host, breed pictures, settings page).
 * Start: java stubs/server/PelriraCenter.java PORT, then point the app at it with the JVM proxy settings
 * http.proxyHost/http.proxyPort; requests are told apart by their path only (the host is ignored).
 * Data lives in memory; uploads and the pictures/update files made from stubs/server/seed.txt live in a temp folder.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

public class PelriraCenter {
	static final String API = "/PelriraCenter/api/", FILES = "/PelriraCenter/files/", PETDOG = "/petdog/";
	static final String SETPAGE = "/lianqi/mobileset/html/set.html";
	// the userinfo keys of a WeChat login, in the order edit sends them
	static final String[] KEYS = { "access_token", "code", "country", "gender", "image", "lang", "linkiid", "name",
			"openid", "source", "state", "tel", "unionid" };
	static final String[] BREED = { "id", "cname", "ename", "aliasname", "prive", "nationality", "lifespane", "height",
			"weight", "diseases", "character", "introduction", "form", "personality", "maintenance", "feeding" };
	static final String[] WALK = { "id", "linkiid", "points", "dtime", "distance", "peecount", "shitcount", "meetcount",
			"drinkcount", "duration", "imageurl", "periodofday" };

	/** "path param=value&..." of every API request received, for tests */
	public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	/** the folder holding files/ (uploads) and petdog/ */
	public static File root;
	static String filesUrl, serviceTel;
	static int seq;
	static Map<String, Map<String, Object>> users, breeds, dogs;
	static List<Map<String, Object>> stories, follows, walks, points, comments, messages, feedback, products;
	static List<String> welcome;
	static Map<String, String[]> updates;
	static Set<String> likes;

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]));
		System.out.println("PelriraCenter on port " + server.getAddress().getPort() + ", files in " + root);
	}

	/** Starts with fresh data read from the seed file; port 0 picks a free port. */
	public static synchronized HttpServer start(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		seed(new File("stubs/server/seed.txt"));
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					serve(ex);
				} catch (Exception e) {
					e.printStackTrace();
					send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
				}
			}
		});
		server.start();
		return server;
	}

	static void seed(File file) throws IOException {
		root = Files.createTempDirectory("pelriracenter").toFile();
		seq = 1000;
		users = new LinkedHashMap<>();
		breeds = new LinkedHashMap<>();
		dogs = new LinkedHashMap<>();
		stories = new ArrayList<>();
		follows = new ArrayList<>();
		walks = new ArrayList<>();
		points = new ArrayList<>();
		comments = new ArrayList<>();
		messages = new ArrayList<>();
		feedback = new ArrayList<>();
		products = new ArrayList<>();
		welcome = new ArrayList<>();
		updates = new LinkedHashMap<>();
		likes = new HashSet<>();
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\|", -1);
			switch (f[0]) {
			case "files":
				filesUrl = f[1];
				break;
			case "tel":
				serviceTel = f[1];
				break;
			case "picture":
				picture(FILES + f[1]);
				break;
			case "welcome":
				picture(FILES + f[1]);
				welcome.add(filesUrl + f[1]);
				break;
			case "product":
				List<String> images = new ArrayList<>();
				for (String s : f[3].split(",")) {
					picture(FILES + s);
					images.add(filesUrl + s);
				}
				products.add(obj("id", f[1], "storeurl", f[2], "images", images));
				break;
			case "message":
				if (!f[4].isEmpty()) {
					picture(FILES + f[4]);
				}
				messages.add(obj("messageID", f[1], "title", f[2], "context", f[3], "image",
						f[4].isEmpty() ? "" : filesUrl + f[4], "ttime", f[5]));
				break;
			case "dog":
				picture(FILES + f[8]);
				dogs.put(f[1], obj("dogid", next(), "dogname", f[2], "dogtype", f[3],
						"gender", f[4], "age", f[5], "weight", f[6], "somatotype", f[7], "image", f[8]));
				break;
			case "breed":
				Map<String, Object> b = obj();
				for (int i = 0; i < BREED.length; i++) {
					b.put(BREED[i], i == 0 ? "D" + f[1] : f[i + 1]);
				}
				List<String> names = Arrays.asList(f[BREED.length + 1].split(","));
				for (String s : names) {
					picture(PETDOG + "D" + f[1] + "/" + s + ".jpg");
				}
				b.put("defaultImage", names.get(0));
				b.put("images", names);
				breeds.put(f[1], b);
				break;
			case "update":
				// a zip packs the update files listed before it, other files are made of plain bytes
				// (500: the firmware update sends one 512-byte page)
				File out = new File(root, FILES + f[3]);
				out.getParentFile().mkdirs();
				if (f[3].endsWith(".zip")) {
					ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(out));
					for (String[] u : updates.values()) {
						zip.putNextEntry(new ZipEntry(u[1]));
						zip.write(Files.readAllBytes(new File(root, FILES + u[1]).toPath()));
						zip.closeEntry();
					}
					zip.close();
				} else {
					byte[] data = new byte[500];
					for (int i = 0; i < data.length; i++) {
						data[i] = (byte) (i * 7 + f[1].length());
					}
					Files.write(out.toPath(), data);
				}
				updates.put(f[1], new String[] { f[2], f[3] });
				break;
			}
		}
	}

	// a small one-colour picture, PNG or JPEG by its name
	static void picture(String path) throws IOException {
		File f = new File(root, path);
		f.getParentFile().mkdirs();
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
		int[] rgb = new int[64 * 48];
		Arrays.fill(rgb, path.hashCode() & 0xFFFFFF);
		img.setRGB(0, 0, 64, 48, rgb, 0, 64);
		ImageIO.write(img, path.endsWith(".png") ? "png" : "jpg", f);
	}

	static void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = read(ex.getRequestBody());
		if (path.startsWith(API)) {
			String name = path.substring(API.length());
			Map<String, String> params = form(ex.getRequestURI().getRawQuery());
			if (!name.equals("upload")) {
				params.putAll(form(new String(body, StandardCharsets.UTF_8)));
			}
			received.add(name + " " + params);
			Object reply = api(name, params, body);
			if (reply == null) {
				send(ex, 404, "text/plain", new byte[0]);
			} else {
				send(ex, 200, "application/json; charset=utf-8", json(reply).getBytes(StandardCharsets.UTF_8));
			}
		} else if (path.equals(SETPAGE)) {
			send(ex, 200, "text/html; charset=utf-8", setPage().getBytes(StandardCharsets.UTF_8));
		} else {
			File f = new File(root, path);
			if ((path.startsWith(FILES) || path.startsWith(PETDOG)) && !path.contains("..") && f.isFile()) {
				String type = path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg"
						: "application/octet-stream";
				send(ex, 200, type, Files.readAllBytes(f.toPath()));
			} else {
				send(ex, 404, "text/plain", new byte[0]);
			}
		}
	}

	static Object api(String name, Map<String, String> params, byte[] body) throws IOException {
		String me = params.get("linkiid");
		Map<String, Object> user = users.get(me);
		switch (name) {
		case "user":
			return user(params);
		case "edit":
			if (user == null) {
				return fail("用户不存在");
			}
			for (String k : KEYS) {
				if (!k.equals("linkiid") && !params.get(k).isEmpty()) {
					user.put(k, params.get(k));
				}
			}
			return ok("修改成功");
		case "upload":
			String file = new File(params.get("name")).getName();
			if (file.isEmpty()) {
				return fail("文件名为空");
			}
			Files.write(new File(root, FILES + file).toPath(), body);
			return ok("上传成功", "url", filesUrl + file);
		case "welcomepic":
			return obj("message", "成功", "data", welcome);
		case "sethot":
			Map<String, Object> story = find(stories, "id", params.get("storyid"));
			if (story == null) {
				return fail("故事不存在");
			}
			String count = params.get("type").equals("0") ? "hotcount" : params.get("type").equals("1") ? "sharecount" : "browscount";
			if (!count.equals("hotcount") || likes.add(story.get("id") + "/" + me)) {
				story.put(count, (Integer) story.get(count) + 1);
			}
			return ok("成功");
		case "follow":
			Map<String, Object> follow = find(follows(me), "interest", params.get("interest"));
			if (params.get("op").equals("1") && follow == null && !params.get("interest").isEmpty()) {
				follows.add(obj("id", next(), "linkiid", me, "interest", params.get("interest"), "type", "1", "dtime",
						"" + System.currentTimeMillis()));
			} else if (params.get("op").equals("0")) {
				follows.remove(follow);
			}
			return obj("state", "0", "message", "成功", "data", follows(me));
		case "storylist":
			return storyList(params.get("type"), me, Integer.parseInt(params.get("offset")), Integer.parseInt(params.get("count")));
		case "commitstory":
			if (user == null) {
				return fail("用户不存在");
			}
			String id = next();
			stories.add(obj("id", id, "linkiid", me, "name", params.get("name"), "context", params.get("context"), "mediatype",
					params.get("mediatype"), "type", params.get("type"), "dtime", "" + System.currentTimeMillis(), "title",
					params.get("title"), "media", split(params.get("media")), "hotcount", 0, "sharecount", 0, "browscount", 0));
			return ok("发布成功", "id", id);
		case "outdoors":
			if (params.get("type").equals("0")) {
				return walkMonths(me);
			}
			Calendar c = Calendar.getInstance();
			c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1, 0, 0, 0);
			return rank(me, c, false);
		case "outdoorsrank":
			Calendar d = Calendar.getInstance();
			d.set(Integer.parseInt(params.get("year")), Integer.parseInt(params.get("month")) - 1,
					Integer.parseInt(params.get("day")), 0, 0, 0);
			return rank(me, d, true);
		case "personaloutdoors":
			List<Map<String, Object>> list = new ArrayList<>();
			for (Map<String, Object> w : walks) {
				if (w.get("linkiid").equals(me) && period(w, false).equals(params.get("year") + "-" + params.get("month"))) {
					list.add(0, w);
				}
			}
			return obj("message", "成功", "data", list);
		case "postoutdoors":
			Map<String, Object> walk = obj();
			for (String k : WALK) {
				walk.put(k, params.containsKey(k) ? params.get(k) : "");
			}
			walk.put("id", next());
			Calendar t = Calendar.getInstance();
			t.setTimeInMillis(Long.parseLong(params.get("dtime")));
			int hour = t.get(Calendar.HOUR_OF_DAY);
			walk.put("periodofday", hour >= 18 ? "晚上" : hour >= 12 ? "下午" : "上午");
			walks.add(walk);
			return ok("上传成功", "id", walk.get("id"));
		case "lostdog":
			return lostDogs(params, me);
		case "lostdogdetail":
			Map<String, Object> point = find(points, "lostdogpointid", params.get("lostdogpointid"));
			if (point == null) {
				return fail("没有找到");
			}
			return obj("state", "0", "message", "成功", "data", obj("lostdogpointid", point.get("lostdogpointid"),
					"address", point.get("address"), "description", point.get("description"), "linkiid",
					point.get("linkiid"), "media", urls((List<?>) point.get("media"))));
		case "lostdogstate":
			point = find(points, "lostdogpointid", params.get("lostdogpointid"));
			if (point == null || !point.get("type").equals("0")) {
				return fail("没有找到");
			}
			point.put("state", params.get("state"));
			return ok("修改成功");
		case "removeshit":
			point = find(points, "lostdogpointid", params.get("lostdogpointid"));
			if (point == null || !point.get("type").equals("2")) {
				return fail("没有找到");
			}
			points.remove(point);
			return ok("清除成功");
		case "postlostdog":
			id = next();
			points.add(obj("lostdogpointid", id, "linkiid", me, "longitude", params.get("longitude"), "latitude",
					params.get("latitude"), "description", params.get("description"), "address", params.get("address"), "citycode",
					params.get("citycode"), "type", params.get("type"), "state", "1", "media", split(params.get("media"))));
			return obj("state", "0", "message", "发布成功", "data", id);
		case "lostdogcomment":
			list = new ArrayList<>();
			for (Map<String, Object> m : comments) {
				if (m.get("lostdogpointid").equals(params.get("lostdogpointid"))) {
					list.add(m);
				}
			}
			return obj("message", "成功", "data", page(list, Integer.parseInt(params.get("offset")),
					Integer.parseInt(params.get("count"))));
		case "postlostdogcomment":
			if (find(points, "lostdogpointid", params.get("lostdogpointid")) == null || user == null) {
				return fail("没有找到");
			}
			comments.add(obj("lostdogpointid", params.get("lostdogpointid"), "content", params.get("content"), "createtime",
					time(System.currentTimeMillis()), "image", filesUrl + me + ".png", "linkiid", me, "name",
					user.get("name").equals("") ? "匿名" : user.get("name"), "lostdogcommentid", next()));
			return ok("评论成功");
		case "userdog":
			Map<String, Object> dog = user == null ? null : dogs.get(user.get("tel"));
			if (dog == null) {
				return fail("没有宠物");
			}
			Map<String, Object> userdog = obj("userid", me);
			userdog.putAll(dog);
			return obj("state", "0", "message", "成功", "userdog", userdog);
		case "motion":
		case "hardwaresys":
			String url = update(name.equals("motion") ? "motion" : "firmware", params.get("version"));
			return obj("url", url == null ? "" : url);
		case "softwaresys":
			url = update("pack", params.get("version"));
			return obj("state", url == null ? "0" : "1", "urls", url == null ? list() : list(url));
		case "baike":
			Map<String, Object> breed = breeds.get(params.get("id"));
			return breed == null ? fail("没有数据") : obj("petdog", breed);
		case "tucao":
			feedback.add(obj("linkiid", me, "context", params.get("context"), "time", params.get("time")));
			return ok("提交成功");
		case "msg":
			list = new ArrayList<>();
			for (Map<String, Object> m : messages) {
				if (((String) m.get("ttime")).compareTo(params.get("time")) > 0) {
					Map<String, Object> msg = obj("linkiid", me);
					msg.putAll(m);
					list.add(msg);
				}
			}
			Collections.sort(list, new Comparator<Map<String, Object>>() {
				public int compare(Map<String, Object> a, Map<String, Object> b) {
					return ((String) b.get("ttime")).compareTo((String) a.get("ttime"));
				}
			});
			return obj("msgs", list);
		case "shop":
			return obj("state", "0", "message", "成功", "list", products);
		}
		return null;
	}

	// op 1 register, 2 new password, 3 login (type 2: WeChat, tel holds the unionid)
	static Object user(Map<String, String> params) {
		String tel = params.get("tel"), op = params.get("op");
		Map<String, Object> u = find(users.values(), "tel", tel);
		if (op.equals("1")) {
			if (u != null) {
				return fail("该手机号已注册");
			}
			u = newUser(tel, "手机");
			u.put("pass", params.get("pass"));
			return obj("state", "0", "message", "注册成功", "linkiid", u.get("linkiid"));
		}
		if (op.equals("2")) {
			if (u == null) {
				return fail("用户不存在");
			}
			u.put("pass", params.get("pass"));
			return ok("修改成功");
		}
		if (params.get("type").equals("2")) {
			u = find(users.values(), "unionid", tel);
			if (u == null) {
				// new WeChat account: only the linkiid, edit fills in the rest
				u = newUser(tel, "微信");
				u.put("unionid", tel);
				return obj("state", "0", "message", "成功", "linkiid", u.get("linkiid"), "interest", list());
			}
			Map<String, Object> info = obj();
			for (String k : KEYS) {
				info.put(k, u.get(k));
			}
			info.put("gender", "男".equals(u.get("gender")) ? "1" : "2");
			return obj("state", "0", "message", "成功", "userinfo", info, "interest", follows((String) u.get("linkiid")));
		}
		if (u == null) {
			return fail("用户不存在");
		}
		if (!u.get("pass").equals(params.get("pass"))) {
			return fail("密码错误");
		}
		return obj("state", "0", "message", "登录成功", "userinfo", obj("linkiid", u.get("linkiid"), "source",
				u.get("source"), "name", u.get("name").equals("") ? null : u.get("name"), "gender", u.get("gender"),
				"image", u.get("image")), "interest", follows((String) u.get("linkiid")));
	}

	static Map<String, Object> newUser(String tel, String source) {
		Map<String, Object> u = obj();
		for (String k : KEYS) {
			u.put(k, "");
		}
		u.put("linkiid", next());
		u.put("tel", tel);
		u.put("source", source);
		u.put("pass", "");
		users.put((String) u.get("linkiid"), u);
		return u;
	}

	static List<Map<String, Object>> follows(String me) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> f : follows) {
			if (f.get("linkiid").equals(me)) {
				list.add(f);
			}
		}
		return list;
	}

	// type 0 newest first, 1 most liked first, 2 stories of the people me follows, 3 me's own
	static Object storyList(String type, String me, int offset, int count) {
		List<Map<String, Object>> list = new ArrayList<>();
		for (Map<String, Object> s : stories) {
			if ((type.equals("2") && find(follows(me), "interest", s.get("linkiid")) == null)
					|| (type.equals("3") && !s.get("linkiid").equals(me))) {
				continue;
			}
			list.add(0, s);
		}
		if (type.equals("1")) {
			Collections.sort(list, new Comparator<Map<String, Object>>() {
				public int compare(Map<String, Object> a, Map<String, Object> b) {
					return (Integer) b.get("hotcount") - (Integer) a.get("hotcount");
				}
			});
		}
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> s : page(list, offset, count)) {
			Map<String, Object> author = users.get(s.get("linkiid"));
			String image = author == null ? "" : (String) author.get("image");
			out.add(obj("storyinfo", obj("id", s.get("id"), "linkiid", s.get("linkiid"), "name", s.get("name"),
					"context", s.get("context"), "mediatype", s.get("mediatype"), "type", s.get("type"), "dtime",
					s.get("dtime"), "title", s.get("title"), "usrimage", image.isEmpty() ? "" : filesUrl + image,
					"media", urls((List<?>) s.get("media"))), "storystainfo", obj("storyid", s.get("id"), "browscount",
					s.get("browscount"), "hotcount", s.get("hotcount"), "sharecount", s.get("sharecount"))));
		}
		return obj("state", "0", "message", "成功", "storys", out);
	}

	// the months me walked in, newest first, with the distance walked in each
	static Object walkMonths(String me) {
		Map<String, Map<String, Object>> months = new LinkedHashMap<>();
		for (int i = walks.size() - 1; i >= 0; i--) {
			Map<String, Object> w = walks.get(i);
			if (!w.get("linkiid").equals(me)) {
				continue;
			}
			String[] ym = period(w, false).split("-");
			Map<String, Object> m = months.get(ym[0] + "-" + ym[1]);
			if (m == null) {
				m = obj("id", me + "-" + ym[0] + "-" + ym[1], "linkiid", me, "year", ym[0], "month", ym[1], "distance", "0");
				months.put(ym[0] + "-" + ym[1], m);
			}
			m.put("distance", num(dbl(m.get("distance")) + dbl(w.get("distance"))));
		}
		return obj("message", "成功", "data", new ArrayList<>(months.values()));
	}

	// the walkers of the month (or day) of c by distance, top 10, and me's own place
	static Object rank(String me, Calendar c, boolean day) {
		final Map<String, double[]> sums = new LinkedHashMap<>();
		c.set(Calendar.MILLISECOND, 0);
		String key = period(c, day);
		for (Map<String, Object> w : walks) {
			if (period(w, day).equals(key)) {
				double[] s = sums.get(w.get("linkiid"));
				if (s == null) {
					sums.put((String) w.get("linkiid"), s = new double[2]);
				}
				s[0] += dbl(w.get("distance"));
				s[1] += dbl(w.get("duration"));
			}
		}
		List<String> order = new ArrayList<>(sums.keySet());
		Collections.sort(order, new Comparator<String>() {
			public int compare(String a, String b) {
				return Double.compare(sums.get(b)[0], sums.get(a)[0]);
			}
		});
		List<Object> ranks = new ArrayList<>();
		Map<String, Object> data = obj("ranks", ranks);
		for (int i = 0; i < order.size(); i++) {
			String id = order.get(i);
			Map<String, Object> u = users.get(id);
			Object name = u == null || u.get("name").equals("") ? null : u.get("name");
			Map<String, Object> r = obj("duration", num(sums.get(id)[1]), "distance", num(sums.get(id)[0]), "rank",
					"" + (i + 1), "name", name, "linkiid", id);
			if (i < 10) {
				ranks.add(r);
			}
			if (id.equals(me)) {
				data.put("personalrank", r);
			}
		}
		return obj("state", "0", "message", "成功", "date", "" + c.getTimeInMillis(), "data", data);
	}

	static String period(Map<String, Object> walk, boolean day) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(Long.parseLong((String) walk.get("dtime")));
		return period(c, day);
	}

	static String period(Calendar c, boolean day) {
		return c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + (day ? "-" + c.get(Calendar.DAY_OF_MONTH) : "");
	}

	// points within radius metres of the position, newest first, at most count of each kind
	static Object lostDogs(Map<String, String> params, String me) {
		double lat = Double.parseDouble(params.get("latitude")), lng = Double.parseDouble(params.get("longitude"));
		int count = Integer.parseInt(params.get("count"));
		Map<String, Object> data = obj();
		for (String[] kind : new String[][] { { "1", "finddog" }, { "0", "lostdog" }, { "2", "shovelshit" } }) {
			List<Object> list = new ArrayList<>();
			for (int i = points.size() - 1; i >= 0 && list.size() < count; i--) {
				Map<String, Object> pt = points.get(i);
				double la = dbl(pt.get("latitude")), lo = dbl(pt.get("longitude"));
				double a = Math.pow(Math.sin(Math.toRadians(la - lat) / 2), 2) + Math.cos(Math.toRadians(lat))
						* Math.cos(Math.toRadians(la)) * Math.pow(Math.sin(Math.toRadians(lo - lng) / 2), 2);
				if (pt.get("type").equals(kind[0]) && 2 * 6371000 * Math.asin(Math.sqrt(a)) <= dbl(params.get("radius"))) {
					Map<String, Object> e = obj("lostdogpointid", pt.get("lostdogpointid"), "longitude",
							pt.get("longitude"), "latitude", pt.get("latitude"), "linkiid", pt.get("linkiid"),
							"selfflag", pt.get("linkiid").equals(me) ? "1" : "0", "citycode", pt.get("citycode"));
					if (kind[0].equals("0")) {
						e.put("state", pt.get("state"));
					}
					list.add(e);
				}
			}
			data.put(kind[1], obj("data", list));
		}
		return obj("state", "0", "message", "成功", "data", data);
	}

	// the url of the update file of this kind when its version is newer than the given one
	static String update(String kind, String version) {
		String[] u = updates.get(kind);
		if (u == null) {
			return null;
		}
		String[] a = u[0].replaceAll("^\\D+", "").split("\\D+"), b = version.replaceAll("^\\D+", "").split("\\D+");
		for (int i = 0; i < a.length; i++) {
			long x = a[i].isEmpty() ? 0 : Long.parseLong(a[i]);
			long y = i < b.length && !b[i].isEmpty() ? Long.parseLong(b[i]) : 0;
			if (x != y) {
				return x > y ? filesUrl + u[1] : null;
			}
		}
		return null;
	}

	static String setPage() {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>设置</title></head><body>\n"
				+ "<p><a href=\"ios:back\">返回</a></p>\n"
				+ "<p id=\"pass\">新密码 <input id=\"pwd\" type=\"password\"> <button onclick=\"save()\">修改密码</button></p>\n"
				+ "<p><a href=\"tel:" + serviceTel + "\">客服电话 " + serviceTel + "</a></p>\n"
				+ "<p><a href=\"ios:quit\">退出登录</a></p>\n<script>\n"
				+ "var q = {};\nlocation.search.substring(1).split('&').forEach(function(s) {\n"
				+ "\tvar i = s.indexOf('=');\n\tif (i > 0) q[s.substring(0, i)] = decodeURIComponent(s.substring(i + 1));\n});\n"
				+ "if (!q.tel) document.getElementById('pass').style.display = 'none';\n"
				+ "function save() {\n\tvar p = document.getElementById('pwd').value;\n\tif (p.length < 8 || p.length > 15) return;\n"
				+ "\tvar x = new XMLHttpRequest();\n\tx.open('POST', '" + API + "user');\n"
				+ "\tx.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');\n"
				+ "\tx.onload = function() { if (JSON.parse(x.responseText).state == '0') location.href = 'pwd:' + p; };\n"
				+ "\tx.send('op=2&tel=' + encodeURIComponent(q.tel) + '&pass=' + encodeURIComponent(p));\n}\n"
				+ "</script></body></html>\n";
	}

	static Map<String, Object> find(Iterable<Map<String, Object>> list, String key, Object value) {
		for (Map<String, Object> m : list) {
			if (m.get(key).equals(value) && !"".equals(value)) {
				return m;
			}
		}
		return null;
	}

	static <T> List<T> page(List<T> list, int offset, int count) {
		return new ArrayList<>(list.subList(Math.min(offset, list.size()), Math.min(offset + count, list.size())));
	}

	static List<String> split(String names) {
		List<String> list = new ArrayList<>();
		for (String s : names.split(",")) {
			if (!s.trim().isEmpty()) {
				list.add(s.trim());
			}
		}
		return list;
	}

	static List<Object> urls(List<?> names) {
		List<Object> list = new ArrayList<>();
		for (Object s : names) {
			list.add(filesUrl + s);
		}
		return list;
	}

	static List<Object> list(Object... items) {
		return new ArrayList<>(Arrays.asList(items));
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static Map<String, Object> ok(String message, Object... kv) {
		Map<String, Object> m = obj("state", "0", "message", message);
		m.putAll(obj(kv));
		return m;
	}

	static Map<String, Object> fail(String message) {
		return obj("state", "1", "message", message);
	}

	static String next() {
		return "" + ++seq;
	}

	static double dbl(Object s) {
		try {
			return Double.parseDouble(String.valueOf(s));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static String num(double d) {
		return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(ms);
	}

	// null, maps, lists; everything else is written as a string
	static String json(Object o) {
		StringBuilder sb = new StringBuilder();
		if (o == null) {
			return "null";
		} else if (o instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				sb.append(sb.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
			}
			return sb.length() == 0 ? "{}" : sb.append('}').toString();
		} else if (o instanceof List) {
			for (Object e : (List<?>) o) {
				sb.append(sb.length() == 0 ? "[" : ",").append(json(e));
			}
			return sb.length() == 0 ? "[]" : sb.append(']').toString();
		}
		sb.append('"');
		for (char c : o.toString().toCharArray()) {
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20) {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	static Map<String, String> form(String s) throws IOException {
		Map<String, String> m = new LinkedHashMap<>();
		for (String kv : s == null ? new String[0] : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				m.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}
		return m;
	}

	static byte[] read(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int len; (len = is.read(b)) != -1;) {
			out.write(b, 0, len);
		}
		return out.toByteArray();
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}
}
