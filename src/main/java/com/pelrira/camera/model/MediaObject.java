/*
 * Tracks one recording as an ordered list of segments under outputDirectory. buildMediaPart names
 * each new segment after the list's current size and stamps its start, the recorder sets endTime
 * when the segment stops, and getDuration sums the parts.
 */
package com.pelrira.camera.model;

import java.util.LinkedList;

/**
 * 一次拍摄: 输出目录和录下的各个分段
 */
public class MediaObject {
	/** 拍摄的key, 也是输出目录名 */
	public final String key;
	public final String outputDirectory;
	private LinkedList<MediaPart> mMediaList = new LinkedList<MediaPart>();

	public MediaObject(String key, String outputDirectory) {
		this.key = key;
		this.outputDirectory = outputDirectory;
	}

	/**
	 * 新建一个分段, 文件为输出目录下的<序号>.mp4
	 */
	public MediaPart buildMediaPart() {
		MediaPart part = new MediaPart();
		// The name comes from the current list size: the first part is 0.mp4 and the third is
		// 2.mp4.
		part.mediaPath = outputDirectory + "/" + mMediaList.size() + ".mp4";
		part.startTime = System.currentTimeMillis();
		mMediaList.add(part);
		return part;
	}

	public void removePart(MediaPart part) {
		mMediaList.remove(part);
	}

	/**
	 * 各分段时长之和(毫秒)
	 */
	public int getDuration() {
		int duration = 0;
		for (MediaPart part : mMediaList) {
			duration += part.getDuration();
		}
		return duration;
	}

	public static class MediaPart {
		public String mediaPath;
		public long startTime;
		public long endTime;

		public int getDuration() {
			// An endTime of 0 means the part is still recording, so its length is measured up to
			// now. The int result covers about 24 days in milliseconds.
			return (int) ((endTime > 0 ? endTime : System.currentTimeMillis()) - startTime);
		}
	}
}
