/*
 * crop must run before cropAndSave: it stores the bitmap, works out the centred square and has the
 * view outline it, and cropAndSave then cuts that same square out of the stored bitmap.
 */
package com.belvafen.image.crop;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;

/**
 * Square crop for the avatar: the largest centred square of the picture.
 */
public class CropImage {

	private CropImageView mImageView;
	private Bitmap mBitmap;
	private int left, top, side;

	public CropImage(Activity activity, CropImageView imageView, Handler handler) {
		mImageView = imageView;
	}

	public void crop(Bitmap b) {
		mBitmap = b;
		// For 400 by 300 the side is 300, left is 50 and top is 0.
		side = Math.min(b.getWidth(), b.getHeight());
		left = (b.getWidth() - side) / 2;
		top = (b.getHeight() - side) / 2;
		mImageView.setCropRect(new RectF(left, top, left + side, top + side));
	}

	public Bitmap cropAndSave() {
		return Bitmap.createBitmap(mBitmap, left, top, side, side);
	}
}
