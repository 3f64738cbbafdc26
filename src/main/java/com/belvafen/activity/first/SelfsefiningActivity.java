/*
 * Hosts a grid whose adapter is built with this activity as its context. The picture picked from
 * the camera or the gallery comes back in onActivityResult, which decodes it to a Bitmap, gives it
 * to that same adapter and redraws the grid. Back finishes with a slide-out animation.
 */
package com.belvafen.activity.first;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvafen.adapter.selfGridview;
import com.pelrira.R;

import java.io.FileNotFoundException;

/**
 * 自定义心情卡: selfGridview starts the camera (200) or the gallery (100) from here.
 */
public class SelfsefiningActivity extends Activity {

	private GridView gridview;
	private selfGridview mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_selfsefining);
		((TextView) findViewById(R.id.centerText)).setText("自定义");
		ImageView leftImg = (ImageView) findViewById(R.id.leftImg);
		leftImg.setVisibility(View.VISIBLE);
		leftImg.setImageResource(R.drawable.navigationbar_back_btn_white);
		leftImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		gridview = (GridView) findViewById(R.id.gridview);
		mAdapter = new selfGridview(this, null);
		gridview.setAdapter(mAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick returns early and leaves the grid unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}
		Bitmap b = null;
		// Request 200 reads the image back from the stored file path instead of from the intent,
		// and a file that cannot be decoded gives a null bitmap.
		if (requestCode == 200) {
			// selfGridview saved the camera's target file under "file1".
			b = BitmapFactory.decodeFile(getSharedPreferences("pelrira",
					MODE_PRIVATE).getString("file1", ""));
		} else if (requestCode == 100 && data != null) {
			// A gallery pick carries a content URI in data. If the URI cannot be opened, the error
			// is logged and b stays null.
			try {
				b = BitmapFactory.decodeStream(getContentResolver()
						.openInputStream(data.getData()));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		// Only a decoded bitmap reaches the adapter. notifyDataSetChanged makes the grid redraw
		// with it.
		if (b != null) {
			mAdapter.setPic(b);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(0, R.anim.close_right_out);
	}
}
