/*
 * Holds process-wide BLE and pet state in static fields, each read and written through a static
 * getter and setter that do no checks, so whatever any caller sets last is what every other caller
 * reads.
 */
package com.belvafen.test;

public class ActionData {
	/**
	 * Starts at zero, and the setter stores any int, negatives included.
	 */
	private static int maxConnectCount = 0;// 记录最大连接的次数

	public static int getMaxConnectCount() {
		return maxConnectCount;
	}

	public static void setMaxConnectCount(int maxConnectCount) {
		ActionData.maxConnectCount = maxConnectCount;
	}

	/**
	 * Both update-type numbers start at 0; this class gives them no meaning beyond storing them.
	 */
	private static int mUpdateType = 0;
	private static int mHardwareUpdateType = 0;

	/**
	 * ble固件升级的状态编号
	 */
	public static int getmHardwareUpdateType() {
		return mHardwareUpdateType;
	}

	public static void setmHardwareUpdateType(int mHardwareUpdateType) {
		ActionData.mHardwareUpdateType = mHardwareUpdateType;
	}

	/**
	 * 自带广播的状态编号
	 */
	public static int getmUpdateType() {
		return mUpdateType;
	}

	public static void setmUpdateType(int mUpdateType) {
		ActionData.mUpdateType = mUpdateType;
	}

	/**
	 * The getter's doc limits this to 0 or 1, but the setter stores any int unchanged.
	 */
	private static int mConnectState = 0;

	/**
	 * 记录连接状态
	 * 
	 * @return 0表示：没有连接上 1；表示连接上
	 */
	public static int getmConnectState() {
		return mConnectState;
	}

	/**
	 * 设置连接状态
	 * 
	 * @param mConnectState
	 *            0:表示设备没有连接上 1：表示设备连接上
	 */
	public static void setmConnectState(int mConnectState) {
		ActionData.mConnectState = mConnectState;
	}

	/**
	 * 设置获取电量标记
	 */
	public static String BLEBATTERY = null;

	/**
	 * 获取ble电量
	 */
	public static String getBLEBATTERY() {
		// Returns null until setBLEBATTERY runs; the field is also public, so it can be written
		// directly without the setter.
		return BLEBATTERY;
	}

	public static void setBLEBATTERY(String bLEBATTERY) {
		BLEBATTERY = bLEBATTERY;
	}

	private static boolean isAcceptHeath = false;// true进行测心率接收数据标志位

	public static boolean isAcceptHeath() {
		return isAcceptHeath;
	}

	public static void setAcceptHeath(boolean isAcceptHeath) {
		ActionData.isAcceptHeath = isAcceptHeath;
	}

	/**
	 * Both flags start false and change only when set from outside.
	 */
	private static boolean isAutoSound = false;
	private static boolean petIsSaying = false;

	public static boolean isAutoSound() {
		return isAutoSound;
	}

	public static void setAutoSound(boolean isAutoSound) {
		ActionData.isAutoSound = isAutoSound;
	}

	public static boolean isPetIsSaying() {
		return petIsSaying;
	}

	public static void setPetIsSaying(boolean petIsSaying) {
		ActionData.petIsSaying = petIsSaying;
	}

}
