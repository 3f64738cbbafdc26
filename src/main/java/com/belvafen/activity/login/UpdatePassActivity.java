/*
 * Changes the logged-in user's password. updatePass checks the fields locally, including that the
 * old password equals the one held in Constant's user. It then disables the button and sends a
 * request tagged with code "3" through HttpHelper. The listener passes the outcome to Handler h:
 * message 1 re-enables the button after a failure or error, and message 2 reports success, stores
 * the new password in Constant and UserDB, and closes the screen.
 */
package com.belvafen.activity.login;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class UpdatePassActivity extends Activity {
	private TextView centerText;
	private EditText oldPassEdit,passEdit,cigPassEdit;
	private Button updateBtn;
	private ImageView leftImg;
	private HttpHelper hhp;
	private UserDB mUserDB;
	private Cursor mCursor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_updatepass);
		initTitle();
		initView();
		initdata();
	}

	public void initTitle() {
		centerText = (TextView) findViewById(R.id.centerText);
		centerText.setText("修改密码");
		leftImg = (ImageView) findViewById(R.id.leftImg);
		leftImg.setVisibility(View.VISIBLE);
		leftImg.setImageResource(R.drawable.navigationbar_back_btn_white);
		leftImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, R.anim.close_right_out);
			}
		});
	}

	public void initView() {
		oldPassEdit = (EditText) findViewById(R.id.oldPassEdit);
		passEdit = (EditText) findViewById(R.id.passEdit);
		cigPassEdit = (EditText) findViewById(R.id.cigPassEdit);
		updateBtn=(Button) findViewById(R.id.updateBtn);
		updateBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updatePass();
			}
		});
	}

	/**
	 * Checks stop at the first failure in this order: empty old password, empty new password, new
	 * and confirm that differ, then an old password that does not match the stored one. The server
	 * is contacted only when all of them pass.
	 */
	public void updatePass() {

		if (oldPassEdit.getText().toString() == null
				|| oldPassEdit.getText().toString().equals("")
				|| oldPassEdit.getText().toString().length() == 0) {
			Toast.makeText(UpdatePassActivity.this, "请填写旧密码",
					Toast.LENGTH_SHORT).show();
		}else if (passEdit.getText().toString() == null
				|| passEdit.getText().toString().equals("")
				|| passEdit.getText().toString().length() == 0) {
			Toast.makeText(this, "请填写新密码",
					Toast.LENGTH_SHORT).show();
		}else if(!passEdit.getText().toString().equals(cigPassEdit.getText().toString())){
			Toast.makeText(UpdatePassActivity.this, "密码不一致",
						Toast.LENGTH_SHORT).show();
		}else if(!oldPassEdit.getText().toString().equals(Constant.getUser().getPass())){
			Toast.makeText(UpdatePassActivity.this, "密码错误",
						Toast.LENGTH_SHORT).show();
		}else{
				// The button stays unclickable until Handler h gets a reply, which blocks repeated
				// requests.
				updateBtn.setClickable(false);
				// Sends the stored phone number with the new password; code "3" lets this screen's
				// listener pick out the reply.
				hhp.Register("3", Constant.getUser().getTel(),passEdit.getText().toString(), "","2");
				
			}
	}
	
	public void initdata(){
		mUserDB = new UserDB(UpdatePassActivity.this);
		mCursor = mUserDB.select();
		hhp = new HttpHelper(UpdatePassActivity.this);
		hhp.setOnNetListener(new HttpHelper.onNetListener() {

			@Override
			public void onSuccess(String code, String json) {
				if (code.equals("3")) {
					// A success callback for code "3" counts as success on its own; the reply body
					// is not read.
					h.sendEmptyMessage(2);

				}

			}

			@Override
			public void onNetFailure(String code, String hint) {
				if (code.equals("3")) {
					h.sendEmptyMessage(1);
					Toast.makeText(UpdatePassActivity.this, hint,
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(String code, String error) {
				if (code.equals("3")) {
					h.sendEmptyMessage(1);
				}

			}
		});
		
	}
	
	Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				updateBtn.setClickable(true);
				break;
			case 2:
				Toast.makeText(UpdatePassActivity.this, "修改成功",
						Toast.LENGTH_SHORT).show();
				updateBtn.setClickable(true);
				// Constant is updated first because the UserDB update takes the password from
				// Constant's user; the field must still hold the text that was sent.
				Constant.setUserPass(passEdit.getText().toString());
				User u=Constant.getUser();
				mUserDB.updatePass(u.getLinkiid(), u.getPass());
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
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
}
