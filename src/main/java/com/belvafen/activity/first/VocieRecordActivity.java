/*
 * Records a voice clip to a fixed file on external storage and plays it back, drawing a scrolling
 * row of thin bars whose heights follow the microphone level. A tap on record or play sets
 * recordState or playState to 2 and starts a background thread that posts a message to the Handler
 * every 10 ms until the flag returns to 1. The Handler then reads the recorder's amplitude, or the
 * saved heights, on the main thread. Heights collected while recording go into recordList and are
 * replayed in order during playback, so playback only has bars to show after a take. The title's
 * right-hand action asks whether to add a text description next.
 */
package com.belvafen.activity.first;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.pelrira.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 语音录制
 */
public class VocieRecordActivity extends Activity {
	/**
	 * Row that holds the bar views, oldest on the left.
	 */
	private LinearLayout parentViews;
	/**
	 * Screen width in pixels, used to work out how many bars fit across the row.
	 */
	private int width;
	private MediaPlayer player;
	private MediaRecorder myRecorder;
	private String path;
	private File saveFilePath;
	private ImageView recordBtn, playBtn;
	private TextView textDuration;
	/**
	 * recordState is 1 when idle and 2 while recording; playState is 1 when idle and 2 while
	 * playing. The polling threads run only while their flag is 2, so setting it back to 1 is what
	 * ends them.
	 */
	private int recordState = 1, playState = 1;
	/**
	 * Length in milliseconds of the clip prepared for playback, set at each playback start and
	 * formatted by message 6.
	 */
	private int duration = 0;
	/**
	 * Bar heights in pixels from the latest take, one per nonzero amplitude reading, in the order
	 * they were drawn.
	 */
	private List<Integer> recordList = new ArrayList<Integer>();
	/**
	 * Index of the next height in recordList to replay, reset to 0 at each playback start and at
	 * each new take.
	 */
	private int recordCount = 0;
	/**
	 * Bars currently shown, in the same order as in parentViews, so index 0 is the one dropped
	 * when the row is full.
	 */
	private List<TextView> tlist = new ArrayList<TextView>();
	/**
	 * Upper limit on bars shown; each polling thread replaces this start value from the screen
	 * width.
	 */
	private int maxCount = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout has to be set before initTitle and initViews, because both look up their
		// views in it.
		setContentView(R.layout.activity_first_vocie_record);
		initTitle();
		initViews();
	}

	private TextView centerText;
	private ImageView leftImg;
	private TextView rightText;

	public void initTitle() {
		centerText = (TextView) findViewById(R.id.centerText);
		centerText.setText("录制语音");
		leftImg = (ImageView) findViewById(R.id.leftImg);
		leftImg.setVisibility(View.VISIBLE);
		leftImg.setImageResource(R.drawable.navigationbar_back_btn_white);
		leftImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, R.anim.close_right_out);
			}
		});
		rightText = (TextView) findViewById(R.id.rightText);
		rightText.setText("使用");
		rightText.setVisibility(View.VISIBLE);
		rightText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UseIt();
			}
		});
	}

	/**
	 * 语音录取路径设置
	 */
	private void initRecord() {
		myRecorder = new MediaRecorder();
		// MediaRecorder needs the source, then the output format, then the encoder, in that order,
		// before the output file and prepare.
		myRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
		myRecorder.setOutputFormat(MediaRecorder.OutputFormat.DEFAULT);
		myRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
		try {
			// Every take uses the same path and overwrites the previous one; playback reads this
			// same path.
			path = Environment.getExternalStorageDirectory() + "/Linki/voice/test1.mp3";
			saveFilePath = new File(path);
			// 设置录音文件的输出路径
			myRecorder.setOutputFile(saveFilePath.getAbsolutePath());
			// setOutputFile only records the path, so the folder and file are created here, before
			// prepare opens the file.
			saveFilePath.getParentFile().mkdirs();
			saveFilePath.createNewFile();
			myRecorder.prepare();
			// Capture keeps running until the second tap on record or onDestroy stops and releases
			// the recorder.
			myRecorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			// The take never started: back to idle, so the next tap starts a take instead of
			// stopping this one.
			myRecorder.release();
			recordState = 1;
		}
	}

	/**
	 * 点击使用按钮
	 */
	public void UseIt() {
		AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.setCancelable(false);
		// The dialog is shown before its window content is replaced, because AlertDialog installs
		// its own layout when first shown.
		dlg.show();

		Window window = dlg.getWindow();
		// 设置窗口里的内容
		window.setContentView(R.layout.dialog_menu_quit);
		TextView quitTex = (TextView) window.findViewById(R.id.dialog_quit);
		TextView cancelTex = (TextView) window.findViewById(R.id.dialog_cancel);
		TextView contextView = (TextView) window.findViewById(R.id.dialog_context);

		contextView.setText("是否用文字描述一下语音内容");
		quitTex.setText("是");
		cancelTex.setText("否");

		// 事件监听。
		quitTex.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dlg.dismiss();
				startActivity(new Intent(VocieRecordActivity.this, AddtextMainActivity.class));
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				// Finishing after starting the next screen keeps this screen out of the back
				// stack.
				finish();
			}
		});

		cancelTex.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dlg.dismiss();
			}
		});

	}

	/**
	 * 视图初始化
	 */
	public void initViews() {
		textDuration = (TextView) findViewById(R.id.textDuration);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Width of the default display in pixels; maxCount is derived from it once a polling
		// thread starts.
		width = wm.getDefaultDisplay().getWidth();
		parentViews = (LinearLayout) findViewById(R.id.parentViews);
		recordBtn = (ImageView) findViewById(R.id.recordBtn);
		playBtn = (ImageView) findViewById(R.id.playBtn);
		recordBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (recordState == 1) {
					// Message 7 resets the duration label to zero for the new take.
					h.sendEmptyMessage(7);
					if (playState == 2) {
						// Message 1 is queued, so a running playback is stopped and released on
						// the next pass of the main loop.
						h.sendEmptyMessage(1);
					}
					// Set before initRecord so that its catch block can put the state back to
					// idle.
					recordState = 2;
					parentViews.removeAllViews();
					tlist.clear();
					recordCount = 0;
					recordList.clear();
					initRecord();
					recordBtn.setImageResource(R.drawable.peysay_mooddiy_btn_recoder);
					// Play stays disabled while the take is being written to the file that
					// playback would read.
					playBtn.setClickable(false);
					playBtn.setImageResource(R.drawable.peysay_mooddiy_btn_play_unp);
					new Thread() {
						public void run() {
							super.run();
							// Each bar is 4 px wide with a 1 px left margin, 5 px in all, so a
							// 1080 px screen gives 1080 / 5 + 1 = 217 bars.
							maxCount = width / 5 + 1;
							while (recordState == 2) {
								try {
									Thread.sleep(10);
									h.sendEmptyMessage(51);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						};
					}.start();
				} else if (recordState == 2) {
					// The state is reset before the recorder is released. myRecorder is not set to
					// null, so this check in message 51 is what keeps getMaxAmplitude away from
					// the released recorder.
					recordState = 1;
					myRecorder.stop();
					myRecorder.release();
					recordBtn.setImageResource(R.drawable.peysay_mooddiy_btn_stop);
					playBtn.setClickable(true);
					playBtn.setImageResource(R.drawable.peysay_mooddiy_btn_selector);
				}
			}
		});
		playBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (playState == 1) {
					try {
						parentViews.removeAllViews();
						tlist.clear();
						// Set to playing before prepare; if prepare throws, the catch blocks send
						// message 1, which puts it back to idle.
						playState = 2;
						playBtn.setImageResource(R.drawable.peysay_mooddiy_btn_plus);
						String path = Environment.getExternalStorageDirectory() + "/Linki/voice/test1.mp3";
						player = new MediaPlayer();
						player.setDataSource(path);
						player.prepare();
						// The duration is read after prepare, because only then does the player
						// know the length of the clip.
						duration = player.getDuration();
						h.sendEmptyMessage(6);
						// At the end of the clip, message 1 releases the player and sets playState
						// to 1, which ends the polling thread.
						player.setOnCompletionListener(new OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								h.sendEmptyMessage(1);
								recordCount = 0;
								playBtn.setImageResource(R.drawable.peysay_mooddiy_btn_selector);
							}
						});
						// Playback replays the stored heights from the first one.
						recordCount = 0;
						new Thread() {
							public void run() {
								super.run();
								maxCount = width / 5 + 1;
								while (playState == 2) {
									try {
										Thread.sleep(10);
										h.sendEmptyMessage(52);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
							};
						}.start();
						// The player starts after its polling thread, so the bars begin together
						// with the sound.
						player.start();
					} catch (IllegalStateException e) {
						e.printStackTrace();
						h.sendEmptyMessage(1);
						playBtn.setImageResource(R.drawable.peysay_mooddiy_btn_selector);
					} catch (IOException e) {
						// Nothing recorded yet: the player is released and play is idle again.
						e.printStackTrace();
						h.sendEmptyMessage(1);
						playBtn.setImageResource(R.drawable.peysay_mooddiy_btn_selector);
					}
				} else if (playState == 2) {
					// A tap during playback stops it through the same message 1 path that the
					// completion listener uses.
					h.sendEmptyMessage(1);
					playBtn.setImageResource(R.drawable.peysay_mooddiy_btn_selector);
				}
			}
		});
	}

	/**
	 * Appends one bar of height h pixels while recording. Once tlist holds maxCount bars, the
	 * oldest is removed first, so the row scrolls left at a fixed length.
	 */
	public void MusicAnim1(int h) {
		if (recordState == 2) {
			if (tlist.size() >= maxCount) {
				parentViews.removeView(tlist.get(0));
				tlist.remove(0);
			}
			TextView t = new TextView(VocieRecordActivity.this);
			t.setBackgroundResource(R.color.text_light_black);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.height = h;
			params.width = 4;
			params.setMargins(1, 0, 0, 0);
			t.setLayoutParams(params);
			parentViews.addView(t);
			tlist.add(t);
		}
	}

	/**
	 * Playback counterpart of MusicAnim1, fed with the heights that were stored while recording.
	 */
	public void MusicAnim2(int h) {
		// Guarded by playState so ticks still queued after playback stops add no bars.
		if (playState == 2) {
			if (tlist.size() >= maxCount) {
				parentViews.removeView(tlist.get(0));
				tlist.remove(0);
			}
			TextView t = new TextView(VocieRecordActivity.this);
			t.setBackgroundResource(R.color.text_light_black);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.height = h;
			params.width = 4;
			params.setMargins(1, 0, 0, 0);
			t.setLayoutParams(params);
			parentViews.addView(t);
			tlist.add(t);
		}
	}

	/**
	 * Runs on the main thread and handles the codes the threads and taps send: 1 stops playback, 6
	 * shows the duration, 7 resets the label, 51 is a recording tick and 52 a playback tick.
	 */
	Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The player is stopped if it is still playing and released either way, also after
				// it played to its end. playState is reset, which ends the playback thread.
				if (player != null) {
					if (player.isPlaying()) {
						player.stop();
					}
					player.release();
					player = null;
				}
				playState = 1;
				break;
			case 6:
				// duration is in milliseconds, shown as whole seconds and hundredths: 12345 ms shows
				// "12s:34".
				int seconds = duration / 1000;
				String secondText;
				// Seconds are not split into minutes, so 75000 ms shows "75s:00".
				if (seconds < 10) {
					secondText = "0" + seconds;
				} else {
					secondText = seconds + "";
				}
				int hundredths = duration % 1000;
				hundredths = hundredths / 10;
				String hundredthText;
				if (hundredths < 10) {
					hundredthText = "0" + hundredths;
				} else {
					hundredthText = hundredths + "";
				}
				textDuration.setText(secondText + "s:" + hundredthText);
				break;
			case 7:
				textDuration.setText("00s:00");
				break;
			case 51:
				if (recordState == 2 && myRecorder != null) {
					double amplitude = myRecorder.getMaxAmplitude();
					// A reading of 0 produces no bar and nothing is stored, so recordList can hold
					// fewer entries than there were ticks.
					if (amplitude != 0) {
						int barHeight = getViewHeight(amplitude);
						MusicAnim1(barHeight);
						recordList.add(barHeight);
					}
				}
				break;
			case 52:
				audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				// Once every stored height has been replayed, later ticks add nothing while the
				// audio may still be playing.
				if (recordCount < recordList.size()) {
					MusicAnim2(recordList.get(recordCount));
					recordCount++;
				}
				break;
			}
		}
	};
	private AudioManager audioMgr = null;

	/**
	 * Maps a recorder amplitude to a bar height in pixels. Louder bands add a larger base, and a
	 * random jitter of either sign keeps neighbouring bars from looking identical.
	 */
	private int getViewHeight(double mRecord_Volume) {
		int i = 0;
		// x3 is 1 to 10; above 5 the jitter x2 is made negative, so the sign is picked about half
		// the time.
		int x3 = (int) (Math.random() * 10) + 1;
		// Readings below 10 give the minimum bar of 2 px.
		if (mRecord_Volume < 10) {
			i = 2;
		} else if (mRecord_Volume > 10 && mRecord_Volume < 200) {
			// Amplitude 100 gives x = 10, so i = 20 plus or minus 1 to 5, that is 15 to 19 or 21
			// to 25; the clamp keeps the bar at least 2 px.
			int x = (int) (mRecord_Volume / 10);
			int x2 = (int) (Math.random() * 5) + 1;
			if (x3 > 5)
				x2 = x2 * (-1);
			i = x2 + x * 2;
			if (i < 2)
				i = 2;
		} else if (mRecord_Volume > 200 && mRecord_Volume < 400) {
			// From 200 up, each band starts 20 px higher than the one below and adds 1 px per 20
			// units: amplitude 1000 falls in the 800 band, giving 80 + 10 = 90, plus or minus 1 to
			// 5.
			int x = (int) ((mRecord_Volume - 200) / 20);
			int x2 = (int) (Math.random() * 5) + 1;
			if (x3 > 5)
				x2 = x2 * (-1);
			i = x2 + 40 + x;
		} else if (mRecord_Volume > 400 && mRecord_Volume < 800) {
			int x = (int) ((mRecord_Volume - 400) / 20);
			int x2 = (int) (Math.random() * 5) + 1;
			if (x3 > 5)
				x2 = x2 * (-1);
			i = x2 + 60 + x;
		} else if (mRecord_Volume > 800 && mRecord_Volume < 1600) {
			int x = (int) ((mRecord_Volume - 800) / 20);
			int x2 = (int) (Math.random() * 5) + 1;
			if (x3 > 5)
				x2 = x2 * (-1);
			i = x2 + 80 + x;
		} else if (mRecord_Volume > 1600 && mRecord_Volume < 3200) {
			int x = (int) ((mRecord_Volume - 1600) / 20);
			// The jitter widens to 1 to 10 px from 1600 and to 1 to 20 px from 14000.
			int x2 = (int) (Math.random() * 10) + 1;
			if (x3 > 5)
				x2 = x2 * (-1);
			i = x2 + 100 + x;
		} else if (mRecord_Volume > 3200 && mRecord_Volume < 5000) {
			int x = (int) ((mRecord_Volume - 3200) / 20);
			int x2 = (int) (Math.random() * 10) + 1;
			if (x3 > 5)
				x2 = x2 * (-1);
			i = x2 + 120 + x;
		} else if (mRecord_Volume > 5000 && mRecord_Volume < 7000) {
			int x = (int) ((mRecord_Volume - 5000) / 20);
			int x2 = (int) (Math.random() * 10) + 1;
			if (x3 > 5)
				x2 = x2 * (-1);
			i = x2 + 140 + x;
		} else if (mRecord_Volume > 7000 && mRecord_Volume < 10000) {
			int x = (int) ((mRecord_Volume - 7000) / 20);
			int x2 = (int) (Math.random() * 10) + 1;
			if (x3 > 5)
				x2 = x2 * (-1);
			i = x2 + 160 + x;
		} else if (mRecord_Volume > 10000 && mRecord_Volume < 14000) {
			int x = (int) ((mRecord_Volume - 10000) / 20);
			int x2 = (int) (Math.random() * 10) + 1;
			if (x3 > 5)
				x2 = x2 * (-1);
			i = x2 + 180 + x;
		} else if (mRecord_Volume > 14000 && mRecord_Volume < 17000) {
			int x = (int) ((mRecord_Volume - 14000) / 20);
			int x2 = (int) (Math.random() * 20) + 1;
			if (x3 > 5)
				x2 = x2 * (-1);
			i = x2 + 200 + x;
		} else if (mRecord_Volume > 17000 && mRecord_Volume < 20000) {
			int x = (int) ((mRecord_Volume - 17000) / 20);
			int x2 = (int) (Math.random() * 20) + 1;
			if (x3 > 5)
				x2 = x2 * (-1);
			i = x2 + 220 + x;
		} else if (mRecord_Volume > 20000 && mRecord_Volume < 24000) {
			int x = (int) ((mRecord_Volume - 20000) / 20);
			int x2 = (int) (Math.random() * 20) + 1;
			if (x3 > 5)
				x2 = x2 * (-1);
			i = x2 + 240 + x;
		} else if (mRecord_Volume > 24000 && mRecord_Volume < 28000) {
			// This band adds 1 px per 40 units: amplitude 26000 gives 280 + 50 = 330, plus or
			// minus up to 20.
			int x = (int) ((mRecord_Volume - 24000) / 40);
			int x2 = (int) (Math.random() * 20) + 1;
			if (x3 > 5)
				x2 = x2 * (-1);
			i = x2 + 280 + x;
		} else if (mRecord_Volume > 28000) {
			int x2 = (int) (Math.random() * 20) + 1;
			if (x3 > 5)
				x2 = x2 * (-1);
			i = x2 + 300;
		}
		// An amplitude exactly on a band edge, such as 10, 200 or 28000, matches no branch and
		// returns 0.
		return i;
	}

	@Override
	public void onBackPressed() {
		// Uses the same closing animation as the back icon in the title.
		finish();
		overridePendingTransition(0, R.anim.close_right_out);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Leaving during a take or a playback ends it, and with it its polling thread.
		if (recordState == 2) {
			recordState = 1;
			myRecorder.stop();
			myRecorder.release();
		}
		if (playState == 2) {
			h.sendEmptyMessage(1);
		}
	}
}
