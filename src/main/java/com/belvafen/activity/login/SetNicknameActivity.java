/*
 * Lets the user edit the nickname passed in the "nickname" extra and returns it under the same
 * key. A text watcher limits the text by width: common CJK characters count two, other characters
 * count one, up to nicknameMax. The back key and the title's back image return RESULT_OK only when
 * the text is not blank; otherwise a non-cancelable dialog asks for a nickname and the screen
 * stays open.
 */
package com.belvafen.activity.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvafen.test.Constant;
import com.pelrira.R;

/**
 * @Description: 修改昵称
 */
public class SetNicknameActivity extends Activity {
	/** 昵称 */
	private TextView nickname;

	private ImageView leftImg;
	private TextView centerText;
	/** 昵称文本最大长度的控制 */
	private int nicknameMax = 20;
	private AlertDialog selectorDialog;
	private boolean isDialogShowing = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_nickname);
		findViewById();
		initTitle();

		String value = getIntent().getStringExtra("nickname");
		nickname.setText(value);
		nickname.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Adds character widths until the total passes nicknameMax, then deletes from that
			// character on. For example, ten CJK characters weigh 20 and stay; an eleventh brings
			// the total to 22 with size 11, so deleting from index 10 keeps the first ten. The
			// delete runs this watcher again, which then finds the text within the limit.
			@Override
			public void afterTextChanged(Editable s) {
				if (!TextUtils.isEmpty(nickname.getText())) {
					int varlength = 0, size = 0;
					String etstring = nickname.getText().toString();
					char[] ch = etstring.toCharArray();
					for (int i = 0; i < ch.length; i++) {
						size++;
						// U+4E00 to U+9FBB is the CJK unified ideograph block; every character
						// outside it counts as one.
						if (ch[i] >= 0x4e00 && ch[i] <= 0x9fbb) {
							varlength += 2;
						} else {
							varlength += 1;
						}
						if (varlength > nicknameMax) {
							break;
						}
					}
					if (varlength > nicknameMax) {
						s.delete(size - 1, etstring.length());
					}
				}
			}
		});
	}

	private void initTitle() {
		leftImg = (ImageView) findViewById(R.id.leftImg);
		centerText = (TextView) findViewById(R.id.centerText);
		centerText.setText("昵称");
		leftImg.setVisibility(View.VISIBLE);
		leftImg.setImageResource(R.drawable.navigationbar_back_btn_white);
		leftImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String str= nickname.getText().toString();
				// Text of only spaces counts as empty, but non-blank text is returned untrimmed.
				if (str!=null&&str.trim().length()!= 0 ) {
					Intent mIntent = new Intent();
					mIntent.putExtra("nickname", str);
					setResult(RESULT_OK, mIntent);
					finish();
					overridePendingTransition(0, R.anim.close_right_out);
				}else{
					showDialog();
				}
			}
		});
	}
	/**
	 * Builds the dialog once and reuses it; because it is not cancelable, only the OK text closes
	 * it.
	 */
	public void showDialog(){
		if (isDialogShowing) {
			return;
		}
		if (selectorDialog == null) {
			selectorDialog = new AlertDialog.Builder(SetNicknameActivity.this).create();

		}
		selectorDialog.setCancelable(false);
		selectorDialog.show();
		// The layout is set after show() so that AlertDialog's own content, created when it is
		// first shown, does not replace it.
		Window window = selectorDialog.getWindow();
		window.setWindowAnimations(R.style.menu_animstyle);

		window.setContentView(R.layout.dialog_info);
		LinearLayout dialogLinear=(LinearLayout)window.findViewById(R.id.dialogLinear);
		LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)dialogLinear.getLayoutParams();
		int w=Constant.getScreenWidth();
		// The box is three quarters of the screen width wide and half that high: a width of 1080
		// gives 810 by 405.
		lp.width=w*3/4;
		lp.height=w*3/8;
		dialogLinear.setLayoutParams(lp);
		TextView dialog_context = (TextView) window.findViewById(R.id.dialog_context);
		TextView dialog_ok = (TextView) window.findViewById(R.id.dialog_ok);
		dialog_context.setText("请填写昵称");
		dialog_ok.setText("确定");
		dialog_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectorDialog.dismiss();
				isDialogShowing = false;
			}
		});

	}
	private void findViewById() {
		nickname = (EditText) findViewById(R.id.nickname);
	}

	@Override
	public void onBackPressed() {
		String str=nickname.getText().toString();
		if (str!=null&&str.trim().length()!= 0 ) {
			Intent mIntent = new Intent();
			mIntent.putExtra("nickname", str);
			setResult(RESULT_OK, mIntent);
			finish();
			overridePendingTransition(0, R.anim.close_right_out);
		}else{
			showDialog();
		}

	}
}
