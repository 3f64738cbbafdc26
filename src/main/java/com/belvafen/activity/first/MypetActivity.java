/*
 * Shows the current dog's profile as a title bar with a back arrow, a multi-line block of its
 * fields, and its logo loaded from the server. onCreate sets the layout before calling initTitle
 * and initViews, because both look up views inside that layout. Both the arrow and the system back
 * key finish the screen with a slide-out animation.
 */
package com.belvafen.activity.first;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvafen.eneity.dog;
import com.belvafen.net.NetConstant;
import com.belvafen.test.Constant;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelrira.R;

/**
 * 我的宠物: shows the dog that PageFragment1 loaded into Constant (from DogDB or getUserDog).
 */
public class MypetActivity extends Activity {

	private ImageView leftImg, dogCircleImageView;
	private TextView centerText, pettext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first);
		initTitle();
		initViews();
	}

	public void initTitle() {
		centerText = (TextView) findViewById(R.id.centerText);
		centerText.setText("我的宠物");
		leftImg = (ImageView) findViewById(R.id.leftImg);
		leftImg.setVisibility(View.VISIBLE);
		leftImg.setImageResource(R.drawable.navigationbar_back_btn_white);
		leftImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void initViews() {
		dogCircleImageView = (ImageView) findViewById(R.id.dogCircleImageView);
		pettext = (TextView) findViewById(R.id.pettext);
		dog d = Constant.getDogs();
		// With no dog, only the placeholder text is set, and the image view keeps its layout
		// default.
		if (d == null) {
			pettext.setText("还没有宠物信息");
			return;
		}
		pettext.setText("名字：" + d.getNickname() + "\n品种：" + d.getType()
				+ "\n性别：" + d.getMale() + "\n年龄：" + d.getOld() + "\n体重："
				+ d.getWeight() + "\n体型：" + d.getShape());
		// The logo is a relative path appended to NetConstant.ROOTURL, and a null logo leaves the
		// image untouched.
		if (d.getLogo() != null) {
			ImageLoader.getInstance().displayImage(NetConstant.ROOTURL + d.getLogo(),
					dogCircleImageView);
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		// This must come right after finish(). The 0 means the screen underneath gets no enter
		// animation.
		overridePendingTransition(0, R.anim.close_right_out);
	}
}
