/*
 * Process-wide static settings for the recorder: the video cache path that initialize creates, and
 * a debug flag that MediaRecorderBase.log checks before writing.
 */
package com.pelrira.cameral;

import android.content.Context;

import java.io.File;

/**
 * 拍摄设置
 */
public class VCamera {
	private static String mVideoCachePath;
	private static boolean mDebugMode;

	public static void setVideoCachePath(String path) {
		mVideoCachePath = path;
	}

	public static void setDebugMode(boolean debug) {
		mDebugMode = debug;
	}

	public static boolean isDebugMode() {
		return mDebugMode;
	}

	/**
	 * 建好视频缓存目录
	 */
	public static void initialize(Context context) {
		// setVideoCachePath must be called first: a null path makes new File throw
		// NullPointerException.
		new File(mVideoCachePath).mkdirs();
	}
}
