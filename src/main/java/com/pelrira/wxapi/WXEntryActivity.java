/*
 * Handles WeChat SDK callbacks for sharing and login, picking the branch from the static type
 * flag. A successful share reports the story over HttpHelper, adds one to the local share count,
 * clears the story id and shows a toast. A successful login runs a chain of two worker threads,
 * linked through the main-thread handler: the first trades the auth code for a token and openid,
 * and the second fetches the profile into Constant. Every path ends with finish().
 */
package com.pelrira.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.belvafen.db.HotDB;
import com.belvafen.eneity.User;
import com.belvafen.net.HttpHelper;
import com.belvafen.test.Constant;
import com.pelrira.WXTookit;
import com.pelrira.wechat.JsonUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	private HotDB hotDB;
	/**
	 * Set by the token thread before it posts its message, so getUID's thread can read it when
	 * filling the User.
	 */
	private String Access_token = "";

	private HttpHelper hhp;
	/** 判断是分享/登录的标志位 1为分享，2为登录 **/
	public static int type = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The SDK reads the launching intent and reports the result through onResp on this
		// activity.
		api = WXAPIFactory.createWXAPI(this, WXTookit.APPID, false);
		api.handleIntent(getIntent(), this);
		super.onCreate(savedInstanceState);
	}

	/*
	 * 清除sp的值
	 */
	private void clearSp() {
		Constant.setStoryID(null);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	/** 微信返回存储 **/
	@Override
	public void onResp(BaseResp resp) {
		// 1 means share, 2 means login, and any other value just closes the activity.
		if (type == 1) {
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_COMM:
				break;
			case BaseResp.ErrCode.ERR_OK:
				// Runs while the story id is still set, because clearSp below nulls it.
				initdata();
				// 说明是分享文本
				if (Constant.getStoryID()!=null &&!Constant.getStoryID().equals("")) {
					hotDB = new HotDB(this);
					// 先查询当前storyID的分享多少次了，然后再加1
					String sharedCount = hotDB.getShare(Constant.getStoryID(),
							Constant.getUser().getLinkiid());
					// A stored count of "4" becomes 5 and is written back as "5".
					int count = Integer.parseInt(sharedCount) + 1;
					hotDB.updateShare(Constant.getStoryID(),
							count + "", "1", Constant.getUser().getLinkiid());
					// Clears the story id so a later unrelated share does not count this story
					// again.
					clearSp();
					Toast.makeText(this, "分享成功 ", Toast.LENGTH_LONG).show();
				}
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				clearSp();
				Toast.makeText(this, "分享拒绝 ", Toast.LENGTH_LONG).show();
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				clearSp();
				Toast.makeText(this, "分享取消 ", Toast.LENGTH_LONG).show();
				break;
			}
			// Closes the activity for every share result, including ERR_COMM and codes not listed
			// here.
			finish();
		} else if (type == 2) {
			/** 说明获取用户信息 **/
			// 如果errcode的值为0，那么说明用户同意你的请求，我们可以获取到access_token 和open_id
			// 注意，在用户回调过程中，获取code，然后通过code去换取access_token
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				// 同意
				SendAuth.Resp res = (SendAuth.Resp) resp;
				// 获取code,然后换access_token值
				getResult(res.code);
			} else {
				// A denied or cancelled login closes the activity with nothing stored.
				finish();
			}

		} else {
			finish();
		}
	}

	/**
	 * Built when the activity is constructed, so both worker threads hand their results back to
	 * the main thread through it.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case RETURN_OPENID_ACCESSTOKEN:
				Bundle bundle = (Bundle) msg.obj;

				String access_tokenString = bundle.getString("access_token");
				String open_idString = bundle.getString("openid");
				// Second step of the login chain: fetches the profile with the token and openid
				// from the first step.
				getUID(open_idString, access_tokenString);

				break;
			// Posted both after a stored profile and after any failure, so it only ends the
			// activity.
			case RETURN_NICKNAME_UID:

				finish();
				break;
			default:
				break;
			}

		};

	};

	protected static final int RETURN_OPENID_ACCESSTOKEN = 0;
	protected static final int RETURN_NICKNAME_UID = 1;

	/** 获取用户信息 **/
	private void getResult(final String code) {
		// The network calls run off the main thread, which Android does not allow to do network
		// I/O.
		new Thread() {
			public void run() {
				String path = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
						+ WXTookit.APPID
						+ "&secret="
						+ WXTookit.APPSECRET
						+ "&code="
						+ code + "&grant_type=authorization_code";
				JSONObject jsonObject;
				try {
					jsonObject = JsonUtils.initSSLWithHttpClinet(path);
					// A null response posts no message, so this thread does not trigger finish().
					if (null != jsonObject) {
						String openid = jsonObject.getString("openid")
								.trim();
						String access_token = jsonObject
								.getString("access_token").trim();

						Message msg = handler
								.obtainMessage(RETURN_OPENID_ACCESSTOKEN);
						Bundle bundle = new Bundle();
						bundle.putString("openid", openid);

						bundle.putString("access_token", access_token);

						Access_token = access_token;
						msg.obj = bundle;
						msg.what = RETURN_OPENID_ACCESSTOKEN;
						handler.sendMessage(msg);

					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					// Each caught failure posts RETURN_NICKNAME_UID, which closes the activity
					// without a user.
					handler.sendEmptyMessage(RETURN_NICKNAME_UID);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(RETURN_NICKNAME_UID);
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(RETURN_NICKNAME_UID);
				}

			};

		}.start();

	}

	private void getUID(final String open_idString,
			final String access_tokenString) {
		new Thread() {
			public void run() {
				String path = "https://api.weixin.qq.com/sns/userinfo?access_token="
						+ access_tokenString + "&openid=" + open_idString;
				JSONObject jsonObject;
				try {
					jsonObject = JsonUtils.initSSLWithHttpClinet(path);

					/** 获得全部信息 **/
					User user = new User();
					// getString throws JSONException when a key is missing, so the user is not
					// saved. Language uses optString and may be absent.
					user.setNickname(jsonObject.getString("nickname"));

					user.setIcon(jsonObject.getString("headimgurl"));
					user.setSource("微信");
					user.setAccess_token(Access_token);
					user.setCode("snsapi_userinfo");
					user.setState("login_state");
					user.setLang(jsonObject.optString("language"));
					user.setCountry(jsonObject.getString("country"));
					user.setOpenid(jsonObject.getString("openid"));
					user.setUnionid(jsonObject.getString("unionid"));

					String sex = jsonObject.getString("sex");
					// "1" maps to 男, and any other value, such as "2" or "0", maps to 女.
					if (sex != null && sex.equals("1")) {
						user.setSex("男");
					} else {
						user.setSex("女");
					}

					/** 存取用户数据 **/

					Constant.setUser(user);

					/** 登录成功接口回调 **/
					Constant.setWXsuccess(true);

					// Posted only after Constant holds the user and the success flag.
					Message msg = handler.obtainMessage(RETURN_NICKNAME_UID);
					msg.what = RETURN_NICKNAME_UID;
					handler.sendMessage(msg);

				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(RETURN_NICKNAME_UID);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(RETURN_NICKNAME_UID);
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(RETURN_NICKNAME_UID);
				}
			};
		}.start();
	}

	/**
	 * The field is static, so the value set before a share or login launch is what the next
	 * instance reads.
	 */
	public static void setType(int s) {
		type = s;
	} 

	/**
	 * Reports the shared story under code "93" with the user's linkiid and flag "1". Its callbacks
	 * take no action, so the result does not affect onResp.
	 */
	private void initdata() {
		hhp = new HttpHelper(this);
		hhp.setOnNetListener(new HttpHelper.onNetListener() {

			@Override
			public void onSuccess(String code, String data) {
				if (code.equals("93")) {
					
				}
			}

			@Override
			public void onNetFailure(String code, String data) {
				if (code.equals("93")) {

				}
			}

			@Override
			public void onError(String code, String data) {
				if (code.equals("93")) {

				}
			}
		});
		hhp.setHot("93", Constant.getUser().getLinkiid(),Constant.getStoryID(), "1");
	}

}
