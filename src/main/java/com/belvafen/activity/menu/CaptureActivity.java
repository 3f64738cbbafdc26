/*
 * Scans QR codes live: the preview surface's lifecycle opens and releases the camera, and every
 * preview frame goes to one shared QRCodeReader. The camera exists only between surfaceCreated and
 * surfaceDestroyed, so frames are decoded only while it is open. After the first successful decode
 * the frame callback is removed and the text appears in a toast, while the preview keeps running.
 */
package com.belvafen.activity.menu;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pelrira.R;

import java.io.IOException;

/**
 * 扫一扫: decodes QR codes from the camera preview and shows the text.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	private Camera camera;
	/**
	 * One reader is reused for every frame and reset after each attempt, so it holds no state from
	 * one frame to the next.
	 */
	private QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_capture);
		SurfaceView preview = (SurfaceView) findViewById(R.id.preview_view);
		preview.getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The callback is cleared before stopping so no frame arrives at a released camera.
		// Setting camera to null makes a second destroy call do nothing.
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The preview is NV21, whose first width*height bytes are the luminance plane.
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
				size.width, size.height, 0, 0, size.width, size.height, false);
		try {
			// Throws a ReaderException when the frame holds no readable code, which sends control
			// to the empty catch.
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			// One result per scan: later frames are no longer decoded.
			camera.setPreviewCallback(null);
			Toast.makeText(this, result.getText(), Toast.LENGTH_LONG).show();
		} catch (ReaderException e) {
			// no QR code in this frame
		} finally {
			// reset runs after a success and after a failure alike, so each frame starts from a
			// clean reader.
			reader.reset();
		}
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(0, R.anim.close_right_out);
	}
}
