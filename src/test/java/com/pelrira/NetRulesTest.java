/*
 * Exercises the app's network layer and its JSON parsing. HttpHelper is pointed at a port with no
 * listener so its failure callback can be checked. The local server is reached through the post
 * helper to see how JSONParser reads login replies and fills the current User held in Constant.
 * The WeChat entry screen gets an authorization reply whose exchange cannot succeed. The last
 * three tests give JSONParser hand-written replies with null or missing parts.
 */
package com.pelrira;

import static com.pelrira.AccountJobsTest.post;
import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.os.Looper;

import com.belvafen.eneity.Interest;
import com.belvafen.eneity.User;
import com.belvafen.eneity.WalkRankChild;
import com.belvafen.net.HttpHelper;
import com.belvafen.test.Constant;
import com.belvafen.test.JSONParser;
import com.pelrira.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public class NetRulesTest extends AppTestBase {

	@Test
	public void httpHelperFailsToTheCallersCodeOnItsLooperThread() throws Exception {
		// Binding port 0 takes a free ephemeral port, and closing it at once leaves a port number
		// with nothing listening. Connections through it are refused rather than left hanging.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", "" + closed.getLocalPort());
		// Each callback appends one string. The failure string ends with whether it ran on a
		// thread that has its own Looper other than the main one.
		final List<String> replies = new ArrayList<String>();
		HttpHelper hhp = new HttpHelper(RuntimeEnvironment.getApplication());
		hhp.setOnNetListener(new HttpHelper.onNetListener() {
			public void onSuccess(String code, String json) {
				replies.add("success " + code);
			}

			public void onNetFailure(String code, String error) {
				replies.add(code + " " + error + " " + (Looper.myLooper() != null && Looper.myLooper() != Looper.getMainLooper()));
			}

			public void onError(String code, String error) {
				replies.add("error " + code);
			}
		});
		hhp.Login("1", "13900009001", "12345678", "", "3");
		hhp.getShop("22");
		// Both requests are sent before waiting, so the wait ends once each has produced exactly
		// one reply.
		waitFor(() -> replies.size() == 2);
		// The replies are compared as sets because the two requests may fail in either order. Each
		// must fail with its own request code, here 1 and 22, and on a looper thread.
		assertEquals(new HashSet<String>(Arrays.asList("1 网络错误 true", "22 网络错误 true")), new HashSet<String>(replies));
	}

	@Test
	public void jsonParserReadsTheServersLoginReplies() throws Exception {
		// Each op=1 post for a fresh number yields a linkiid in its reply; the second account is
		// the one that gets followed.
		String me = post("user", "tel=13900009002&pass=12345678&type=&op=1").getString("linkiid");
		String other = post("user", "tel=13900009003&pass=12345678&type=&op=1").getString("linkiid");
		post("follow", "linkiid=" + me + "&interest=" + other + "&op=1");
		// An op=3 login of the first account carries its follow list, which getInterestList must
		// turn into exactly one Interest naming the second account.
		List<Interest> follows = JSONParser.getInterestList(post("user", "tel=13900009002&pass=12345678&type=&op=3").toString());
		assertEquals(1, follows.size());
		assertEquals(other, follows.get(0).getInterest());
		// WeChat ("21"): a new unionid gets only its linkiid (2), after edit the whole user (1)
		Constant.setUser(new User());
		// The current user is reset before each parse, so the later assertions see only what
		// getWXJson itself writes into Constant.
		JSONObject first = post("user", "tel=u13900009004&pass=&type=2&op=3");
		assertEquals(2, JSONParser.getWXJson(first.toString()));
		assertEquals(first.getString("linkiid"), Constant.getUser().getLinkiid());
		post("edit", "access_token=t&code=snsapi_userinfo&country=中国&gender=男&image=&lang=zh_CN&linkiid=" + first.getString("linkiid")
				+ "&name=微信用户&openid=o1&source=微信&state=ok&tel=u13900009004&unionid=u13900009004");
		Constant.setUser(new User());
		assertEquals(1, JSONParser.getWXJson(post("user", "tel=u13900009004&pass=&type=2&op=3").toString()));
		assertEquals(first.getString("linkiid"), Constant.getUser().getLinkiid());
		assertEquals("微信用户", Constant.getUser().getNickname());
		assertEquals("男", Constant.getUser().getSex());
		assertEquals("u13900009004", Constant.getUser().getUnionid());
	}

	@Test
	public void weChatLoginScreenClosesWhenTheCodeCannotBeExchanged() throws Exception {
		// WeChat granted the login; its HTTPS API is not reachable (a closed port as the proxy)
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		// Only HTTPS is diverted, so the WeChat code exchange is the request that fails.
		System.setProperty("https.proxyHost", "localhost");
		System.setProperty("https.proxyPort", "" + closed.getLocalPort());
		WXEntryActivity.setType(2);
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		SendAuth.Resp granted = new SendAuth.Resp();
		granted.code = "c1";
		// Only the code is set on the granted response; the screen must finish once exchanging it
		// fails.
		entry.onResp(granted);
		waitFor(() -> entry.isFinishing());
		// The proxy properties are cleared so later tests in the same JVM do not send HTTPS
		// through the dead port.
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
	}

	@Test
	public void rankWithANullDateGivesNoRanking() throws Exception {
		// A null date yields an empty list instead of an exception, even though a ranks array is
		// present.
		assertEquals(0, JSONParser.getWalkRankList("{\"message\":\"成功\",\"date\":null,\"data\":{\"ranks\":[]}}", null, null).size());
	}

	@Test
	public void ownRankNotYetGivenGoesLast() throws Exception {
		// The personal entry has an empty rank string. It must land after the single ranked entry,
		// at index 1.
		List<WalkRankChild> ranks = JSONParser.getWalkRankChildList("{\"message\":\"成功\",\"data\":{\"ranks\":[{\"duration\":\"60\","
				+ "\"distance\":\"9\",\"rank\":\"1\",\"name\":\"甲\"}],\"personalrank\":{\"duration\":\"0\",\"distance\":\"0\","
				+ "\"rank\":\"\",\"name\":\"乙\",\"linkiid\":\"x\"}}}", null, "1");
		assertEquals("乙", ranks.get(1).getName());
	}

	@Test
	public void welcomePicturesOfNoTextAreNone() throws Exception {
		// Null text gives an empty list rather than null.
		assertEquals(0, JSONParser.getWelcomePicJson(null).size());
	}
}
