/*
 * Binds a list of Diary entries to rows that show an animated image, a text, a shortened time and
 * a play button, and plays one sound asset for a tapped row. getView fills each recycled row
 * through ViewHolder and builds the GIF asset name from the action string. The click listener
 * builds a sound asset name from the same action string and drives one shared MediaPlayer. The
 * fields isplaying and runningImg, plus the global ActionData saying flag, together track which
 * row is playing, and clearAll stops playback and clears that flag.
 */
package com.belvafen.adapter;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvafen.eneity.Diary;
import com.belvafen.test.ActionData;
import com.belvafen.test.Constant;
import com.belvafen.test.GifView;
import com.pelrira.R;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings("deprecation")
public class petsayAdapter extends BaseAdapter {

	private Context context = null;
	private LayoutInflater inflater = null;
	private ImageView runningImg;// 正在播放的图片
	private int isplaying = -1;// 正在播放的位置 -1为未播放
	private List<Diary> dlist = new ArrayList<Diary>();
	/**
	 * Today's date as MM.dd.yyyy, computed once in the constructor, so an adapter kept past
	 * midnight still uses the old day.
	 */
	String today = "";

	public petsayAdapter(Context context, List<Diary> dlist) {
		SimpleDateFormat formatter = new SimpleDateFormat("MM.dd.yyyy");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		today = formatter.format(curDate);
		this.context = context;
		this.dlist = dlist;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list yields zero rows instead of throwing.
		return dlist != null ? dlist.size() : 0;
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
			convertView = inflater.inflate(R.layout.item_first_petsay, null);
			holder = new ViewHolder();
			holder.emojiImg = (GifView) convertView
					.findViewById(R.id.emojiImg);
			holder.emojiText = (TextView) convertView
					.findViewById(R.id.emojiText);
			holder.emojiTime = (TextView) convertView
					.findViewById(R.id.emojiTime);
			holder.playerBtn = (ImageView) convertView
					.findViewById(R.id.playerBtn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// parts[0] is the text before the first "L", or the whole string if there is none, so
		// "abcLdef" loads "motion/abcE0001.gif"; an action made only of "L"s splits to an empty
		// array and sets no image.
		String[] parts = dlist.get(position).getAction().split("L");
		if (parts.length > 0) {
			String gif = parts[0] + "E0001.gif";
			holder.emojiImg.setStream(getIsFromAssetsFile("motion/" + gif));
		}
		// Recycled rows must reset the icon because the view may last have shown the playing state
		// for another position.
		if (position != isplaying) {
			holder.playerBtn
					.setImageResource(R.drawable.peysay_mooddiy_btn_selector);
		} else {
			holder.playerBtn
					.setImageResource(R.drawable.peysay_mooddiy_btn_plus);
		}
		String time = dlist.get(position).getTime();
		// A time such as today's date followed by " 10:30" becomes "10:30"; any other time keeps
		// its first 10 characters, the length of MM.dd.yyyy.
		if (time.contains(today)) {
			time = time.replace(today, "");
			time = time.trim();
		} else {
			time = time.substring(0, 10);
		}

		holder.emojiTime.setText(time);
		holder.emojiText.setText(dlist.get(position).getText());
		// Final copy so the anonymous listener can reach this row's views.
		final ViewHolder itemHolder = holder;
		holder.playerBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					String sound = dlist.get(position).getAction();
					if (sound != null && !sound.equals("")) {
						// Every "L" becomes "S", then "G000" becomes "G2" when getMale() equals
						// the fixed string, else "G1": "G000Lx" gives "G1Sx", played from
						// "sound/G1Sx.mp3".
						sound = sound.replace("L", "S");
						if (Constant.getDogs().getMale() != null
								&& "女".equals(Constant.getDogs().getMale())) {
							sound = sound.replace("G000", "G2");
						} else {
							sound = sound.replace("G000", "G1");
						}
						// 查看播放的正是当前录音
						if (isplaying == position) {
							isplaying = -1;
							runningImg = null;
							itemHolder.playerBtn
									.setImageResource(R.drawable.peysay_mooddiy_btn_selector);
							runningImg = itemHolder.playerBtn;
							// Tapping the playing row again resets the row state and stops the
							// shared player through clearAll.
							clearAll();
						} else {
							// 播放不是当前录音 查看是否正在播放地址
							if (isplaying == -1) {
								if (ActionData.isPetIsSaying()) {
									Toast.makeText(context, "其他语音正在播放",
											Toast.LENGTH_SHORT).show();
								} else {

									// 播放录音之前将其他ImageView图标还原
									if (runningImg != null) {
										// Restore the icon of the row played last.
										runningImg.setImageResource(R.drawable.peysay_mooddiy_btn_selector);
									}
									runningImg = itemHolder.playerBtn;
									isplaying = position;
									itemHolder.playerBtn
											.setImageResource(R.drawable.peysay_mooddiy_btn_plus);

									// 播放录音
									AssetManager am = context.getAssets();
									// Release the previous instance so only one player exists at a
									// time.
									if (player != null) {
										player.release();
									}
									player = new MediaPlayer();
									AssetFileDescriptor afd = am.openFd("sound/"
											+ sound + ".mp3");
									FileDescriptor fd = afd.getFileDescriptor();
									player.setAudioStreamType(AudioManager.STREAM_MUSIC);
									// Offset and length are needed because the descriptor covers
									// the whole package file, not only this asset.
									player.setDataSource(fd,
											afd.getStartOffset(),
											afd.getLength());
									// prepare is synchronous and blocks until the asset is ready.
									player.prepare();
									player.start();
									ActionData.setPetIsSaying(true);
									player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
										@Override
										public void onCompletion(MediaPlayer mp) {
											// On completion the flag, the icon and isplaying are
											// reset together.
											if (runningImg != null) {
												ActionData.setPetIsSaying(false);
												runningImg
														.setImageResource(R.drawable.peysay_mooddiy_btn_selector);
												isplaying = -1;
											}
										}
									});
								}
							}

						}
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		return convertView;
	}

	/**
	 * Returns null when the asset cannot be opened; the stream is handed on without being closed
	 * here.
	 */
	private InputStream getIsFromAssetsFile(String fileName) {
		InputStream is = null;
		AssetManager am = context.getResources().getAssets();
		try {
			is = am.open(fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return is;
	}

	static class ViewHolder {
		GifView emojiImg;
		TextView emojiText;
		TextView emojiTime;
		ImageView playerBtn;
	}

	MediaPlayer player;

	/**
	 * Stops only an active player and clears the global flag in every case.
	 */
	public void clearAll() {
		if (player != null && player.isPlaying()) {
			player.stop();
		}
		ActionData.setPetIsSaying(false);
	}

	/**
	 * Decodes an asset into a Bitmap, or returns null when opening fails.
	 */
	private Bitmap getImageFromAssetsFile(String fileName) {
		Bitmap image = null;
		AssetManager am = context.getResources().getAssets();
		try {
			InputStream is = am.open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}
}
