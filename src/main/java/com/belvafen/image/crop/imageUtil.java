package com.belvafen.image.crop;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class imageUtil {

	/**
	 * Decodes the file shrunk by a power of two until it fits w x h; null when it is no image.
	 */
	public static Bitmap createBitmap(String path, int w, int h) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		while (opts.outWidth / sample > w || opts.outHeight / sample > h) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * Saves as JPEG in /KiKiCamera/ and returns the path, or null when writing fails.
	 */
	public static String saveToLocal(Bitmap bm) {
		File dir = new File(Environment.getExternalStorageDirectory() + "/KiKiCamera/");
		dir.mkdirs();
		File f = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(f);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return f.getAbsolutePath();
	}
}
