package com.pelrira.Bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import com.belvafen.test.ActionData;
import com.belvafen.test.Constant;

/**
 * 智件管理: binds BluetoothLeService, keeps the bonded collar's address (prefs "pelrira" key "mac")
 * and hands every collar event to the screens' listeners, always on the main thread.
 */
public class BluetoothBLEManager implements BluetoothLeService.Callback {

	public interface onBLEInfoListener {
		void onBerry(String data, String info);
	}

	public interface onBLEStateListener {
		void onBLEServicesDiscovered(String data, String info);

		void onBLEDisconnected(String data, String info);

		void onBLEDataAvailable(String action, String info);

		void onBLEConnected(String data, String info);

		void onBLEConnecting(String data, String info);

		void onBLEConnectedFail(String data, String info);

		void onBLEUnBond(String data, String info);

		void onBLEBond(String data, String info);
	}

	public interface onBLEUpdateListener {
		void onSucceed(String deviceAddress, String deviceName);

		void onSending(String deviceAddress, String deviceName);

		void onFailed(String deviceAddress, String deviceName);
	}

	public interface onBLEMotionVersionListener {
		void onBLEMotionVersion(String deviceAddress, String version);
	}

	public interface onBLEHardwareVersionListener {
		void onBLEHardwareVersion(String deviceAddress, String version);
	}

	public interface onBLEHardwareStateListener {
		void onBLEHardwareState(String address, int state, boolean isSendSucess);
	}

	private static final int CONNECTING = 1, CONNECTED = 2, DISCOVERED = 3, DISCONNECTED = 4,
			FAIL = 5, BOND = 6, UNBOND = 7, DATA = 8;
	// 读FFF4的目的: 回包(升级), 动作, 电量
	private static final int READ_ACK = 0, READ_ACTION = 1, READ_BERRY = 2;

	private static BluetoothBLEManager instance = null;

	public boolean mConnected = false;

	private Context context;
	private SharedPreferences mSharedPreferences;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private BluetoothLeService mBluetoothLeService;
	private String mAddress = "";
	private boolean mScanning = false;
	private int mRead = READ_ACK;
	private long mPeriod = BluetoothConstans.SCAN_PERIOD;
	private MotionData mMotionData;
	private long mTimeBase = -1;
	private long mCurrentTime = 0;

	private onBLEInfoListener mInfoListener;
	private onBLEStateListener mStateListener;
	private onBLEUpdateListener mUpdateListener;
	private onBLEMotionVersionListener mMotionVersionListener;
	private onBLEHardwareVersionListener mHardwareVersionListener;
	private onBLEHardwareStateListener mHardwareStateListener;

	private BluetoothBLEManager(Context context) {
		this.context = context;
		mSharedPreferences = context.getSharedPreferences("pelrira", Context.MODE_PRIVATE);
	}

	public static BluetoothBLEManager getInstance(Context context) {
		if (instance == null) {
			instance = new BluetoothBLEManager(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * What the collar sends, turned into what the screens parse (the only place that does it):
	 * - FFF4 status (read, or notified outside an update): byte 0 = action number (0 = none), byte
	 * 1 = battery level (30..100, see BluetoothTookit.getBattery); each becomes a decimal string,
	 * "" when the byte is missing.
	 * - FFF4 answer to an update step (firmware or motion): byte 0 = 0x01 done, anything else failed.
	 * - 180A 2A27 (firmware) / 2A28 (motion) versions: text.
	 */
	private static String decimal(byte[] value, int i) {
		return value != null && value.length > i ? String.valueOf(value[i] & 0xFF) : "";
	}

	private static boolean isAck(byte[] value) {
		return value != null && value.length > 0 && value[0] == 1;
	}

	private ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service).getService();
			mBluetoothLeService.setCallback(BluetoothBLEManager.this);
			Constant.setServiceRegist(true);
			Constant.setmBluetoothLeService(mBluetoothLeService);
			start();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBluetoothLeService = null;
			mConnected = false;
			Constant.setServiceRegist(false);
			Constant.setmBluetoothLeService(null);
		}
	};

	/**
	 * type "1" comes from the bond button and the card, "2" after the bond dialog; both go the
	 * same way: a stored mac is connected, otherwise the collar is searched for (service FFF0). ms
	 * is how long the search or the connection may take.
	 */
	public void bindLeService(String type, int ms) {
		mPeriod = ms;
		if (mBluetoothLeService == null) {
			context.bindService(new Intent(context, BluetoothLeService.class), mServiceConnection,
					Context.BIND_AUTO_CREATE);
		} else {
			start();
		}
	}

