package com.yixia.videoeditor.adapter;

/**
 * Stands in for the yixia video editor's native library (UtilityAdapter over libutility.so), of which
 * the app calls only the filter parser set-up. Recording here goes through android.media.MediaRecorder
 * without filters, so there is no parser to create or free.
 */
public class UtilityAdapter {

	public static void initFilterParser() {
	}

	public static void freeFilterParser() {
	}
}
