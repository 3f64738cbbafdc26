/*
 * Holds the camera, the preview surface and the current MediaObject for a recorder whose
 * startRecord and stopRecord come from a subclass. Callers set the output directory and surface
 * holder, then prepare opens the camera and starts the preview. release stops any recording before
 * freeing the camera, and switchCamera is release, then the next camera id, then prepare. When the
 * surface is created later than the camera, surfaceCreated starts the preview at that point.
 */
package com.pelrira.cameral;

import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import com.pelrira.camera.model.MediaObject;

import java.io.IOException;

/**
 * 摄像头预览和拍摄目录, 具体录制由子类完成
 */
public abstract class MediaRecorderBase implements IMediaRecorder, SurfaceHolder.Callback {
	protected static final String TAG = "MediaRecorder";
	protected Camera camera;
	protected int mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
	protected SurfaceHolder mSurfaceHolder;
	protected MediaObject mMediaObject;

	public MediaObject setOutputDirectory(String key, String path) {
		mMediaObject = new MediaObject(key, path);
		return mMediaObject;
	}

	public void setSurfaceHolder(SurfaceHolder holder) {
		mSurfaceHolder = holder;
		holder.addCallback(this);
	}

	/**
	 * 打开摄像头并开始预览, release后可再次调用
	 */
	public void prepare() {
		// Any failure is only logged, and only in debug mode. If open fails, camera stays null and
		// the subclass refuses to record; if only the preview fails, surfaceCreated tries it
		// again.
		try {
			camera = Camera.open(mCameraId);
			// Rotates the preview 90 degrees for a portrait screen.
			camera.setDisplayOrientation(90);
			startPreview();
		} catch (Exception e) {
			log(e);
		}
	}

	private void startPreview() throws IOException {
		camera.setPreviewDisplay(mSurfaceHolder);
		camera.startPreview();
	}

	public void release() {
		stopRecord();
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * 前后摄像头切换
	 */
	public void switchCamera() {
		release();
		// Cycles through camera ids: with two cameras 0 → 1 → 0, and with one camera the id stays
		// 0.
		mCameraId = (mCameraId + 1) % Camera.getNumberOfCameras();
		prepare();
	}

	public static boolean isSupportFrontCamera() {
		return Camera.getNumberOfCameras() > 1;
	}

	protected static void log(Exception e) {
		if (VCamera.isDebugMode()) {
			Log.e(TAG, "", e);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// 界面出来前打开的摄像头此时才有预览
		if (camera != null) {
			try {
				startPreview();
			} catch (IOException e) {
				log(e);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
