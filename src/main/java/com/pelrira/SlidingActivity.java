/*
 * Hosts the main screen: a sliding menu that holds a left menu fragment and a paged center
 * fragment, with menu entries opening other screens and tab buttons switching center pages.
 * onCreate builds the views in init and must run initListener afterwards, because the listener
 * setup uses the page fragment created there. After onStop, a Handler counts one tick per second
 * while isPause stays true; if the count reaches NOTIFYTIME, the status bar notification is
 * replaced, and onRestart ends the count. The back key first goes to the left menu if it is
 * showing. Otherwise it needs a second press within three seconds, which unbinds the BLE service
 * and ends the process through onDestroy.
 */
package com.pelrira;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.belvafen.activity.first.MypetActivity;
import com.belvafen.activity.login.InformationActivity;
import com.belvafen.activity.menu.InviteFriendsActivity;
import com.belvafen.activity.menu.MessageActivity;
import com.belvafen.activity.menu.SettingActivity;
import com.belvafen.activity.menu.TucaoActivity;
import com.belvafen.fragment.LeftFragment;
import com.belvafen.fragment.ViewPageFragment;
import com.belvafen.test.Constant;
import com.belvafen.view.SlidingMenu;
import com.pelrira.Bluetooth.BluetoothBLEManager;

/**
 * 主功能界面框架
 */
public class SlidingActivity extends FragmentActivity {
	SlidingMenu mSlidingMenu;
	LeftFragment leftFragment;
	ViewPageFragment viewPageFragment;

	private BluetoothBLEManager mBluetoothManager;

