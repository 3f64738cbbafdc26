/*
 * Lets the user pick male or female and returns the choice as the "sex" extra. The incoming "sex"
 * extra sets the starting value and the two check boxes, and any other value leaves both
 * unchecked. checkOnClick keeps the boxes exclusive and updates sex. The back key and the title's
 * back image both return RESULT_OK with the current value, which may still be the unchanged or
 * null input.
 */
package com.belvafen.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrira.R;

@SuppressWarnings("deprecation")
public class SetSexActivity extends Activity{
    private TextView centerText;
	private ImageView leftImg;
	private CheckBox checkbox_female, checkbox_male;
	/**
	 * Holds "男" or "女" once the user taps a choice; until then it holds whatever the caller
	 * passed.
	 */
	private String sex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_setsex);
		initTitle();
		initView();
	}

	private void initTitle() {
		leftImg = (ImageView) findViewById(R.id.leftImg);
		centerText = (TextView) findViewById(R.id.centerText);
		centerText.setText("性别");
		leftImg.setVisibility(View.VISIBLE);
		leftImg.setImageResource(R.drawable.navigationbar_back_btn_white);
		leftImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent();
				mIntent.putExtra("sex", sex);
				setResult(RESULT_OK, mIntent);
				finish();
				overridePendingTransition(0, R.anim.close_right_out);
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		checkbox_female = (CheckBox) findViewById(R.id.checkbox_female);
		checkbox_male = (CheckBox) findViewById(R.id.checkbox_male);
		sex = getIntent().getStringExtra("sex");
		if ("男".equals(sex)) {
			checkbox_male.setChecked(true);
			checkbox_female.setChecked(false);
		} else if ("女".equals(sex)) {
			checkbox_male.setChecked(false);
			checkbox_female.setChecked(true);
		} else {
			checkbox_male.setChecked(false);
			checkbox_female.setChecked(false);
		}
	}

	/**
	 * A row and its check box give the same result, so each pair of cases is the same. Unknown
	 * view ids change nothing.
	 */
	public void checkOnClick(View v) {
		switch (v.getId()) {
		case R.id.linearmale:
			sex = "男";
			checkbox_male.setChecked(true);
			checkbox_female.setChecked(false);
			break;
		case R.id.checkbox_male:
			sex = "男";
			checkbox_male.setChecked(true);
			checkbox_female.setChecked(false);
			break;
		case R.id.linearfemale:
			sex = "女";
			checkbox_male.setChecked(false);
			checkbox_female.setChecked(true);
			break;
		case R.id.checkbox_female:
			sex = "女";
			checkbox_male.setChecked(false);
			checkbox_female.setChecked(true);
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		Intent mIntent = new Intent();
		mIntent.putExtra("sex", sex);
		setResult(RESULT_OK, mIntent);
		finish();
		overridePendingTransition(0, R.anim.close_right_out);
	}
}
