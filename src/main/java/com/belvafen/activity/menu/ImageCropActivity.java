/*
 * Shows the image whose file path arrives in the "path" extra, decoded to fit the screen, inside a
 * crop view and lets the user crop it. init loads the bitmap and resetImageView attaches a new
 * CropImage to the view. The "完成" button crops, saves the result and returns its path under
 * "mpath" with RESULT_OK, while "取消" returns RESULT_CANCELED. The handler is passed to CropImage,
 * and messages carrying SHOW_PROGRESS or REMOVE_PROGRESS show or hide the progress bar.
 */
package com.belvafen.activity.menu;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belvafen.image.crop.CropImage;
import com.belvafen.image.crop.CropImageView;
import com.belvafen.image.crop.imageUtil;
import com.pelrira.R;

/**
 * 照片裁剪类
 */
public class ImageCropActivity extends Activity {

	/**
	 * Message codes read by the handler below; these values are what must be sent to toggle the
	 * progress bar.
	 */
	public static final int SHOW_PROGRESS = 0;
	public static final int REMOVE_PROGRESS = 1;
	
	protected int mScreenWidth;
	protected int mScreenHeight;
	
	private CropImageView mDisplay;
	private ProgressBar mProgressBar;
	private CropImage mCropImage;
	private Bitmap mBitmap;

	private TextView centerText, rightText, leftText;
	
	private String mPath;

	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS:
				mProgressBar.setVisibility(View.VISIBLE);
				break;
			case REMOVE_PROGRESS:
				// Dropping any queued SHOW_PROGRESS first means a show message that has not yet
				// run cannot make the bar visible again after this hide.
				handler.removeMessages(SHOW_PROGRESS);
				mProgressBar.setVisibility(View.INVISIBLE);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_image_crop);

		// Views must be looked up before setListener attaches listeners and before init reaches
		// resetImageView, which uses mDisplay.
		findViewById();

		setListener();

		// 获取屏幕的宽和高
		init();
	}

	private void findViewById() {
		mDisplay = (CropImageView) findViewById(R.id.imagefilter_crop_display);
		mProgressBar = (ProgressBar) findViewById(R.id.imagefilter_crop_progressbar);
		
		centerText = (TextView)findViewById(R.id.centerText);
		centerText.setText("裁剪图片");
		rightText = (TextView)findViewById(R.id.rightText);
		rightText.setText("完成");
		leftText = (TextView)findViewById(R.id.leftText);
		leftText.setText("取消");
		leftText.setVisibility(View.VISIBLE);
		rightText.setVisibility(View.VISIBLE);
	}

	private void setListener() {
		leftText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
				overridePendingTransition(0, R.anim.close_right_out);
			}
		});
		
		rightText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// mCropImage is assigned only in resetImageView, which runs only after a bitmap
				// was loaded. The saved file's path overwrites mPath, which until now held the
				// source path.
				mPath = imageUtil.saveToLocal(mCropImage.cropAndSave());
				
				Intent intent = new Intent();
				intent.putExtra("mpath", mPath);
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(0, R.anim.close_right_out);
			}
		});
	}

	private void init() {
		// 获取屏幕宽和高
		final DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		mScreenWidth = metric.widthPixels;
		mScreenHeight = metric.heightPixels;

		// 从路径中创建位图，并转成规定宽高
		mPath = this.getIntent().getStringExtra("path");
		try {
			mBitmap = imageUtil.createBitmap(mPath, mScreenWidth,
					mScreenHeight);
			// A null bitmap and a thrown exception are handled alike: the toast is shown,
			// RESULT_CANCELED is set and the activity finishes.
			if (mBitmap == null) {
				Toast.makeText(this, "没有找到图片", Toast.LENGTH_SHORT).show();
				
				this.setResult(RESULT_CANCELED);
				
				finish();
			} else {
				resetImageView(mBitmap);
			}
		} catch (Exception e) {
			Toast.makeText(this, "没有找到图片", Toast.LENGTH_SHORT).show();
			
			this.setResult(RESULT_CANCELED);
			
			finish();
		}
	}

	/**
	 * Clears the view, sets the new bitmap and resets its base, then binds a fresh CropImage to
	 * this view and the progress handler before starting the crop over the same bitmap.
	 */
	private void resetImageView(Bitmap b) {
		mDisplay.clear();
		mDisplay.setImageBitmap(b);
		mDisplay.setImageBitmapResetBase(b, true);
		mCropImage = new CropImage(this, mDisplay, handler);
		mCropImage.crop(b);
	}
}
