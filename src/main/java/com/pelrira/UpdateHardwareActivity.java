/*
 * Drives a firmware update over BLE as a state machine. Each hardware state callback from
 * BluetoothBLEManager reports which step answered and whether the send succeeded, and the listener
 * writes the next command. The steps run erase, page transfer, command 7, version, command 3, then
 * a result dialog. Step numbers and page positions live in static fields of ActionData and
 * RefreshHardware, which the dialogs reset. Pages are written from a background thread that splits
 * each one into 15-byte frames with pauses between them, and leaving mid-update asks for
 * confirmation.
 */
package com.pelrira;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvafen.test.ActionData;
import com.pelrira.Bluetooth.BluetoothBLEManager;
import com.pelrira.Bluetooth.RefreshHardware;

public class UpdateHardwareActivity extends Activity {
	private BluetoothBLEManager mBluetoothManager;
	private ImageView leftImg;
	private TextView centerText;
	private TextView mProgressText;
	private ProgressBar mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_update_hardware);
		initTitle();
		initViews();
		initdata();
	}

	public void initTitle() {
		centerText = (TextView) findViewById(R.id.centerText);
		centerText.setText("固件升级");
		leftImg = (ImageView) findViewById(R.id.leftImg);
		leftImg.setVisibility(View.VISIBLE);
		leftImg.setImageResource(R.drawable.navigationbar_back_btn_white);
		leftImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopUpdate();
			}
		});
	}

	private void initViews() {
		mProgressText = (TextView) findViewById(R.id.mProgressText);
		mProgressBar = (ProgressBar) findViewById(R.id.mProgressBar);
		mProgressBar.setMax(100);
	}

	private void initdata() {
		mBluetoothManager = BluetoothBLEManager.getInstance(this);

		mBluetoothManager.setOnBLEHardwareStateListener(new BluetoothBLEManager.onBLEHardwareStateListener() {

			@Override
			public void onBLEHardwareState(String address, int state,
					boolean isSendSucess) {

				// State 0 starts the erase; setting clearCount to 1 counts this first attempt
				// toward the retry limit below.
				if (state == 0) {// 进入全部擦除过程
					if (isSendSucess) {
						ActionData.setmHardwareUpdateType(1);
						updateProgressBar(1);
						System.out.println("===写入擦除");
						RefreshHardware.clearCount = 1;
						mBluetoothManager.writeDataToCharacteristic(
								RefreshHardware.clearHardware(), 5, 1);
					}
				} else if (state == 1) {// 收到全部擦除回包,发送第一个大包
					if (isSendSucess) {
						ActionData.setmHardwareUpdateType(2);
						updateProgressBar(2);
						RefreshHardware.initdata("dunken.bin");
						// A bigCount of 0 means the firmware file yielded no pages, so the update
						// fails before any page is sent.
						if (RefreshHardware.bigCount == 0) {// 固件文件读取失败
							showRescultDialog(false);
							return;
						}
						sendBigData(RefreshHardware.currentBigPosi);
						// Progress scales the page index by 97 and adds 2: with 10 pages and index
						// 5, 5*97/10 is 48 in integer math, so the bar shows 50.
						updateProgressBar(RefreshHardware.currentBigPosi * 97
								/ RefreshHardware.bigCount + 2);
					} else {
						// Erase is retried while clearCount is at most 3: counts 1, 2 and 3 each
						// resend, so a fourth failure, with the count at 4, ends the update.
						if (RefreshHardware.clearCount <= 3) {
							System.out.println("===写入擦除");
							RefreshHardware.clearCount++;
							ActionData.setmHardwareUpdateType(1);
							mBluetoothManager.writeDataToCharacteristic(
									RefreshHardware.clearHardware(), 5, 1);
						} else {// 擦除重试次数用完,升级失败
							showRescultDialog(false);
						}
					}
				} else if (state == 2) {// 大包发送结果
					if (isSendSucess) {
						// Only a successful page advances the index; after a failure the same
						// index is sent again.
						RefreshHardware.currentBigPosi++;
					}
					if (RefreshHardware.currentBigPosi < RefreshHardware.bigCount) {// 还是在发送中
						RefreshHardware.currentSmallPosi = 0;
						sendBigData(RefreshHardware.currentBigPosi);

						updateProgressBar(RefreshHardware.currentBigPosi * 97
								/ RefreshHardware.bigCount + 2);
					} else {
						// With every page sent, the last success moves on to command 7 at 97
						// percent; a failure reported here ends the update.
						if (isSendSucess) {// 所有大包已经发送完毕
							byte commendType = 7;
							System.out.println("发送07命令======");
							ActionData.setmHardwareUpdateType(3);
							mBluetoothManager.writeDataToCharacteristic(
									RefreshHardware.sendCommend(commendType),
									5, 1);
							updateProgressBar(97);
						} else {
							showRescultDialog(false);
						}
					}

				} else if (state == 3) {// 发送版本信息
					// The version and start-command steps each advance only on success, set
					// ActionData's step to 4 or 5 before writing, and fail the update otherwise.
					if (isSendSucess) {
						ActionData.setmHardwareUpdateType(4);
						updateProgressBar(98);
						System.out.println("写入版本======");
						mBluetoothManager.writeDataToCharacteristic(
								RefreshHardware.sendVersion(2, 4, 8), 3, 1);
					} else {
						showRescultDialog(false);
					}

				} else if (state == 4) {// 发送启动命令
					if (isSendSucess) {
						ActionData.setmHardwareUpdateType(5);
						updateProgressBar(99);
						byte commendType = 3;
						System.out.println("发送03命令======");
						mBluetoothManager.writeDataToCharacteristic(
								RefreshHardware.sendCommend(commendType), 5, 1);
					} else {
						showRescultDialog(false);
					}
				} else if (state == 5) {// 升级完成
					// The final state shows success or failure according to the send result.
					if (isSendSucess) {
						showRescultDialog(true);
					} else {
						showRescultDialog(false);
					}
				}
			}
		});
	}

	/**
	 * 开始发送一个大包的数据
	 * 
	 * @param bigIndex
	 */
	private void sendBigData(final int bigIndex) {
		// Runs off the UI thread because it sleeps: 1 s after the start command, 2 s after frames
		// 0, 11, 22 and so on, 1.1 s after the rest, and 1.7 s before the final read.
		new Thread() {
			@Override
			public void run() {
				try {
					mBluetoothManager.writeDataToCharacteristic(
							RefreshHardware.sendStart(1), 5, 0);
					sleep(1000L);
					byte[] byteArr = RefreshHardware.getTheBigPageData(bigIndex);
					// Frames carry 12 data bytes each, and the frame count is byteArr.length / 12
					// rounded down.
					for (int j = 0; j < byteArr.length
							/ 12; j++) {
						String log = "-";
						byte[] byteSmallArr = new byte[15];
						// Frame layout: lead byte 0x88, the 1-based page number, 12 data bytes,
						// then a checksum.
						byteSmallArr[0] = (byte) 0x88;
						byteSmallArr[1] = (byte) (bigIndex + 1);

						log += RefreshHardware.printHexString(byteSmallArr[0])
								+ RefreshHardware.printHexString(byteSmallArr[1]);

						for (int k = 0; k < 12; k++) {
							int w = j * 12 + k;
							if (w < byteArr.length) {
								byteSmallArr[k + 2] = byteArr[w];
								log += RefreshHardware
										.printHexString(byteSmallArr[k + 2]);
							} else {
								byteSmallArr[k + 2] = (byte) 0x00;
								log += RefreshHardware
										.printHexString(byteSmallArr[k + 2]);
							}
						}
						// 校验和
						byteSmallArr[14] = 0x00;
						// The checksum is the byte sum of the first 14 bytes, wrapping past 255;
						// for example, 0x88, 0x01 and twelve zero bytes give 0x89.
						for (int x = 0; x < 14; x++) {
							byteSmallArr[14] += byteSmallArr[x];
						}
						mBluetoothManager.writeDataToCharacteristic(
								byteSmallArr, 5, 1);
						System.out.println((j + 1) + "====" + log
								+ RefreshHardware.printHexString(byteSmallArr[14]));
						if (j % 11 == 0) {
							sleep(2000L);
						} else {
							sleep(1100L);
						}
					}
					System.out.println("第" + (bigIndex + 1) + "个大包发送完毕====");

					sleep(1700L);
					// After the last frame, the thread asks for a read of FFF4 and ends; it does
					// not report the page result itself.
					mBluetoothManager.readDataFromCharacteristicFFF4();
					return;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/** 更新进度条 */
	private void updateProgressBar(final int progress) {
		mProgressBar.setProgress(progress);
		mProgressText.setText("已完成 " + progress + "%");
	}

	/**
	 * Not cancelable, so the only way out is its button, which resets both ActionData types and
	 * RefreshHardware's page index and erase count so the next update starts from page 0.
	 */
	private void showRescultDialog(boolean flag) {
		final AlertDialog dlg = new AlertDialog.Builder(UpdateHardwareActivity.this)
				.create();
		dlg.setCancelable(false);
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_updatehardware);

		TextView quitTex = (TextView) window.findViewById(R.id.dialog_quit);
		TextView dialog_context = (TextView) window.findViewById(R.id.dialog_context);
		if (flag) {
			// Success forces the bar to 100, since the last step only set it to 99.
			mProgressBar.setProgress(100);
			mProgressText.setText("已完成100% ");
			dialog_context.setText("固件升级成功");
		} else {
			dialog_context.setText("固件升级失败");
		}
		quitTex.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dlg.dismiss();

				ActionData.setmUpdateType(0);
				ActionData.setmHardwareUpdateType(0);
				RefreshHardware.currentBigPosi = 0;
				RefreshHardware.clearCount = 0;
				finish();
				overridePendingTransition(0, R.anim.close_right_out);
			}
		});
	}

	private void stopUpdate() {
		// An mUpdateType of 0 closes the screen at once; any other value shows a confirmation
		// dialog first.
		if (ActionData.getmUpdateType() == 0) {
			finish();
			overridePendingTransition(0, R.anim.close_right_out);
		} else {
			final AlertDialog dlg = new AlertDialog.Builder(UpdateHardwareActivity.this)
					.create();
			dlg.setCancelable(false);
			dlg.show();
			Window window = dlg.getWindow();
			window.setContentView(R.layout.dialog_menu_quit);

			TextView quitTex = (TextView) window.findViewById(R.id.dialog_quit);
			TextView cancelTex = (TextView) window.findViewById(R.id.dialog_cancel);
			TextView dialog_context = (TextView) window
					.findViewById(R.id.dialog_context);
			dialog_context.setText("确定要停止固件更新？");
			quitTex.setText("确定");
			cancelTex.setText("取消");
			quitTex.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dlg.dismiss();

					// Confirming resets both ActionData update types before closing.
					ActionData.setmUpdateType(0);
					ActionData.setmHardwareUpdateType(0);
					finish();
					overridePendingTransition(0, R.anim.close_right_out);
				}
			});
			cancelTex.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dlg.dismiss();
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		// The back key takes the same stop path as the title's back image.
		stopUpdate();
	}

}