	private void start() {
		state(CONNECTING, mAddress, "");
		String mac = mSharedPreferences.getString("mac", null);
		if (mac != null && mac.length() == 17) {
			mAddress = mac;
			mBluetoothLeService.connect(mac);
		} else {
			mScanning = true;
			mBluetoothLeService.startLeScan();
		}
		mHandler.removeCallbacks(mTimeout);
		mHandler.postDelayed(mTimeout, mPeriod);
	}

	private Runnable mTimeout = new Runnable() {

		@Override
		public void run() {
			if (mScanning) {
				stopLeScan();
				state(FAIL, mAddress, "未找到智件");
			} else if (!mConnected) {
				mBluetoothLeService.close();
				state(FAIL, mAddress, "智件连接失败");
			}
		}
	};

	public void unbindLeService() {
		mHandler.removeCallbacks(mTimeout);
		if (mBluetoothLeService != null) {
			mBluetoothLeService.close();
			context.unbindService(mServiceConnection);
			mBluetoothLeService = null;
		}
		mScanning = false;
		mConnected = false;
		Constant.setServiceRegist(false);
		Constant.setmBluetoothLeService(null);
	}

	public void stopLeScan() {
		mScanning = false;
		mHandler.removeCallbacks(mTimeout);
		if (mBluetoothLeService != null) {
			mBluetoothLeService.stopLeScan();
		}
	}

	public void disconnect() {
		if (mBluetoothLeService != null) {
			mBluetoothLeService.disconnect();
		}
	}

	public void readAction() {
		readFFF4(READ_ACTION);
	}

	public void readBerry() {
		readFFF4(READ_BERRY);
	}

	public void readDataFromCharacteristicFFF4() {
		readFFF4(READ_ACK);
	}

	private void readFFF4(int type) {
		mRead = type;
		read(BluetoothConstans.UUID_SERVICE, BluetoothConstans.UUID_CHAR_READ);
	}

	public void readFirmwareVersion() {
		read(BluetoothConstans.UUID_HARDWARES, BluetoothConstans.UUID_HARDWARE);
	}

	public void readMotionVersion() {
		read(BluetoothConstans.UUID_HARDWARES, BluetoothConstans.UUID_SOFTWARE);
	}

	private void read(String service, String uuid) {
		if (mBluetoothLeService != null) {
			mBluetoothLeService.readCharacteristic(service, uuid);
		}
	}

