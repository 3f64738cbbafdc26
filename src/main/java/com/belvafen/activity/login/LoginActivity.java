/*
 * Runs the login screen, which signs a user in either by phone number and password or through
 * WeChat authorization, then saves the user locally and opens the main sliding screen. Every
 * server reply arrives through one HttpHelper listener that branches on the request code: "1" for
 * phone login, "21" for the WeChat lookup, "16" for the avatar upload and "22" for WeChat
 * registration. The listener reports results to the Handler h as message numbers, which dismiss
 * the waiting dialog and then either move on or show the error. The current user is shared through
 * the Constant singleton. The WeChat path chains its requests in order: "21", then optionally an
 * avatar download and "16", then "22".
 */
package com.belvafen.activity.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvafen.db.InterestDB;
import com.belvafen.db.UserDB;
import com.belvafen.eneity.Interest;
import com.belvafen.eneity.User;
import com.belvafen.net.HttpHelper;
import com.belvafen.test.Constant;
import com.belvafen.test.JSONParser;
import com.pelrira.R;
import com.pelrira.SlidingActivity;
import com.pelrira.WXTookit;
import com.pelrira.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登陆模块
 * 包括
 * 微信登陆
 * linki2u登陆
 */
public class LoginActivity extends Activity{
	private EditText telnum;//手机
	private EditText pass;//密码
	private ImageView centerImg;
	private TextView centerText;
	private TextView leftText;
	private Button btn_login1;
	private Button btn_login2;
	private Button btn_register;
	private SharedPreferences mSharedPreferences;
	private SharedPreferences. Editor editor;
	private SendAuth.Req req;
	private AlertDialog dlg;//登录时显示的加载画面
	private IWXAPI api;
	private UserDB mUserDB;
	/**
	 * Cursor over the local user table, opened in initdata, reopened by addDB and closed in
	 * onDestroy.
	 */
	private Cursor mCursor;
	/**
	 * Set from onError or from the server message of a failed phone login; message 2 shows it once
	 * and resets it.
	 */
	private String errorMessage;
	/**
	 * Holds the typed password from the login click until the reply, because the user built from
	 * the reply carries none.
	 */
	private String password="";
	private HttpHelper hhp;//访问网络

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ScreenManager.addActivity(this);		
		ScreenManager.close();
		api = WXAPIFactory.createWXAPI(this, WXTookit.APPID, false);// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api.registerApp(WXTookit.APPID);// 将应用的appId注册到微信
		mSharedPreferences = getSharedPreferences("pelrira",
				Activity.MODE_PRIVATE);
		// One editor is kept for the whole activity, so values put at different times are all
		// written by whichever commit runs next.
		editor = mSharedPreferences.edit();
		// Must run after api is created, because the view setup asks api whether WeChat is
		// installed.
		findViewById();//寻找空间
		// Runs after the views are found, since it styles the buttons found there.
		initdata();//初始化界面数据
	}
	/**
	 * 初始化数据，
	 * 联网业务监听
	 */
	public void initdata() {
		//设置按钮字体为粗体
		btn_login1.getPaint().setFakeBoldText(true);
		btn_login2.getPaint().setFakeBoldText(true);
		btn_register.getPaint().setFakeBoldText(true);
		mUserDB = new UserDB(this);
		// Opens the cursor that addDB later closes and reopens.
		mCursor = mUserDB.select();//获得本地数据库
		hhp = new HttpHelper(this);
		hhp.setOnNetListener(new HttpHelper.onNetListener() {
			@Override
			public void onSuccess(String code, String json) {
				// 若果是linki2u登陆
				if ("1".equals(code)) {
					String json1 = null;
					try {
						// Takes the reply's characters as ISO-8859-1 bytes and decodes those bytes
						// as UTF-8, which recovers UTF-8 text that had been read as Latin-1; the
						// code 21 branch does the same.
						json1 = new String(json.getBytes("8859_1"), "UTF-8");
						// This runs before the empty check below. An unparsable body makes getJson
						// return null, and that null sends control to the failure branch; an empty
						// body goes to the failure message at once.
						Map<String, String> map = getJson(json1);//获得返回的值
						if(json1!=null){
						if(json1.equals("")){
							h.sendEmptyMessage(2);
							return;
						}
						// Replaces the singleton user with one built from the reply, so the typed
						// password is put back on it next and then cleared from the field.
						getUser(json1);//解析json的用户信息并保存到userinfo类中
						Constant.getUser().setPass(password);//设置用户密码到本地单例中
						password = "";
						
						Thread.sleep(1000);
						// 如果状态码为0，说明登陆成功，成功后获得json信息并更新数据库
						if (map != null && map.get("state").equals("0")) {
							addDB(Constant.getUser());
							editor.putString("linkiid", Constant.getUser()
									.getLinkiid());
							editor.commit();
							List<Interest> mList = JSONParser
									.getInterestList(json1);
							// 提取关注的obj
							if (mList != null && mList.size() > 0) {
								saveInterest(mList);
							}
							// 发送handler。1 返回主界面
							h.sendEmptyMessage(1);
						}else{
							//登陆失败，取得错误信息，发送proccess.2 用来显示错误悟2
							if(map != null){
								errorMessage = map.get("message");
							}
							h.sendEmptyMessage(2);
						}
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if ("21".equals(code)) {
					String json1 = json;
					try {
						json1 = new String(json.getBytes("8859_1"), "UTF-8");
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
					}
					// Zero leads to the failure message; 1 logs the known account in directly, and
					// 2 sends a new account through registration.
					int codes = JSONParser.getWXJson(json1);
					if (codes != 0) {

						// 提取关注的obj
						List<Interest> mList = JSONParser
								.getInterestList(json1);
						if (mList != null && mList.size() > 0) {
							saveInterest(mList);
						}
						// Turns a missing nickname into an empty string before the user is saved
						// or sent.
						if (Constant.getUser().getNickname() == null
								|| Constant.getUser().getNickname().equals("")) {
							Constant.getUser().setNickname("");
						}
						if (codes == 1) {
							// 获取过：
							addDB(Constant.getUser());
							editor.putString("linkiid", Constant.getUser()
									.getLinkiid());
							editor.commit();
							h.sendEmptyMessage(3);
						}
						if (codes == 2) {// 如果满足条件，那么 没有获取过，下载头像并上传，更新数据库
							SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							// This put is only written when a later commit on the same editor
							// runs, such as the one after code 22; the key joins "msgtime" with
							// the linkiid, and the value has the form yyyy-MM-dd HH:mm:ss.
							editor.putString("msgtime"+Constant.getUser().getLinkiid(), new String(format.format(new Date())));
							User u = Constant.getUser();
							String gender = u.getSex();
							// With an avatar URL the chain is download, upload as code 16, then
							// registration; without one, registration is sent at once with the
							// same file name.
							if (u.getIcon() != null && !u.getIcon().equals("")) {
								// 下载头像
								h.sendEmptyMessage(4);
							}else{
								//直接注册
								hhp.edit("22", u.getAccess_token(), u.getCode(),
										"中国", gender, Constant.getUser().getLinkiid() + ".png",
										u.getLang(), u.getLinkiid(),
										u.getNickname(), u.getOpenid(),
										u.getSource(), "ok", u.getUnionid(),
										u.getUnionid());
								// The unionid is kept in the phone field for WeChat users.
								Constant.getUser().setTel(u.getUnionid());
							}
						}
					} else {
						h.sendEmptyMessage(2);
					}
				}
				if ("16".equals(code)) {// 头像上传成功，提交注册
					// 注册
					User u = Constant.getUser();
					String gender = u.getSex();
					// Same registration call as the branch without an avatar, so the reply "22"
					// finishes both paths.
					hhp.edit("22", u.getAccess_token(), u.getCode(),
							"中国", gender, Constant.getUser().getLinkiid() + ".png",
							u.getLang(), u.getLinkiid(),
							u.getNickname(), u.getOpenid(),
							u.getSource(), "ok", u.getUnionid(),
							u.getUnionid());
					Constant.getUser().setTel(u.getUnionid());
				}
				// 如果是微信
				// 注册成功返回
				if ("22".equals(code)) {
					// Registration done: the user and its linkiid are saved, then message 3 leaves
					// for the main screen.
					addDB(Constant.getUser());
					editor.putString("linkiid", Constant.getUser()
							.getLinkiid());
					editor.commit();
					h.sendEmptyMessage(3);// 返回主页面
				}
			}

			@Override
			public void onNetFailure(String code, String error) {
				// Every request of this screen runs under the dialog, so any failure dismisses it and
				// re-enables the button.
				Toast.makeText(LoginActivity.this, error, Toast.LENGTH_SHORT).show();
				h.sendEmptyMessage(2);
			}

			@Override
			public void onError(String code, String error) {
				// As in onNetFailure, an error of any request ends the waiting dialog.
				errorMessage = error;
				h.sendEmptyMessage(2);
			}
		});
	}
	/**
	 * 关注用户处理
	 * @param mList	//关注的用户集合
	 */
	private void saveInterest(List<Interest> mList){
		InterestDB mInterestDB = new InterestDB(this);//关注的linkiid类
		for(int i=0; i<mList.size();i++){
			Interest mInterest = mList.get(i);
			// Pairs with a null id or a null followed id are skipped, and a pair is inserted only
			// if isFollow reports it absent.
			if(mInterest.getLinkiid()!=null&&mInterest.getInterest()!=null){
				if(!mInterestDB.isFollow(mInterest.getLinkiid(), mInterest.getInterest())){
					mInterestDB.insert(mInterest.getLinkiid(), mInterest.getInterest());
				}
			}
		}
	}
	/**
	 * 注册点击事件，转到注册页面
	 * @param v
	 */
	public void registerBtn(View v){
		startActivity(new Intent(LoginActivity.this,RegisterActivity.class));
		overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	}
	/**
	 * 查找控件，初始化并设置点击事件
	 */
	@SuppressWarnings("deprecation")
	private void findViewById() {
		// Overloads Activity.findViewById without arguments; the calls inside pass an id and so
		// resolve to the framework method.
		btn_login1 = (Button) findViewById(R.id.btn_login1);
		telnum = (EditText) findViewById(R.id.telnum);
		pass = (EditText) findViewById(R.id.pass);
		centerImg = (ImageView) findViewById(R.id.centerImg);
		centerText = (TextView) findViewById(R.id.centerText);
		leftText = (TextView) findViewById(R.id.leftText);
		centerText.setVisibility(android.view.View.GONE);
		centerImg.setImageResource(R.drawable.title_logo);
		btn_register = (Button) findViewById(R.id.btn_register);
		centerImg.setVisibility(android.view.View.VISIBLE);
		leftText.setText("取消");
		leftText.setVisibility(android.view.View.VISIBLE);
		leftText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginActivity.this.finish();
				LoginActivity.this.overridePendingTransition(0,
						R.anim.close_right_out);
			}
		});
		btn_login2 = (Button) findViewById(R.id.btn_login2);
		// Without the WeChat app installed the button is hidden, so WeChat login cannot start.
		if (api.isWXAppInstalled()) {
			btn_login2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog stays up while the user is in WeChat; onRestart and onResume take
					// over on return.
					startDialog();
					WXEntryActivity.setType(2);
					sendAuth();
				}
			});
		} else {
			btn_login2.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// The closing animation is applied right after finish so it plays as the screen leaves.
		overridePendingTransition(0, R.anim.close_right_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When the WeChat step reports success, the lookup request 21 is sent with the singleton
		// user's unionid under a new dialog.
		if (Constant.isWXsuccess()) {
			User u = Constant.getUser();
			startDialog();
			hhp.Login("21", u.getUnionid(), "", "2", "3");
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onRestart runs before onResume, so the dialog left from the WeChat click is closed
		// before onResume may replace dlg with a new one; otherwise the old dialog would stay up
		// with no reference to it.
		if (dlg != null) {
			dlg.dismiss();
		}
	}

	/**
	 * 开启一个等待dialog
	 */
	private void startDialog() {
		dlg = new AlertDialog.Builder(this).create();
		// Not cancelable, so only a handler message closes it.
		dlg.setCancelable(false);
		dlg.show();
		Window window = dlg.getWindow();
		// The progress layout replaces the dialog's content after show.
		window.setContentView(R.layout.dialog_progress);
		window.setGravity(Gravity.CENTER);
	}

	/**
	 * 获取Code
	 */
	private void sendAuth() {
		req = new SendAuth.Req();
		req.scope = WXTookit.WEIXIN_SCOPE;
		req.state = WXTookit.WEIXIN_STATE;
		api.sendReq(req);
	}

	/**
	 * linkiid登录按钮事件响应
	 * @param v
	 */
	public void loginBtn(View v) {
		// The phone number must be exactly 11 characters; any other length, empty included, only
		// shows a toast and sends nothing.
		if (telnum.getText().toString().length() != 11) {
			Toast.makeText(LoginActivity.this, "请输入有效手机号", Toast.LENGTH_SHORT).show();
		} else if (pass.getText().toString().length() < 1) {
				Toast.makeText(LoginActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
		} else {
			// Disabled until message 2 re-enables it; on success the screen closes instead.
			btn_login1.setClickable(false);
			startDialog();
				password = pass.getText().toString();
				hhp.Login("1", telnum.getText().toString(), pass.getText()
						.toString(), "", "3");
		}
	}

	/**
	 * Handler
	 * 1 成功，切换到主界面
	 * 2 失败，提示错误信息
	 */
	Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages 1 and 3 do the same for phone and WeChat login, 2 resets the screen after
			// any failure, and 4 starts the avatar download.
			switch (msg.what) {
			case 1:
				dlg.dismiss();
				ScreenManager.close("PropagandaActivity");
				ScreenManager.clearAll();
				startActivity(new Intent(LoginActivity.this, SlidingActivity.class));
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				LoginActivity.this.finish();
				break;
			case 2:
				password = "";
				if (dlg != null) {
					dlg.dismiss();
				}
				// A null or empty message shows no toast.
				if (errorMessage != null && !errorMessage.equals("")) {
					Toast.makeText(LoginActivity.this, errorMessage,
							Toast.LENGTH_SHORT).show();
				}
				btn_login1.setClickable(true);
				errorMessage = "";
				break;
			case 3:
				dlg.dismiss();
				ScreenManager.close("PropagandaActivity");
				ScreenManager.clearAll();
				startActivity(new Intent(LoginActivity.this, SlidingActivity.class));
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				LoginActivity.this.finish();
				break;
			case 4:
				// 下载头像
				dowmloadWXIcon1(Constant.getUser().getIcon());
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 基本操作类 JSON解析
	 * @param s
	 * @return
	 */
	public Map<String, String> getJson(String s) {
		try {
			// Both "message" and "state" must be present; if either is missing, the JSONException
			// leads to null, which the caller treats as failure.
			JSONObject jsonObject = new JSONObject(s);
			Map<String, String> map = new HashMap<String, String>();
			map.put("message", jsonObject.getString("message"));
			map.put("state", jsonObject.getString("state"));
			return map;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 通过返回的JSON，解析用户
	 * @param s
	 * 
	 */
	public void getUser(String s) {
		JSONObject jsonObject;
		try {
			if (s == null || s.equals("")) {
				return;
			}
			jsonObject = new JSONObject(s);
			User user = new User();
			JSONObject userinfo = jsonObject.getJSONObject("userinfo");
			user.setLinkiid(userinfo.getString("linkiid"));
			// The phone number comes from the input field, not from the reply.
			user.setTel(telnum.getText().toString());
			user.setSource(userinfo.getString("source"));
			// getString returns the text "null" for a JSON null, so the serialized object is
			// checked and the nickname is kept as a real null instead.
			if (userinfo.toString().contains("\"name\":null")) {
				user.setNickname(null);
			} else {
				user.setNickname(userinfo.getString("name"));
			}
			user.setSex(userinfo.getString("gender"));
			// 头像URL，jpg PNG
			user.setIcon(userinfo.getString("image"));
			// Set only after every field is read, so a reply missing one leaves the previous
			// singleton user in place.
			Constant.setUser(user);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 添加单个用户到数据库
	 * @param u
	 */
	public void addDB(User u) {
		// A user without a linkiid is not saved.
		if (u.getLinkiid() != null) {
			boolean isNew = true;
			// The cursor is reopened to see the current rows; every row is compared by linkiid,
			// and a match means update instead of insert.
			mCursor.close();
			mCursor = mUserDB.select();
			while (mCursor.moveToNext()) {
				if (u.getLinkiid().equals(
						mCursor.getString(mCursor
								.getColumnIndex("linkiid")))) {
					isNew = false;
				}
			}
			if (isNew) {
				mUserDB.insert(u.getLinkiid(), u.getNickname(), u.getSex(),
						u.getIcon(), u.getSource(), u.getPass(), u.getTel(),
						u.getAccess_token(), u.getCode(), u.getState(),
						u.getLang(), u.getCountry(), u.getOpenid(),
						u.getUnionid());
				// Refreshes the cursor so it includes the row just inserted.
				mCursor.requery();
			} else {
				mUserDB.updateInfo(u);
			}
		}
	}
	@Override
	protected void onDestroy() {
		// Closes the cursor before the database it reads from.
		if (mCursor != null)
			mCursor.close();
		if (mUserDB != null)
			mUserDB.close();
		super.onDestroy();
		ScreenManager.removeActivity(this);
	}

	/**
	 * 下载微信头像 
	 * @param _urlStr
	 */
	public void dowmloadWXIcon1(final String _urlStr) {
		// Network and file work run on a new thread, and the upload with code 16 is sent only
		// after the file is fully written.
		new Thread() {
			@Override
			public void run() {
				try {
					// The file is named after the linkiid with ".png", the same name given to the
					// upload and to registration.
					String str = Environment.getExternalStorageDirectory()+ "/Linki/Icon/" + Constant.getUser().getLinkiid() + ".png";
					File f = new File(Environment.getExternalStorageDirectory()+ "/Linki/Icon/");
					if (!f.exists()) {
						f.mkdirs();
					}
					URL url = new URL(_urlStr);
					URLConnection con = url.openConnection();
					InputStream is = con.getInputStream();
					byte[] bs = new byte[1024];
					// 读取到的数据长度
					int len;
					OutputStream os = new FileOutputStream(str);
					// 开始读取
					while ((len = is.read(bs)) != -1) {
						os.write(bs, 0, len);
					}
					// 完毕，关闭所有链接
					os.close();
					is.close();
						hhp.upload("16", str, 1, 1, new StringBuilder(String.valueOf(Constant.getUser().getLinkiid())).append(".png").toString());
				} catch (Exception e) {
					// Any failure here stops the chain, so neither "16" nor "22" is sent;
					// message 2 closes the waiting dialog.
					e.printStackTrace();
					h.sendEmptyMessage(2);
				}
			}
		}.start();
	}
}
