/*
 * Shows the settings screen for a paired Bluetooth device: two checkboxes saved to the "pelrira"
 * preferences and mirrored into ActionData, a battery indicator, an unbind dialog, and three
 * update checks. Each update runs as a chain: a button reads a version over BLE or sends a
 * request, the HttpHelper listener parses the reply for a download URL, dowmloadByUrl fetches the
 * file on a worker thread, and a message to handler h runs the next step on the main thread. The
 * handler, setDialog and the button handlers share dlg, dilogIsShowing and ActionData's update
 * type, which is reset to 0 whenever a chain ends.
 */
package com.belvafen.activity.first;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvafen.net.HttpHelper;
import com.belvafen.test.ActionData;
import com.belvafen.test.Constant;
import com.belvafen.test.JSONParser;
import com.belvafen.test.ZipUtil;
import com.pelrira.Bluetooth.BluetoothBLEManager;
import com.pelrira.Bluetooth.BluetoothTookit;
import com.pelrira.Bluetooth.MotionData;
import com.pelrira.R;
import com.pelrira.UpdateHardwareActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

public class LinkiSetActivity extends Activity {
	private CheckBox autoSound, acceptHeath;
	private TextView centerText;
	private ImageView leftImg;
	private HttpHelper hhp;
	private SharedPreferences mSharedPreferences;
	private SharedPreferences.Editor editor;