	/**
	 * Writes data to characteristic FFF0+ch of service FFF0 (5: FFF5, 3: FFF3). response 1 writes
	 * with the collar's write response, 0 without.
	 */
	public void writeDataToCharacteristic(byte[] data, int ch, int response) {
		if (mBluetoothLeService != null) {
			mBluetoothLeService.writeCharacteristic(BluetoothConstans.UUID_SERVICE,
					BluetoothConstans.UUID_SERVICE.replace("FFF0", "FFF" + ch), data,
					response == 1 ? BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
							: BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
		}
	}

	/**
	 * 发送动作数据 motion.dat: one frame at a time, the next after the collar's answer on FFF4; a
	 * failed frame is sent again, three failures on one frame end the update.
	 */
	public void updateVersion(Context context) {
		mMotionData = MotionData.getMotionData(context);
		mMotionData.init("motion.dat");
		sendMotion(mMotionData.sendData(false));
	}

	private void onMotionAck(boolean ok) {
		if (ok) {
			sendMotion(mMotionData.sendData(true));
		} else if (MotionData.isFail(MotionData.currentblock)) {
			mMotionData = null;
			if (mUpdateListener != null) {
				mUpdateListener.onFailed(mAddress, "");
			}
		} else {
			sendMotion(mMotionData.sendData(false));
		}
	}

	private void sendMotion(byte[] frame) {
		if (frame == null) {
			mMotionData = null;
			if (mUpdateListener != null) {
				mUpdateListener.onSucceed(mAddress, "");
			}
		} else {
			writeDataToCharacteristic(frame, 5, 1);
			if (mUpdateListener != null) {
				mUpdateListener.onSending(mAddress, "");
			}
		}
	}

	// 计时: ms since the last setmCurrentTime, counted once setTimer has started it
	public void setTimer() {
		mTimeBase = SystemClock.uptimeMillis() - mCurrentTime;
	}

	public void setmCurrentTime(long time) {
		mCurrentTime = time;
		if (mTimeBase >= 0) {
			mTimeBase = SystemClock.uptimeMillis() - time;
		}
	}

	public long getmCurrentTime() {
		return mTimeBase < 0 ? mCurrentTime : SystemClock.uptimeMillis() - mTimeBase;
	}

	public void setOnBLEInfoListener(onBLEInfoListener l) {
		mInfoListener = l;
	}

	public void setOnBLEStateListener(onBLEStateListener l) {
		mStateListener = l;
	}

	public void setOnBLEUpdateListener(onBLEUpdateListener l) {
		mUpdateListener = l;
	}

	public void setOnBLEMotionVersionListener(onBLEMotionVersionListener l) {
		mMotionVersionListener = l;
	}

	public void setOnBLEHardwareVersionListener(onBLEHardwareVersionListener l) {
		mHardwareVersionListener = l;
	}

	/**
	 * The update screen sets this when it opens; that is the first step (state 0). Each later
	 * answer of the collar reports the step ActionData.getmHardwareUpdateType() has reached.
	 */
	public void setOnBLEHardwareStateListener(final onBLEHardwareStateListener l) {
		mHardwareStateListener = l;
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				l.onBLEHardwareState(mAddress, 0, mConnected);
			}
		});
	}

	// Runs on the main thread.
	private void state(int what, String data, String info) {
		if (mStateListener == null) {
			return;
		}
		switch (what) {
		case CONNECTING:
			mStateListener.onBLEConnecting(data, info);
			break;
		case CONNECTED:
			mStateListener.onBLEConnected(data, info);
			break;
		case DISCOVERED:
			mStateListener.onBLEServicesDiscovered(data, info);
			break;
		case DISCONNECTED:
			mStateListener.onBLEDisconnected(data, info);
			break;
		case FAIL:
			mStateListener.onBLEConnectedFail(data, info);
			break;
		case BOND:
			mStateListener.onBLEBond(data, info);
			break;
		case UNBOND:
			mStateListener.onBLEUnBond(data, info);
			break;
		case DATA:
			mStateListener.onBLEDataAvailable(data, info);
			break;
		}
	}

	// BluetoothLeService.Callback: may come on any thread, so each is handled on the main thread.

	@Override
	public void onLeScan(final BluetoothDevice device) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (mScanning) {
					stopLeScan();
					mAddress = device.getAddress();
					mSharedPreferences.edit().putString("mac", mAddress).commit();
					state(BOND, mAddress, device.getName());
				}
			}
		});
	}

	@Override
	public void onConnectionStateChange(final boolean connected) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (connected) {
					mHandler.removeCallbacks(mTimeout);
					mConnected = true;
					state(CONNECTED, mAddress, "");
				} else if (ActionData.getmConnectState() == 1) {// 解除绑定后断开
					mConnected = false;
					ActionData.setmConnectState(0);
					state(UNBOND, mAddress, "");
				} else if (mConnected) {
					mConnected = false;
					state(DISCONNECTED, mAddress, "");
				} else {
					mHandler.removeCallbacks(mTimeout);
					state(FAIL, mAddress, "智件连接失败");
				}
			}
		});
	}

	@Override
	public void onServicesDiscovered() {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				state(DISCOVERED, mAddress, "");
			}
		});
	}

	@Override
	public void onValue(final String uuid, final byte[] value, boolean notify) {
		final int read = notify ? READ_ACK : mRead;
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (uuid.equalsIgnoreCase(BluetoothConstans.UUID_HARDWARE)) {
					if (mHardwareVersionListener != null) {
						mHardwareVersionListener.onBLEHardwareVersion(mAddress, new String(value));
					}
				} else if (uuid.equalsIgnoreCase(BluetoothConstans.UUID_SOFTWARE)) {
					if (mMotionVersionListener != null) {
						mMotionVersionListener.onBLEMotionVersion(mAddress, new String(value));
					}
				} else if (read == READ_BERRY) {
					if (mInfoListener != null) {
						mInfoListener.onBerry(decimal(value, 1), "");
					}
				} else if (read == READ_ACTION) {
					state(DATA, decimal(value, 0), "");
				} else if (ActionData.getmHardwareUpdateType() > 0 && mHardwareStateListener != null) {
					mHardwareStateListener.onBLEHardwareState(mAddress,
							ActionData.getmHardwareUpdateType(), isAck(value));
				} else if (mMotionData != null) {
					onMotionAck(isAck(value));
				} else {
					state(DATA, decimal(value, 0), "");
				}
			}
		});
	}
}
