/*
 * Fills a fixed grid of ten emoji cells, each a square half the screen width wide, and lets the
 * user replace a cell's image from the camera or the gallery. Tapping a cell's photo view records
 * its position in photo and opens a bottom dialog. The camera option creates a timestamped file
 * under external storage, stores its path in preferences and starts capture with request code 200.
 * The gallery option starts a pick with code 100, and both go through the hosting
 * SelfsefiningActivity. getView shows the bitmap given to setPic in the recorded cell, and every
 * other cell uses the drawable table.
 */
package com.belvafen.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvafen.activity.first.SelfsefiningActivity;
import com.pelrira.R;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

public class selfGridview extends BaseAdapter {

	// 声明当前层次结构和属性
	private Context context = null;
	private LayoutInflater inflater = null;
	/**
	 * Ten entries, indexed directly by position, with some drawables repeated.
	 */
	private int[] emojiDrawables = new int[] { R.drawable.mooddiy_emoji_01,
			R.drawable.mooddiy_emoji_02, R.drawable.mooddiy_emoji_05,
			R.drawable.mooddiy_emoji_06, R.drawable.mooddiy_emoji_07,
			R.drawable.mooddiy_emoji_08, R.drawable.mooddiy_emoji_01,
			R.drawable.mooddiy_emoji_02, R.drawable.mooddiy_emoji_05,
			R.drawable.mooddiy_emoji_06 };
	private Bitmap bitmap;
	File destDir;
	File file;
	private int photo = -1;// 等于-1则为初始化图片 其他为被修改了的
	private String[] strs;
	private SharedPreferences mSharedPreferences;
	private SharedPreferences.Editor editor;
	private int width;// 屏幕宽度

	public selfGridview(Context context, String[] strs) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		mSharedPreferences = context.getSharedPreferences(
				"pelrira", Context.MODE_PRIVATE);
		editor = mSharedPreferences.edit();
		this.strs = strs;
		// 初始化屏幕宽度
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Width of the default display in pixels, read once.
		width = wm.getDefaultDisplay().getWidth();
	}

	@Override
	public int getCount() {
		// Must stay equal to emojiDrawables.length, since getView indexes that array by position.
		return 10;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_first_selfdefining,
					null);
			holder = new ViewHolder();
			holder.emoji = (ImageView) convertView.findViewById(R.id.emoji);
			holder.emojiPhoto = (ImageView) convertView
					.findViewById(R.id.emojiPhoto);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the cell matching photo shows the custom bitmap; every other position falls back to
		// its drawable.
		if (photo == position && bitmap != null) {
			holder.emoji.setImageBitmap(bitmap);
		} else {
			holder.emoji.setImageResource(emojiDrawables[position]);
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);
		holder.emoji.setScaleType(ImageView.ScaleType.FIT_XY);
		// A 1080-pixel-wide screen gives 540 by 540, stretched to fit by FIT_XY.
		params.height = width * 1 / 2;
		params.width = width * 1 / 2;
		holder.emoji.setLayoutParams(params);
		holder.emojiPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Remembers which cell the chosen image is for before the dialog opens.
				photo = position;
				showDialog();
			};
		});
		return convertView;
	}

	// 给GridView 重新赋值
	public void setPic(Bitmap b) {
		bitmap = b;
	}

	static class ViewHolder {
		ImageView emoji;
		ImageView emojiPhoto;
	}

	// 弹出加入选项对话框
	public void showDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		// The back key and outside touches cannot close it, so only the three options dismiss it.
		dlg.setCancelable(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.setWindowAnimations(R.style.menu_animstyle);
		// The content is set after show so the dialog's own layout, installed when it is shown,
		// does not replace it.
		window.setContentView(R.layout.dialog_login_picture);
		window.setGravity(Gravity.BOTTOM);
		TextView photoTex = (TextView) window.findViewById(R.id.dialog_photo);
		TextView tukuTex = (TextView) window.findViewById(R.id.dialog_tuku);
		TextView cancelTex = (TextView) window.findViewById(R.id.dialog_cancel);
		photoTex.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				destDir = new File(Environment.getExternalStorageDirectory()
						+ "/Linki/photo/");
				if (!destDir.exists()) {
					destDir.mkdirs();
				}
				// The name uses a 12-hour clock with second precision, so two shots in the same
				// second reuse one file.
				String name = DateFormat.format("yyyyMMdd_hhmmss",
						Calendar.getInstance(Locale.CHINA)) + ".jpg";
				file = new File(Environment.getExternalStorageDirectory()
						+ "/Linki/photo/" + name);
				if (!file.exists()) {
					try {
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// commit writes synchronously under the key "file1", before the camera starts.
				editor.putString("file1", file.getAbsolutePath());
				editor.commit();
				// 拍照并保存到指定文件
				Intent intent = new Intent(
						android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
				// EXTRA_OUTPUT makes the camera write the full image into this file.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				((SelfsefiningActivity) context).startActivityForResult(intent,
						200);
				dlg.dismiss();
			}
		});
		tukuTex.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dlg.dismiss();
				// Picks from external images; the result comes back with request code 100.
				Intent intent = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				((SelfsefiningActivity) context).startActivityForResult(intent,
						100);
			}
		});
		cancelTex.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Closes the dialog without starting anything.
				dlg.dismiss();
			}
		});
	}

}