	/**
	 * Turns message codes posted by the download thread, BLE callbacks and HTTP callbacks into UI
	 * work. 11 to 14 and 37 change the update dialog only while dilogIsShowing is true. 16, 31 and
	 * 32 end an update with a toast. 17, 18 and 20 continue after downloads of type 2, 3 and 1. 33
	 * and 38 mark the dialog failed.
	 */
	Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Reuses the views that unbond() stored in fields, so unbond must have built dlg2
			// first. Here the cancel button is rebound as an OK button that leaves the screen.
			case 3:
				lines.setVisibility(View.GONE);
				quitTex.setVisibility(View.GONE);
				dialog_context.setText("已成功解除绑定");
				cancelTex.setText("OK");
				cancelTex.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						dlg2.dismiss();
						startActivity(new Intent(LinkiSetActivity.this,
								UnbondActivity.class));
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
						finish();
					}
				});
				break;
			case 11:
				// After the user closes the dialog, OK and cancel clear dilogIsShowing, so late
				// progress messages are dropped instead of reopening it.
				if (dilogIsShowing) {
					setDialog(DIALOG_DISCOVERING);
				}
				break;
			case 12:
				if (dilogIsShowing) {
					setDialog(DIALOG_SENDING);
				}
				break;
			case 13:
				if (dilogIsShowing) {
					setDialog(DIALOG_SUCCEED);

				}
				break;
			case 14:
				if (dilogIsShowing) {
					setDialog(DIALOG_FAIL);

				}
				ActionData.setmUpdateType(0);
				break;
			case 16:
				ActionData.setmUpdateType(0);
				Toast.makeText(LinkiSetActivity.this, "已是最新版本", Toast.LENGTH_SHORT).show();
				break;
			case 17:
				startActivity(new Intent(LinkiSetActivity.this, UpdateHardwareActivity.class));
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			case 18:
				// Unpacks the software package that dowmloadByUrl saved with type 3 into the same
				// folder. An unzip error is only printed.
				String dir = Environment.getExternalStorageDirectory() + "/Linki/motion/";
				String name = Environment.getExternalStorageDirectory() + "/Linki/motion/pelrira.zip";
				try {
					ZipUtil.unzip(name, dir);
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case 20:
				// Runs after motion.dat is downloaded. The listener is set before updateVersion
				// starts, and it only posts 12, 13 or 14, so every dialog change happens in
				// handleMessage. Update type 2 marks a send in progress, and both onSucceed and
				// case 14 reset it to 0.
				mBluetoothManager
						.setOnBLEUpdateListener(new BluetoothBLEManager.onBLEUpdateListener() {

							@Override
							public void onSucceed(String deviceAddress,
									String deviceName) {
								ActionData.setmUpdateType(0);
								h.sendEmptyMessage(13);
							}

							@Override
							public void onSending(String deviceAddress,
									String deviceName) {

								h.sendEmptyMessage(12);
							}

							@Override
							public void onFailed(String deviceAddress,
									String deviceName) {

								h.sendEmptyMessage(14);
							}
						});
				mBluetoothManager.updateVersion(LinkiSetActivity.this);
				ActionData.setmUpdateType(2);
				break;
			case 31:
				ActionData.setmUpdateType(0);
				Toast.makeText(LinkiSetActivity.this, "网络错误",
						Toast.LENGTH_SHORT).show();

				break;
			case 32:
				ActionData.setmUpdateType(0);
				Toast.makeText(LinkiSetActivity.this, "程序错误",
						Toast.LENGTH_SHORT).show();
				break;
			case 33:
				// Unlike the other dialog cases this is not gated by dilogIsShowing, and setDialog
				// creates and shows a new dialog when dlg is null.
				setDialog(DIALOG_FAIL);
				break;
			case 37:
				if (dilogIsShowing) {
					setDialog(DIALOG_SUCCEED);
				}
				break;
			// Posted by updateLinki when no network is available.
			case 38:
				Toast.makeText(LinkiSetActivity.this, "无网络", Toast.LENGTH_SHORT)
						.show();
				if (dilogIsShowing) {
					setDialog(DIALOG_FAIL);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The single update dialog. setDialog creates it lazily, and OK or cancel set it back to null
	 * so the next call builds a fresh one. dilogIsShowing tracks it and blocks both a second
	 * updateLinki and stale handler updates.
	 */
	AlertDialog dlg = null;
	private AlertDialog dlg2;
	private BluetoothBLEManager mBluetoothManager;
	private TextView battyText;
	private ImageView batteryColor;
	private TextView battyInfo;
	private LinearLayout textLinear;
	private boolean dilogIsShowing = false;
	/**
	 * These values must match the case labels 1 to 4 in setDialog's switch.
	 */
	private int DIALOG_DISCOVERING = 1;
	private int DIALOG_SENDING = 2;
	private int DIALOG_SUCCEED = 3;
	private int DIALOG_FAIL = 4;
	Animation anim;
	private ImageView refrashImg, refrashEnd;
	private TextView quitTex, cancelTex, dialog_context, lines;

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_set);
		// Holds the keys "auto", "heath" and "mac" used throughout this screen.
		mSharedPreferences = getSharedPreferences("pelrira", MODE_PRIVATE);
		editor = mSharedPreferences.edit();
		// Sound defaults to on when never saved. The health flag is not reloaded here, so its
		// checkbox shows whatever ActionData already holds.
		ActionData.setAutoSound(mSharedPreferences.getBoolean("auto", true));
		
		autoSound = (CheckBox) findViewById(R.id.autoSound);
		acceptHeath = (CheckBox) findViewById(R.id.acceptHeath);
		autoSound.setChecked(ActionData.isAutoSound());
		acceptHeath.setChecked(ActionData.isAcceptHeath());
		battyText = (TextView) findViewById(R.id.battyText);
		battyInfo = (TextView) findViewById(R.id.battyInfo);
		batteryColor = (ImageView) findViewById(R.id.batteryColor);
		textLinear = (LinearLayout) findViewById(R.id.textLinear);
		initTitle();
		initdata();

		autoSound
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// commit writes synchronously, so the value read back into ActionData
						// equals isChecked.
						editor.putBoolean("auto", isChecked);
						editor.commit();
						ActionData.setAutoSound(mSharedPreferences.getBoolean(
								"auto", true));
					}
				});
		acceptHeath
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						editor.putBoolean("heath", isChecked);
						editor.commit();
						ActionData.setAcceptHeath(mSharedPreferences.getBoolean(
								"heath", true));
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The manager is fetched on every resume. A battery read is requested only when connected,
		// and its reply arrives through the onBerry listener below.
		mBluetoothManager = BluetoothBLEManager.getInstance(this);

		if (mBluetoothManager.mConnected) {
			mBluetoothManager.readBerry();
		} else {
			battyText.setVisibility(View.GONE);
			battyInfo.setText("未连智件");
			batteryColor.setImageResource(R.drawable.hardware_pic_red);
		}
		mBluetoothManager
				.setOnBLEInfoListener(new BluetoothBLEManager.onBLEInfoListener() {

					@Override
					public void onBerry(String berryData, String info) {
						if (berryData != null && !berryData.equals("")) {
							int bettary = BluetoothTookit.getBattery(berryData);
							// A value of 0 or less leaves the display unchanged. Otherwise, for
							// example, 85 shows green, 50 orange and 30 red. The percentage is
							// cached in ActionData so initdata can show it when the screen is next
							// created.
							if (bettary > 0) {
								if (bettary >= 80) {
									batteryColor
											.setImageResource(R.drawable.hardware_pic_green);
									battyInfo.setText("电量充足");
								} else if (bettary >= 40) {
									batteryColor
											.setImageResource(R.drawable.hardware_pic_orange);
									battyInfo.setText("电量充足");
								} else {
									batteryColor
											.setImageResource(R.drawable.hardware_pic_red);
									battyInfo.setText("电量不足");
								}
								battyText.setText(bettary + "%");
								battyText.setVisibility(View.VISIBLE);
								ActionData.setBLEBATTERY(String.valueOf(bettary));

							}
						}

					}
				});
	}

	public void initTitle() {
		centerText = (TextView) findViewById(R.id.centerText);
		centerText.setText("联奇智件");
		leftImg = (ImageView) findViewById(R.id.leftImg);
		leftImg.setVisibility(View.VISIBLE);
		leftImg.setImageResource(R.drawable.navigationbar_back_btn_white);
		leftImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LinkiSetActivity.this.finish();
				overridePendingTransition(0, R.anim.close_right_out);
			}
		});
	}

	/**
	 * Creates and shows the dialog only once, but every call reinstalls the dialog_bondlinki
	 * layout and looks up its views again. Each state is therefore drawn from scratch, and the
	 * cancel listener is rebound on every call.
	 */
	private void setDialog(int code) {

		if (dlg == null) {
			dlg = new AlertDialog.Builder(this).create();
			dlg.setCancelable(false);
			dlg.show();

		}
		Window window = dlg.getWindow();
		 window.setWindowAnimations(R.style.menu_animstyle);
		window.setContentView(R.layout.dialog_bondlinki);
		
		ImageView refrashImg=(ImageView) window.findViewById(R.id.refrashImg);
		TextView dialogState=(TextView) window.findViewById(R.id.dialogState);
		TextView dialogInfo=(TextView) window.findViewById(R.id.dialogInfo);
		TextView dialogOK=(TextView) window.findViewById(R.id.dialogOK);
		Button dialog_cancal=(Button) window.findViewById(R.id.dialog_cancal);
		dialogState.setText("检查更新中\n");
		
		switch (code) {
		case 1:
			// The spinner restarts on each call, because the content view was just replaced.
			refrashImg.clearAnimation();
			refrashImg.setVisibility(View.VISIBLE);
			anim = AnimationUtils.loadAnimation(this, R.anim.my_anim);
			LinearInterpolator lir1 = new LinearInterpolator();
			anim.setInterpolator(lir1);
			refrashImg.startAnimation(anim);
			dialogState.setText("检查更新中\n");
			dialogState.setTextColor(getResources().getColor(R.color.text_green));
			dialogInfo.setVisibility(View.VISIBLE);
			dialogInfo.setText("请将联奇智件尽量靠近手机\n");
			dialogOK.setVisibility(View.INVISIBLE);
			break;
			
		case 2:
			refrashImg.clearAnimation();
			refrashImg.setVisibility(View.VISIBLE);
			anim = AnimationUtils.loadAnimation(this, R.anim.my_anim);
			LinearInterpolator lir2 = new LinearInterpolator();
			anim.setInterpolator(lir2);
			refrashImg.startAnimation(anim);
			// With block 10 and currentblock 3 the status reads "3/10". A block count of 0 shows
			// no counter.
			if(MotionData.block==0){
				dialogState.setText("智件更新中  " + "\n");
			}else{
				dialogState.setText("智件更新中  " + MotionData.currentblock + "/"+MotionData.block+"\n");
			}
			dialogState.setTextColor(getResources().getColor(R.color.text_green));
			dialogInfo.setVisibility(View.VISIBLE);
			dialogInfo.setText("请将联奇智件尽量靠近手机\n");
			dialogOK.setVisibility(View.INVISIBLE);
			break;
			
			
		case 3:
			refrashImg.clearAnimation();
			dialogState.setText("已是最新版本\n无需更新");
			dialogState.setTextColor(getResources().getColor(R.color.text_green));
			dialogInfo.setVisibility(View.INVISIBLE);
			dialogOK.setVisibility(View.VISIBLE);
			dialogOK.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// OK is visible only in this success state and closes the dialog the same way
					// cancel does, but leaves the update type alone.
					dlg.dismiss();
					dlg=null;
					dilogIsShowing = false;
				}
			});
			break;

		case 4:
			refrashImg.clearAnimation();
			dialogState.setText("更新失败\n");
			dialogState.setTextColor(getResources().getColor(R.color.text_red));
			dialogInfo.setVisibility(View.VISIBLE);
			dialogInfo.setText("请将联奇智件尽量靠近手机\n再次尝试");
			dialogOK.setVisibility(View.INVISIBLE);
			// The failure state itself ends the update, even when it is reached through case 33 or
			// 38.
			ActionData.setmUpdateType(0);
			break;

		default:
			break;
		}
		dialog_cancal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel ends the update for the handler as well: later dialog messages are
				// ignored once dilogIsShowing is false.
				ActionData.setmUpdateType(0);
				dilogIsShowing = false;
				dlg.dismiss();
				dlg = null;
				
			}
		});
		
		
	}

	/**
	 * Ignored while the dialog is open. Otherwise it requires a live connection, shows the
	 * checking state, and then either reads the motion version or posts 38.
	 */
	public void updateLinki(View v) {
		if (!dilogIsShowing) {
			if (!mBluetoothManager.mConnected) {
				Toast.makeText(LinkiSetActivity.this, "设备未连接",
						Toast.LENGTH_SHORT).show();

			} else {
				dilogIsShowing = true;
				setDialog(DIALOG_DISCOVERING);
				if (HttpHelper.isNetworkAvailable(LinkiSetActivity.this)) {
					updateMotion();
				} else {
					h.sendEmptyMessage(38);
				}
			}
		}

	}

	/*
	 * 解除绑定
	 */
	public void unbond(View v) {
		// Builds a confirmation dialog and stores its views in fields, because handler case 3
		// later rewrites the same dialog into a result message.
		dlg2 = new AlertDialog.Builder(LinkiSetActivity.this).create();
		dlg2.setCancelable(false);
		dlg2.show();

		Window window = dlg2.getWindow();
		window.setContentView(R.layout.dialog_menu_quit);

		// 设置窗口里的元素
		quitTex = (TextView) window.findViewById(R.id.dialog_quit);
		cancelTex = (TextView) window.findViewById(R.id.dialog_cancel);
		dialog_context = (TextView) window.findViewById(R.id.dialog_context);
		lines = (TextView) window.findViewById(R.id.lines);
		dialog_context.setText("确定解除绑定么？");
		quitTex.setText("解除绑定");
		cancelTex.setText("取消");
		quitTex.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Clears the cached battery and the saved "mac". Connect state 1 is set after a
				// disconnect and 4 when no device was connected. Message 3 then shows the result.
				ActionData.setBLEBATTERY(null);
				
				if (mBluetoothManager.mConnected) {
					mBluetoothManager.disconnect();
					ActionData.setmConnectState(1);
				}else {
					ActionData.setmConnectState(4);
				}
				
				
				editor.putString("mac", "");
				editor.commit();
				h.sendEmptyMessage(3);

			}
		});
		cancelTex.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dlg2.dismiss();
			}
		});

	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(0, R.anim.close_right_out);
	}

	public void initdata() {
		// An UNSPECIFIED spec measures the image at its natural size before layout. The text band
		// is then placed over it: with a height of 90, toph is 50, the top margin is 35 and the
		// band height is 30, centring it on 50.
		int w1 = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h1 = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		batteryColor.measure(w1, h1);
		int	h2 = batteryColor.getMeasuredHeight();
		int	toph = h2 * 5 / 9;
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) textLinear.getLayoutParams();
		lp.topMargin = toph - (h2 / 6);
		lp.height = (h2 / 3);
		lp.width = FrameLayout.LayoutParams.WRAP_CONTENT;
		textLinear.setLayoutParams(lp);
		hhp = new HttpHelper(LinkiSetActivity.this);
		// The first argument of each callback is the request code: "40" for motion data, "41" for
		// hardware and "43" for software.
		hhp.setOnNetListener(new HttpHelper.onNetListener() {

			@Override
			public void onSuccess(String code, String data) {
				if (code.equals("40") ) {
					try {
						// Turns the reply's chars back into bytes as ISO-8859-1 and decodes them
						// as UTF-8.
						data = new String(data.getBytes("8859_1"), "UTF-8");
						String urls = JSONParser.getUrlFromJSON(data);
						// With no URL the motion data needs no download, so the dialog goes
						// straight to success (13).
						if(urls != null&& !urls.equals("")){
							dowmloadByUrl(urls,"motion.dat",1);
						}else{
							h.sendEmptyMessage(13);
						}
						
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				if (code.equals("41")) {
					try {
						data = new String(data.getBytes("8859_1"), "UTF-8");
					
						
						String urls = JSONParser.getUrlFromJSON(data);
						// With no URL the hardware check ends with the up-to-date toast (16) and
						// no download.
						if(urls != null&& !urls.equals("")){
							dowmloadByUrl(urls,"dunken.bin",2);
						}else{
							h.sendEmptyMessage(16);
						}
						
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
				}
				if (code.equals("43")) {
					try {
						data = new String(data.getBytes("8859_1"), "UTF-8");
						Map<String, String> map=JSONParser.getSoftFromJSON(data);
						if(map!=null){
							System.out.println(data+"==="+map.get("state")+map.get("urls"));
							// State "1" with a URL starts the download, and "0" reports up to
							// date. Any other state, a null map, or a null URL does nothing.
							if("1".equals(map.get("state"))){
								String urls=map.get("urls");
								if(urls!=null){
									dowmloadByUrl(urls,"pelrira.zip",3);
								}
							}else if("0".equals(map.get("state"))){//最新版本
								h.sendEmptyMessage(16);
							}
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				
						
				}
				
			}

			@Override
			public void onNetFailure(String code, String data) {
				// For motion, the failure also marks the dialog failed (33). Hardware and software
				// only show a toast.
				if ("40".equals(code)) {
					h.sendEmptyMessage(31);
					h.sendEmptyMessage(33);
				}
				if ("41".equals(code)) {
					h.sendEmptyMessage(31);
					
				}
				if ("43".equals(code)) {
					h.sendEmptyMessage(31);
					
				}
				
			}

			@Override
			public void onError(String code, String data) {
				if ("40".equals(code)) {
					h.sendEmptyMessage(32);
					h.sendEmptyMessage(33);
				}
				if ("41".equals(code)) {
					h.sendEmptyMessage(32);
				}
				
				if ("43".equals(code)) {
					h.sendEmptyMessage(32);
					
				}
			}
		});
		// Shows the percentage cached by a previous onBerry, clamped to 0 to 100. These bands
		// differ from onBerry's: "15" is red, "45" orange and "75" green.
		String battery = ActionData.getBLEBATTERY();
		if (battery != null && !battery.equals("")) {
			 int berry = Integer.parseInt(battery);
			if (berry >= 100) {
				berry = 100;
			} else if (berry <= 0) {
				berry = 0;
			}
			if (berry <= 20) {
				batteryColor.setImageResource(R.drawable.hardware_pic_red);
				battyInfo.setText("电量不足");
			} else if (berry <= 60) {
				batteryColor.setImageResource(R.drawable.hardware_pic_orange);
				battyInfo.setText("电量充足");
			} else {
				batteryColor.setImageResource(R.drawable.hardware_pic_green);
				battyInfo.setText("电量充足");
			}
			battyText.setText(berry + "%");
			battyText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Downloads on a new thread into Linki/motion/<newFilename> on external storage, replacing any
	 * existing file. type picks the follow-up message: 1 flashes the device, 2 opens
	 * UpdateHardwareActivity, 3 unzips. Any other type only saves the file.
	 */
	public void dowmloadByUrl(final String urlStr,final String newFilename,final int type) {
		new Thread() {

			@Override
			public void run() {
				InputStream is = null;
				OutputStream os = null;
				try {

					String str = Environment.getExternalStorageDirectory()+ "/Linki/motion/"+newFilename;
					File f = new File(Environment.getExternalStorageDirectory()+ "/Linki/motion/");
					if (!f.exists()) {
						f.mkdirs();
					}
					URL url = new URL(urlStr);
					URLConnection con = url.openConnection();
					is = con.getInputStream();
					byte[] bs = new byte[1024];
					int len;
					os = new FileOutputStream(str);
					while ((len = is.read(bs)) != -1) {
						os.write(bs, 0, len);
					}
					os.close();
					is.close();
					// The streams are closed before the follow-up message is posted, so the next
					// step reads a complete file.
					if(type == 1){
						h.sendEmptyMessage(20);
					}else if(type == 2 ){
						h.sendEmptyMessage(17);
					}else if(type==3){
						h.sendEmptyMessage(18);
					}
				} catch (Exception e) {
					e.printStackTrace();
					try {
						if (os != null) os.close();
						if (is != null) is.close();
					} catch (IOException e1) {
					}
					// As when the server cannot be reached: the update ends, and a motion
					// update shows its dialog as failed.
					h.sendEmptyMessage(31);
					if (type == 1) {
						h.sendEmptyMessage(33);
					}
				}

			}
		}.start();

	}

	public void updateMotion() {
		
		// The listener is set before readMotionVersion so the reply is not missed. An empty
		// version does nothing, which leaves the dialog in its checking state.
		mBluetoothManager.setOnBLEMotionVersionListener(new BluetoothBLEManager.onBLEMotionVersionListener() {
			
			@Override
			public void onBLEMotionVersion(String deviceAddress, String version) {
				if(version != null && !version.equals("")){
					hhp.Motion("40", Constant.getUser().getLinkiid(), version);
				}
				
			}
		});
		mBluetoothManager.readMotionVersion();
	}
	public void updateSoftware(View v) {
		// Needs no Bluetooth connection and always reports the fixed version string, so the reply
		// depends only on the server.
		hhp.Softwaresys("43", Constant.getUser().getLinkiid(), "V0.1.0");
		
	}
	public void updateHardware(View v) {
		// 检查更新智件
		
		if (!mBluetoothManager.mConnected) {
			Toast.makeText(LinkiSetActivity.this, "设备未绑定", Toast.LENGTH_SHORT)
					.show();

		} else {
			// Type 1 marks a hardware check in progress. Messages 16, 31 and 32 reset it to 0.
			ActionData.setmUpdateType(1);
			updateHardware();

		}
	}

	public void updateHardware() {
		mBluetoothManager
		.setOnBLEHardwareVersionListener(new BluetoothBLEManager.onBLEHardwareVersionListener() {
			
			@Override
			public void onBLEHardwareVersion(String deviceAddress, String version) {
				if(version != null && !version.equals("")){
					String mac = mSharedPreferences.getString("mac", "");
					// hhp is normally created by initdata from onCreate. Calling initdata here
					// also re-runs the layout and battery display.
					if(hhp == null){
						initdata();
					}
					// The saved "mac" is empty after an unbind, and it is still sent as is.
					hhp.Hardwaresys("41", Constant.getUser().getLinkiid(), version, mac);
				}
			}
		});
		mBluetoothManager.readFirmwareVersion();
	}
}
