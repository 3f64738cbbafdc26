/*
 * Scans for BLE devices that advertise the BluetoothConstans.UUID_SERVICE service, keeps at most
 * one GATT connection in mBluetoothGatt, and passes every scan hit, connection change, service
 * discovery and characteristic value to the single Callback. A client binds, gets the instance
 * through LocalBinder and calls setCallback before startLeScan or connect, because events go to
 * mCallback without a null check. Reads and writes only find their characteristic after service
 * discovery has run on the current connection. connect replaces the connection, the GATT callback
 * sets or clears it, and close or unbinding drops it together with any scan.
 */
package com.pelrira.Bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.UUID;

/**
 * 智件的GATT工作: 搜索(服务FFF0)、连接、发现服务、打开FFF4通知、读写特征值。
 * Every event goes to the Callback (BluetoothBLEManager) on the thread it happens on.
 */
public class BluetoothLeService extends Service {

	/**
	 * Called on the Bluetooth callback threads, not the main thread, so implementations must hand
	 * UI work over themselves.
	 */
	public interface Callback {
		void onLeScan(BluetoothDevice device);

		void onConnectionStateChange(boolean connected);

		void onServicesDiscovered();

		// notify: true for a notification, false for the answer to a read
		void onValue(String uuid, byte[] value, boolean notify);
	}

	/**
	 * Gives a client bound in the same process the service object itself, so it can call
	 * setCallback, connect and the read/write methods directly.
	 */
	public class LocalBinder extends Binder {
		public BluetoothLeService getService() {
			return BluetoothLeService.this;
		}
	}

	// Client Characteristic Configuration
	private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

	private final IBinder mBinder = new LocalBinder();
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	private Callback mCallback;

	@Override
	public void onCreate() {
		super.onCreate();
		mBluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Unbinding stops any scan and closes the connection, so nothing stays open once the client
	 * lets go.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		close();
		return super.onUnbind(intent);
	}

	public void setCallback(Callback callback) {
		mCallback = callback;
	}

	/**
	 * Only the device is passed on; the rssi and scan record are dropped, and the same device can
	 * be reported many times during one scan.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			mCallback.onLeScan(device);
		}
	};

	/**
	 * The UUID filter limits results to devices advertising the service; false means the adapter
	 * refused to start the scan.
	 */
	public boolean startLeScan() {
		return mBluetoothAdapter.startLeScan(
				new UUID[] { UUID.fromString(BluetoothConstans.UUID_SERVICE) }, mLeScanCallback);
	}

	public void stopLeScan() {
		mBluetoothAdapter.stopLeScan(mLeScanCallback);
	}

	/**
	 * Any earlier connection is closed first, so at most one GATT is held. With autoConnect false
	 * this is a direct attempt, and the field is assigned at once, before any state change
	 * arrives.
	 */
	public void connect(String address) {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
		}
		mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false,
				mGattCallback);
	}

	public void disconnect() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
		}
	}

	/**
	 * Can be called repeatedly: the null check skips the GATT once it has been cleared.
	 */
	public void close() {
		stopLeScan();
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
	}

	/**
	 * Returns null when there is no connection, when the service is not (yet) discovered, or when
	 * it lacks the characteristic; a malformed UUID string throws IllegalArgumentException.
	 */
	private BluetoothGattCharacteristic getCharacteristic(String service, String uuid) {
		BluetoothGattService s = mBluetoothGatt == null ? null
				: mBluetoothGatt.getService(UUID.fromString(service));
		return s == null ? null : s.getCharacteristic(UUID.fromString(uuid));
	}

	/**
	 * True only means the read was queued; its value arrives later through onValue with notify
	 * false.
	 */
	public boolean readCharacteristic(String service, String uuid) {
		BluetoothGattCharacteristic c = getCharacteristic(service, uuid);
		return c != null && mBluetoothGatt.readCharacteristic(c);
	}

	/**
	 * writeType is one of BluetoothGattCharacteristic's WRITE_TYPE constants; false means either
	 * the characteristic is missing or the write could not be queued.
	 */
	public boolean writeCharacteristic(String service, String uuid, byte[] value, int writeType) {
		BluetoothGattCharacteristic c = getCharacteristic(service, uuid);
		if (c == null) {
			return false;
		}
		c.setValue(value);
		c.setWriteType(writeType);
		return mBluetoothGatt.writeCharacteristic(c);
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// Discovery starts right after the connect report; until it completes,
			// getCharacteristic finds nothing.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				mBluetoothGatt = gatt;
				mCallback.onConnectionStateChange(true);
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// The field is cleared only if it still holds this gatt, so a late disconnect from
				// a connection already replaced by connect does not wipe the newer one.
				gatt.close();
				if (gatt == mBluetoothGatt) {
					mBluetoothGatt = null;
				}
				mCallback.onConnectionStateChange(false);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			// 打开FFF4通知
			BluetoothGattCharacteristic c = getCharacteristic(BluetoothConstans.UUID_SERVICE,
					BluetoothConstans.UUID_CHAR_NOTIFY);
			// setCharacteristicNotification only routes notifications locally; the peripheral
			// sends them only once ENABLE_NOTIFICATION_VALUE is written to its CCC descriptor, so
			// both steps are needed.
			if (c != null) {
				gatt.setCharacteristicNotification(c, true);
				BluetoothGattDescriptor d = c.getDescriptor(CCC);
				if (d != null) {
					d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					gatt.writeDescriptor(d);
				}
			}
			mCallback.onServicesDiscovered();
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic c,
				int status) {
			// Failed reads are dropped, so the caller gets no onValue for them.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				mCallback.onValue(c.getUuid().toString(), c.getValue(), false);
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic c) {
			// The uuid comes from UUID.toString and is lowercase, so comparisons against uppercase
			// constants need to ignore case.
			mCallback.onValue(c.getUuid().toString(), c.getValue(), true);
		}
	};
}
