/*
 * Bitmap helpers: decode options, video thumbnails, saving a JPEG under external storage, and a
 * blur made of two box passes over a copied pixel array.
 */
package com.belvafen.image.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.text.format.DateFormat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class Utils {

	public static BitmapFactory.Options getBitmapOption(int inSampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = inSampleSize;
		return options;
	}

	public static Bitmap getVideoThumbnail(String videoPath, int kind) {
		return ThumbnailUtils.createVideoThumbnail(videoPath, kind);
	}

	public static Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		// OPTIONS_RECYCLE_INPUT recycles the full-size frame once the scaled thumbnail is made.
		return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/** 保存到/Linki/photo/，文件名以"宽h高h"开头；失败返回null */
	public static File saveBitmap(Bitmap bitmap, int w, int h) {
		File dir = new File(Environment.getExternalStorageDirectory() + "/Linki/photo/");
		dir.mkdirs();
		// For w 640 and h 480 the name starts with 640h480h, followed by the formatted time and
		// .jpg.
		File f = new File(dir, w + "h" + h + "h" + DateFormat.format("yyyyMMdd_hhmmss", new Date()) + ".jpg");
		try {
			FileOutputStream fos = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return f;
	}

	/** 模糊：横竖各做一次半径为radius的均值模糊 */
	public static Bitmap fastblur(Context context, Bitmap sentBitmap, int radius) {
		// The copy leaves the caller's bitmap untouched and gives a mutable ARGB_8888 bitmap,
		// which setPixels needs.
		Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		// Horizontal pass: h rows of w pixels each, rows starting w apart, neighbours 1 apart. The
		// next call swaps the roles for a vertical pass over w columns.
		boxBlur(pix, h, w, w, 1, radius);
		boxBlur(pix, w, h, 1, w, radius);
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	// count条线，每条len个像素；线的起点相隔lineStep，像素相隔step
	private static void boxBlur(int[] pix, int count, int len, int lineStep, int step, int r) {
		// Window size; radius 2 averages 5 pixels per output pixel.
		int n = 2 * r + 1;
		int[] out = new int[len];
		for (int i = 0; i < count; i++) {
			int start = i * lineStep;
			int[] sum = new int[4];
			// Seeds the window for pixel 0 with clamping at the edges: for r 2 it sums pixel 0
			// three times, then pixels 1 and 2.
			for (int k = -r; k <= r; k++) {
				add(sum, pix[start + Math.min(Math.max(k, 0), len - 1) * step], 1);
			}
			for (int j = 0; j < len; j++) {
				// Each channel is divided by n separately and repacked as ARGB.
				out[j] = (sum[0] / n) << 24 | (sum[1] / n) << 16 | (sum[2] / n) << 8 | sum[3] / n;
				// Slides the window right by adding the next pixel, clamped to the last one, and
				// removing the leftmost pixel, clamped to the first one.
				add(sum, pix[start + Math.min(j + r + 1, len - 1) * step], 1);
				add(sum, pix[start + Math.max(j - r, 0) * step], -1);
			}
			// Results are written back only after the line is done, so the sliding sums above read
			// the line's unblurred values.
			for (int j = 0; j < len; j++) {
				pix[start + j * step] = out[j];
			}
		}
	}

	private static void add(int[] sum, int p, int sign) {
		// The unsigned shift keeps alpha in 0 to 255, and a sign of -1 removes a pixel from the
		// running sums.
		sum[0] += sign * (p >>> 24);
		sum[1] += sign * ((p >> 16) & 0xff);
		sum[2] += sign * ((p >> 8) & 0xff);
		sum[3] += sign * (p & 0xff);
	}
}
