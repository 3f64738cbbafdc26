/*
 * Shared string constants naming one service with write, notify and read characteristics, a second
 * service with software and hardware entries, and a scan period.
 */
package com.pelrira.Bluetooth;

public class BluetoothConstans {
	public static final String UUID_SERVICE = "0000FFF0-0000-1000-8000-00805F9B34FB";
	public static final String UUID_CHAR_WRITE = "0000FFF5-0000-1000-8000-00805F9B34FB";
	public static final String UUID_CHAR_NOTIFY = "0000FFF4-0000-1000-8000-00805F9B34FB";
	/**
	 * Holds the same UUID string as UUID_CHAR_NOTIFY, so reads and notifications address one
	 * characteristic.
	 */
	public static final String UUID_CHAR_READ = "0000FFF4-0000-1000-8000-00805F9B34FB";

	public static final String UUID_HARDWARES = "0000180A-0000-1000-8000-00805F9B34FB";
	public static final String UUID_SOFTWARE = "00002A28-0000-1000-8000-00805F9B34FB";
	public static final String UUID_HARDWARE = "00002A27-0000-1000-8000-00805F9B34FB";

	public static final long SCAN_PERIOD = 8000;
}