	// 通知栏定时
	private static int NOTIFYTIME = 60 * 10;
	/**
	 * Counts handler ticks since the last onStop; with NOTIFYTIME at 600 and one tick per second,
	 * the notification fires about ten minutes after the screen stops.
	 */
	private int notifyTimer = 0;
	/**
	 * Set by onStop and cleared by onRestart or by the final tick; a tick that finds it false
	 * posts nothing further, which is how the once-a-second chain ends.
	 */
	private boolean isPause = false;

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The first tick makes the count 1, and the 600th, about 599 seconds later,
				// replaces notification 2 and clears isPause so no further tick is posted.
				if (isPause) {
					notifyTimer++;
					if (notifyTimer == NOTIFYTIME) {
						isPause = false;
						NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						// Id 2 is the id that showDefaultNotification posts with, so any earlier
						// copy is removed before the new one appears.
						notificationManager.cancel(2);
						showDefaultNotification();
					} else {
						handler.sendEmptyMessageDelayed(1, 1000);
					}
				}
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		init();
		initListener();
	}

	public void addPet(View v) {
		Intent intent = new Intent(SlidingActivity.this, MypetActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 112 is the one goToMenu passes when opening settings; only an OK result
		// from there replaces this screen with PropagandaActivity and finishes it.
		switch (requestCode) {
		case 112:
			if (resultCode == RESULT_OK) {
				startActivity(new Intent(this, PropagandaActivity.class));
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				finish();
			}
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void goToMenu(View v) {
		// Menu entries act only while the left menu is showing; showLeftView is called before
		// launching, the same call the back key makes while the menu is showing.
		if (mSlidingMenu.leftIsNotShowing())
			return;
		mSlidingMenu.showLeftView();
		switch (v.getId()) {
		case R.id.menu_icon:// 我的资料
			Intent intent = new Intent(this, InformationActivity.class);
			intent.putExtra("flag", "1");
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.menu_message:// 消息管理
			Intent i = new Intent();
			i.setClass(SlidingActivity.this, MessageActivity.class);
			startActivity(i);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.menu_dog:// 我的宠物
			startActivity(new Intent(SlidingActivity.this,
					WalkRecordActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.menu_set:// 设置
			// Started for a result so that onActivityResult can react to code 112 when settings
			// returns OK.
			startActivityForResult(new Intent(SlidingActivity.this,
					SettingActivity.class), 112);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.menu_invite:// 邀请好友
			startActivity(new Intent(this, InviteFriendsActivity.class));
			// addAnim applies the same push-left transition as the other entries.
			addAnim();
			break;
		case R.id.menu_tucao:// 我要吐槽
			startActivity(new Intent(this, TucaoActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;

		default:
			break;
		}
	}

	@SuppressWarnings("deprecation")
	private void init() {
		mSlidingMenu = (SlidingMenu) findViewById(R.id.slidingMenu);
		// The menu is also stored in Constant, so code outside this activity can reach the same
		// instance.
		Constant.setmSlidingMenu(mSlidingMenu);
		// Left and right panes inflate the same fragment_menu layout; the fragments below are
		// placed into the left_frame and center_frame containers.
		mSlidingMenu.setLeftView(getLayoutInflater().inflate(
				R.layout.fragment_menu, null));
		mSlidingMenu.setRightView(getLayoutInflater().inflate(
				R.layout.fragment_menu, null));
		mSlidingMenu.setCenterView(getLayoutInflater().inflate(
				R.layout.fragment_center, null));
		// Both replacements go through one transaction and one commit, so the menu and center
		// fragments are attached together.
		FragmentTransaction t = this.getSupportFragmentManager()
				.beginTransaction();
		leftFragment = new LeftFragment(this, mSlidingMenu);
		t.replace(R.id.left_frame, leftFragment);

		viewPageFragment = new ViewPageFragment(this, mSlidingMenu);
		t.replace(R.id.center_frame, viewPageFragment);
		t.commit();
	}

	private void initListener() {
		// Sliding is set off for both sides here and again each time a page is selected.
		mSlidingMenu.setCanSliding(false, false);

		mSlidingMenu.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves touches unconsumed, so they continue to the view's own
				// handling.
				return false;
			}
		});

		viewPageFragment.setMyPageChangeListener(new ViewPageFragment.MyPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				mSlidingMenu.setCanSliding(false, false);
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		isPause = true;
		notifyTimer = 0;
		// The absolute uptime of 1000 ms has already passed, so the first tick runs at once. After
		// that the handler reschedules itself every second; a tick still queued from an earlier
		// stop is removed first, so only one chain runs.
		handler.removeMessages(1);
		handler.sendEmptyMessageAtTime(1, 1000);// 发送一个空信息
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		isPause = false;
		notifyTimer = 0;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void showDefaultNotification() {
		/** 定义Notication的各种属性 */
		Notification mNotification = new Notification();
		// 设置显示在手机状态栏的图标
		mNotification.icon = R.drawable.ic_launcher;
		// 通知到达时在状态栏显示的提示信息
		mNotification.tickerText = "出门遛狗的任务还没有完成，请点击查看！";
		// 设置notification产生的时间，这里采用的是当前的系统时间
		mNotification.when = System.currentTimeMillis();
		// 添加震动提示
		mNotification.defaults |= Notification.DEFAULT_VIBRATE;
		// The flags are assigned rather than combined, so the notification carries only
		// auto-cancel and disappears when tapped.
		mNotification.flags = Notification.FLAG_AUTO_CANCEL;

		/** 设置通知栏的标题内容 */
		Intent intent = new Intent(SlidingActivity.this, SlidingActivity.class);
		// Tapping brings back this activity; request code 0 and no flags are passed.
		PendingIntent contentIntent = PendingIntent.getActivity(
				SlidingActivity.this, 0, intent, 0);
		mNotification.setLatestEventInfo(SlidingActivity.this, "通知",
				"出门遛狗的任务还没有完成，请点击查看！", contentIntent);

		/** 发送到通知栏 **/
		NotificationManager man = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		man.notify(2, mNotification);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// An open left menu takes the back press; the press is consumed and nothing else
			// happens.
			if (!mSlidingMenu.leftIsNotShowing()) {
				mSlidingMenu.showLeftView();
				return true;
			}

			// firstTime starts at 0, so the first press always shows the hint; a second press
			// within 3000 ms exits, and a later press just restarts the window.
			long secondTime = System.currentTimeMillis();
			if (secondTime - firstTime > 3000) {
				Toast.makeText(this, "再按一次退出程序...", Toast.LENGTH_SHORT).show();
				firstTime = secondTime;
				return true;
			} else { // 完全退出系统
				if (mBluetoothManager == null) {
					mBluetoothManager = BluetoothBLEManager.getInstance(this);
				}

				// The BLE service is unbound only if Constant records it as registered; closeType
				// 1 then tells onDestroy to end the process with System.exit.
				if (Constant.isServiceRegist()) {
					mBluetoothManager.unbindLeService();
				}
				finish();
				closeType = 1;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	private long firstTime;
	private int closeType = 0;// 是否退出程序

	public void tabBtn(View v) {
		switch (v.getId()) {
		case R.id.tabl1:
			// Tab buttons tabl1 to tabl4 map to pages 0 to 3 of the center pager.
			viewPageFragment.setCurrentPage(0);
			break;
		case R.id.tabl2:
			viewPageFragment.setCurrentPage(1);
			break;
		case R.id.tabl3:
			viewPageFragment.setCurrentPage(2);
			break;
		case R.id.tabl4:
			viewPageFragment.setCurrentPage(3);
			break;

		default:
			break;
		}
	}

	public void addAnim() {
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending tick so the notification chain cannot run after the activity is gone.
		handler.removeMessages(1);
		if (mBluetoothManager == null) {
			mBluetoothManager = BluetoothBLEManager.getInstance(this);
		}
		if (Constant.isServiceRegist()) {
			mBluetoothManager.unbindLeService();
		}

		// Only the double back press sets closeType, so other destroys leave the process running.
		if (closeType == 1) {
			System.exit(0);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 保存当前遛狗时间
		if (Constant.isWalking() && Constant.getPf() != null) {
			// While a walk is in progress, its state is saved through the object held by Constant
			// before the activity may be killed.
			Constant.getPf().saveWalkingDogSp();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A missing "tab" extra reads as 0 and keeps the current page; only 1 switches to page 1.
		int tab = intent.getIntExtra("tab", 0);
		if (tab == 1) {
			viewPageFragment.setCurrentPage(1);
		}
	}

}
