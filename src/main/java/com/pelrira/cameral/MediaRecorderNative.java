/*
 * Records each segment with Android's MediaRecorder into a file opened as a RandomAccessFile and
 * handed over as a file descriptor. startRecord makes the directory, adds a part to the
 * MediaObject, unlocks the camera for the recorder and starts it. stopRecord stops and releases
 * the recorder, relocks the camera, closes the file and stamps the part's end time. mFile is
 * non-null exactly while a segment is open.
 */
package com.pelrira.cameral;

import android.hardware.Camera;
import android.media.MediaRecorder;

import com.pelrira.camera.model.MediaObject;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 用MediaRecorder把每段录成输出目录下的一个mp4
 */
public class MediaRecorderNative extends MediaRecorderBase {
	private MediaRecorder mMediaRecorder;
	private MediaObject.MediaPart mPart;
	private RandomAccessFile mFile;

	@Override
	public MediaObject.MediaPart startRecord() {
		if (camera == null) {
			return null;
		}
		// 之前的碎片可能连目录一起删了
		new File(mMediaObject.outputDirectory).mkdirs();
		// The part is added before recording starts, so from this point getDuration counts it up
		// to the current time.
		mPart = mMediaObject.buildMediaPart();
		try {
			mFile = new RandomAccessFile(mPart.mediaPath, "rw");
			// The camera must be unlocked before setCamera so the recorder can take it; stopRecord
			// locks it again.
			camera.unlock();
			mMediaRecorder = new MediaRecorder();
			mMediaRecorder.setCamera(camera);
			// Order matters for MediaRecorder: sources first, then output format, then encoders,
			// size and bit rate; otherwise it throws IllegalStateException. The settings are
			// 640×480 at 1,048,576 bits per second.
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			mMediaRecorder.setVideoSize(640, 480);
			mMediaRecorder.setVideoEncodingBitRate(1024 * 1024);
			// 270 for the front camera and 90 for the back camera make the saved file play upright
			// in portrait.
			mMediaRecorder.setOrientationHint(mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90);
			mMediaRecorder.setOutputFile(mFile.getFD());
			mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
			mMediaRecorder.prepare();
			mMediaRecorder.start();
			return mPart;
		} catch (Exception e) {
			log(e);
			// Cleanup for any step that failed: stopRecord undoes what had started, and the part
			// is removed and its file deleted so no half-made segment is counted. Null tells the
			// caller nothing is recording.
			stopRecord();
			mMediaObject.removePart(mPart);
			new File(mPart.mediaPath).delete();
			return null;
		}
	}

	@Override
	public void stopRecord() {
		// With no open segment this returns at once, which is why release can call it
		// unconditionally.
		if (mFile == null) {
			return;
		}
		if (mMediaRecorder != null) {
			try {
				mMediaRecorder.stop();
			} catch (RuntimeException e) {
				// 刚开始就停止时没有数据
				log(e);
			}
			mMediaRecorder.release();
			mMediaRecorder = null;
			camera.lock();
		}
		try {
			mFile.close();
		} catch (IOException e) {
			log(e);
		}
		mFile = null;
		// Setting endTime freezes the part's duration.
		mPart.endTime = System.currentTimeMillis();
	}

	/**
	 * 音频由MediaRecorder直接录制, 没有单独的音频线程送数据
	 */
	@Override
	public void receiveAudioData(byte[] sampleBuffer, int len) {
	}

	@Override
	public void onAudioError(int what, String msg) {
		// An audio error ends the current segment.
		stopRecord();
	}
}
