/*
 * Loads a motion file from external storage and hands it out as 15-byte frames, one 12-byte block
 * per call, then an end frame carrying the file size. Block counters are static and shared.
 * getMotionData resets them, init loads the bytes and counts blocks, and sendData(true) advances
 * while sendData(false) rebuilds the current frame.
 */
package com.pelrira.Bluetooth;

import android.content.Context;
import android.os.Environment;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class MotionData {

	public byte[] data;
	public int size;
	public int offset;

	public static int blocksize = 12;
	public static int block;
	public static int currentblock = 0;

	public static int mCurrentPosition = -1;
	public static int failCount = 0;

	Context context;

	private static MotionData instance = null;

	public MotionData(Context context) {
		this.context = context;
	}

	/**
	 * Only the first call's context is kept; each call zeroes block and currentblock, so init must
	 * run afterwards before frames are sent.
	 */
	public static MotionData getMotionData(Context context) {
		if (instance == null) {
			instance = new MotionData(context);
		}
		block = 0;
		currentblock = 0;
		return instance;
	} 
 
	/**
	 * Counts consecutive calls for one position and returns true from the third on, e.g. 5,5,5
	 * give false,false,true; a new position restarts the count at 1.
	 */
	public static boolean isFail(int position) {
		if (mCurrentPosition == position) {
			failCount++;
		} else {
			mCurrentPosition = position;
			failCount = 1;
		}

		if (failCount < 3) {
			return false;
		} else {
			return true;
		}
	}

	public void init(String filename) {
		InputStream ins = null;
		try {
			ins = new FileInputStream(Environment.getExternalStorageDirectory()
					+ "/Linki/motion/" + filename);
			DataInputStream dis = new DataInputStream(ins);
			int length;
			length = dis.available();
			data = new byte[length];
			dis.read(data);
			size = length;
			offset = 0;
			// Rounds up, e.g. 25 bytes give 3 blocks, the last holding one byte and eleven zero
			// pads.
			if (size % blocksize == 0) {
				block = size / blocksize;
			} else {
				block = size / blocksize + 1;
			}
			currentblock = 0;
			dis.close();
			ins.close();

			mCurrentPosition = -1;
			failCount = 0;

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// closes the file also when reading it failed
			if (ins != null) {
				try {
					ins.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public String printHexString(byte b) {
		String hex = Integer.toHexString(b & 0xFF);
		if (hex.length() == 1) {
			hex = '0' + hex;
		}
		return hex.toUpperCase();
	}

	public byte[] sendData(boolean next) {
		if (next) {
			currentblock++;
		}

		if (currentblock < block) {
			byte[] action = new byte[15]; // 数据帧
			char sum = 0;
			action[0] = (byte) Integer.parseInt("88", 16);
			sum += action[0];
			action[1] = (byte) currentblock;
			sum += action[1];
			offset = currentblock * 12;
			for (int i = 2; i < 14; i++) {
				if (offset < size) {
					action[i] = data[offset];
				} else {
					action[i] = 0;
				}
				sum += action[i];
				offset++;
			}

			// The checksum is the low byte of the sum of bytes 0 to 13; char arithmetic wraps but
			// keeps those low 8 bits.
			action[14] = (byte) sum;
			String log = "";
			for (int i = 0; i < action.length; i++) {
				log += printHexString(action[i]);
			}
			System.out.println("=====" + log);
			return action;
		} else if (currentblock == block) {
			// 发送结束命令
			char sum = 0;
			byte[] action = new byte[15];
			action[0] = (byte) Integer.parseInt("88", 16);
			action[1] = (byte) Integer.parseInt("A0", 16);
			sum += action[0];
			sum += action[1];
			// The end frame payload is the file size as two big-endian bytes followed by ten
			// zeros.
			short crc = (short) size;
			byte[] crcBytes = new byte[]{
					(byte) (crc >> 8), (byte) (crc >> 0),
                    };
			 
			int position = 0;
			for (int i = 2; i < 14; i++) {
				if (position < 2) {
					action[i] = crcBytes[position];
					position++;
				} else {
					action[i] = 0;
				}
				sum += action[i];
			}
			action[14] = (byte) sum;
			String log = "";
			for (int i = 0; i < action.length; i++) {
				log += printHexString(action[i]);
			}
			System.out.println("结束命令=====" + log);
			return action;
		}
		// Once currentblock passes the end frame there is nothing left to send, so null is
		// returned.
		return null;
	}
}
