/*
 * Registers a new account from a phone number and a password typed twice. onRegister checks the
 * input locally and, if it passes, sends a request tagged with code "2" through HttpHelper; the
 * listener set in initdata ignores callbacks with any other code. A successful reply is parsed by
 * getJson, which also stores the new user in Constant and in UserDB, and the outcome is passed to
 * Handler h as message 1 or 2. Message 1 saves the login id and time in shared preferences, closes
 * earlier login screens and opens InformationActivity; message 2 shows the server's message.
 */
package com.belvafen.activity.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvafen.db.UserDB;
import com.belvafen.eneity.User;
import com.belvafen.net.HttpHelper;
import com.belvafen.test.Constant;
import com.pelrira.R;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity {

	private EditText telnum, pass, configpass;
	private Button registerBtn;
	/**
	 * Server message from the last failed reply; the network listener writes it and Handler h
	 * shows it for message 2, so it can be null when the reply could not be parsed.
	 */
	private String error;
	private TextView centerText, leftText;
	private ImageView centerImg;
	/**
	 * Cursor over the UserDB rows; addDB closes and reopens it, and onDestroy closes it.
	 */
	private Cursor mCursor;
	private UserDB mUserDB;
	private HttpHelper hhp;
	private SharedPreferences mSharedPreferences;
	private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_register);
		initTitle();
		findViewById();
		// initdata must run after findViewById, since it styles registerBtn.
		initdata();
	}

	private void initTitle() {
		centerImg = (ImageView) findViewById(R.id.centerImg);
		centerText = (TextView) findViewById(R.id.centerText);
		leftText = (TextView) findViewById(R.id.leftText);
		// The title shows the logo image instead of text, and the left text works as a cancel
		// button that closes with the slide-out animation.
		centerText.setVisibility(View.GONE);
		centerImg.setImageResource(R.drawable.title_logo);
		centerImg.setVisibility(View.VISIBLE);
		leftText.setText("取消");
		leftText.setVisibility(View.VISIBLE);
		leftText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, R.anim.close_right_out);
			}
		});
	}

	private void findViewById() {
		telnum = (EditText) findViewById(R.id.telnum);
		pass = (EditText) findViewById(R.id.pass);
		configpass = (EditText) findViewById(R.id.configpass);
		registerBtn = (Button) findViewById(R.id.registerBtn);
	}

	@SuppressWarnings("deprecation")
	public void initdata() {
		registerBtn.getPaint().setFakeBoldText(true);
		mUserDB = new UserDB(RegisterActivity.this);
		mCursor = mUserDB.select();
		mSharedPreferences = getSharedPreferences("pelrira", Context.MODE_PRIVATE);
		editor = mSharedPreferences.edit();
		while (mCursor.moveToNext()) {
		}
		hhp = new HttpHelper(RegisterActivity.this);
		// Every request from this screen uses code "2", so each callback checks that code before
		// acting.
		hhp.setOnNetListener(new HttpHelper.onNetListener() {

			@Override
			public void onSuccess(String code, String jsonData) {
				if (code.equals("2")) {
					try {
						// The characters are turned back into their ISO-8859-1 bytes and read
						// again as UTF-8, which restores text whose UTF-8 bytes were decoded as
						// Latin-1.
						jsonData = new String(jsonData.getBytes("8859_1"), "UTF-8");
						Map<String, String> map = getJson(jsonData);
						// getJson returns null when the reply cannot be read; then error becomes
						// null and message 2 is sent. A non-null map always holds a state entry.
						if (map != null && map.get("state").equals("0")) {
							// By this point getJson has already set Constant's user, which the
							// handling of message 1 reads.
							h.sendEmptyMessage(1);
						} else {
							error = map != null ? map.get("message") : null;
							h.sendEmptyMessage(2);
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onNetFailure(String code, String hint) {
				if (code.equals("2")) {
					Toast.makeText(RegisterActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
					System.out.println("注册======" + hint);
				}
			}

			@Override
			public void onError(String code, String error) {
				if (code.equals("2")) {
					System.out.println("注册======" + error);
				}
			}
		});

	}

	/**
	 * Checks run in order and stop at the first failure, each with its own toast; for example
	 * "12345678901" has 11 characters but fails isMobileNO because its second digit is 2.
	 */
	public void onRegister(View v) {
		if (telnum.getText().toString().length() != 11) {
			Toast.makeText(RegisterActivity.this, "请输入有效手机号", Toast.LENGTH_SHORT).show();
		} else if (!isMobileNO(telnum.getText().toString())) {
			Toast.makeText(RegisterActivity.this, "请输入有效手机号", Toast.LENGTH_SHORT).show();
		} else if (!isNumeric(telnum.getText().toString())) {
			Toast.makeText(RegisterActivity.this, "请输入数字", Toast.LENGTH_SHORT).show();
		} else if (pass.getText().toString().length() < 8 | pass.getText().toString().length() > 15) {
			Toast.makeText(RegisterActivity.this, "请输入密码8-15位", Toast.LENGTH_SHORT).show();
		} else if (!pass.getText().toString().equals(configpass.getText().toString())) {
			Toast.makeText(RegisterActivity.this, "密码不一致", Toast.LENGTH_SHORT).show();
		} else {
			// Only the phone number and the password are filled in; the reply comes back to the
			// listener set in initdata.
			hhp.Register("2", telnum.getText().toString(), pass.getText().toString(), "", "1");
		}
	}

	/**
	 * Also returns true for an empty string, since the pattern allows zero digits; onRegister only
	 * reaches this after the 11-character check.
	 */
	public boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher isNum = pattern.matcher(str);
		if (!isNum.matches()) {
			return false;
		}
		return true;
	}

	/**
	 * Built with the no-argument constructor, so it handles messages on the looper of the thread
	 * that creates the activity.
	 */
	Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// The key ends with the new linkiid, so each account keeps its own timestamp
				// entry.
				editor.putString("msgtime" + Constant.getUser().getLinkiid(), sdf.format(new Date()) + "");
				editor.commit();
				editor.putString("linkiid", Constant.getUser().getLinkiid());
				editor.commit();
				// close finishes the registered activities whose names match; clearAll then only
				// empties the list and finishes nothing.
				ScreenManager.close("PropagandaActivity");
				ScreenManager.close("LoginActivity");
				ScreenManager.clearAll();
				Intent intent = new Intent(RegisterActivity.this, InformationActivity.class);
				intent.putExtra("flag", "0");
				startActivity(intent);
				RegisterActivity.this.finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case 2:
				Toast.makeText(RegisterActivity.this, error, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Saves u to UserDB unless a row with the same linkiid exists; a null linkiid saves nothing.
	 * The cursor is reopened first so the scan sees the current rows, and requeried after an
	 * insert.
	 */
	public void addDB(User u) {
		if (u.getLinkiid() != null) {
			boolean isNew = true;
			mCursor.close();
			mCursor = mUserDB.select();
			while (mCursor.moveToNext()) {
				String s = mCursor.getString(mCursor.getColumnIndex("linkiid"));
				if (u.getLinkiid().equals(s)) {
					isNew = false;
					break;
				}
			}
			if (isNew) {
				mUserDB.insert(u.getLinkiid(), u.getNickname(), u.getSex(), u.getIcon(), u.getSource(), u.getPass(),
						u.getTel(), u.getAccess_token(), u.getCode(), u.getState(), u.getLang(), u.getCountry(),
						u.getOpenid(), u.getUnionid());
				mCursor.requery();
			}
		}
	}

	/**
	 * Turns the reply into a map of message and state as strings, or returns null if the JSON
	 * cannot be read or has no int state. When state is 0 it also builds a User from the typed
	 * phone and password plus the returned linkiid, makes it Constant's user and saves it through
	 * addDB.
	 */
	public Map<String, String> getJson(String jsonStr) {
		JSONObject jsonObject;
		Map<String, String> map = null;
		try {
			jsonObject = new JSONObject(jsonStr);
			map = new HashMap<String, String>();
			// Tests the raw text for the word, not the object's keys; without it the map holds an
			// empty message.
			if (jsonStr.contains("message")) {
				map.put("message", jsonObject.getString("message"));
			} else {
				map.put("message", "");
			}
			int state = jsonObject.getInt("state");
			if (state == 0) {
				User user = new User();
				user.setPass(pass.getText().toString());
				user.setTel(telnum.getText().toString());
				user.setLinkiid(jsonObject.getString("linkiid"));
				Constant.setUser(user);
				addDB(Constant.getUser());
			}
			// The state is stored as text, so 0 becomes "0", which is what onSuccess compares
			// against.
			map.put("state", state + "");
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return map;
	}

	@Override
	protected void onDestroy() {
		// The cursor is closed before the database it was read from.
		if (mCursor != null) {
			mCursor.close();
		}
		if (mUserDB != null) {
			mUserDB.close();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(0, R.anim.close_right_out);
		return;
	}

	/**
	 * 
	 * @Title : isMobileNum
	 * @Type : RegisterActivity
	 * @Description:验证手机号码格式
	 * @param mobiles
	 * @return
	 */
	public static boolean isMobileNum(String mobiles) {
		// Accepts 11 digits that start with 13 and any digit, 15 and any digit but 4, or 18 and 0
		// or 5 to 9; for example 15812345678 matches and 15412345678 does not.
		Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		System.out.println(m.matches() + "---");
		return m.matches();
	}

	/**
	 * 验证手机格式
	 */
	public static boolean isMobileNO(String mobiles) {
		/*
		 * 第一位必定为1，第二位为3到9，其他位置的可以为0-9
		 */
		String telRegex = "[1][3-9]\\d{9}";// "[1]"代表第1位为数字1，"[3-9]"代表第二位可以为3到9中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
		// TextUtils.isEmpty also covers null, so the regex never runs on a null string.
		if (TextUtils.isEmpty(mobiles))
			return false;
		else
			return mobiles.matches(telRegex);
	}
}
