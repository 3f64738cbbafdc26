/*
 * Shows a fixed unbind screen with a titled bar and a back arrow. The arrow and the system back
 * key both close it with a slide-out animation and do nothing else.
 */
package com.belvafen.activity.first;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrira.R;

/**
 * Shown after LinkiSetActivity has unbound the collar.
 */
public class UnbondActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unbond);
		((TextView) findViewById(R.id.centerText)).setText("解除绑定");
		ImageView leftImg = (ImageView) findViewById(R.id.leftImg);
		leftImg.setVisibility(View.VISIBLE);
		leftImg.setImageResource(R.drawable.navigationbar_back_btn_white);
		leftImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Closing is all back does here. The transition call has to follow finish() to take
		// effect.
		finish();
		overridePendingTransition(0, R.anim.close_right_out);
	}
}
