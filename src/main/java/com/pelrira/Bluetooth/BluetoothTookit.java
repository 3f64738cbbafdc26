/*
 * Maps a decimal reading string to a battery level in steps of 20.
 */
package com.pelrira.Bluetooth;

public class BluetoothTookit {

	public static int getBattery(String data) {
		int battery = 0;
		System.out.println("电量======" + data);
		if (data != null && !data.equals("")) {
			// 获取电量
			int electric = Integer.parseInt(data);
			if (electric >= 30) {
				electric -= 30;

				// Maps 30 and above onto about 0-100, e.g. "65" gives 35*100/70 = 50, which yields
				// 40; below 30, null or empty input yields 0.
				electric = (electric * 100 / 70);

				if (electric > 90) {
					battery = 100;
				} else if (electric > 70) {
					battery = 80;
				} else if (electric > 50) {
					battery = 60;
				} else if (electric > 30) {
					battery = 40;
				} else {
					battery = 20;
				}
			}
		}
		return battery;
	}
}
