/*
 * Looks an image up in the memory cache, then in the file cache, and starts a download thread when
 * both miss. On success the bitmap is stored in both caches and set on the view through a
 * main-thread handler.
 */
package com.belvafen.image.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncImageLoader {

	private MemoryCache memoryCache;
	private FileCache fileCache;
	/**
	 * Bound to the main looper, so setImageBitmap always runs on the UI thread even though the
	 * download runs on its own thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public AsyncImageLoader(Context context, MemoryCache memoryCache, FileCache fileCache) {
		this.memoryCache = memoryCache;
		this.fileCache = fileCache;
	}

	/**
	 * 有缓存直接返回图片；否则返回null，在后台下载后设置到imageView。saveFile为true时图片也存入文件缓存。
	 */
	public Bitmap loadBitmap(final ImageView imageView, final String url, final boolean saveFile) {
		Bitmap bitmap = memoryCache.get(url);
		final File file = fileCache.getFile(url);
		// The file cache is read only when saveFile is true, so calls with false always download
		// on a memory miss even if a file exists.
		if (bitmap == null && saveFile && file.exists()) {
			bitmap = BitmapFactory.decodeFile(file.getPath());
			if (bitmap != null) {
				memoryCache.put(url, bitmap);
			}
		}
		if (bitmap != null) {
			return bitmap;
		}
		// Each miss starts a new plain thread.
		new Thread() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					InputStream is = conn.getInputStream();
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					int len;
					while ((len = is.read(buf)) > 0) {
						bos.write(buf, 0, len);
					}
					is.close();
					conn.disconnect();
					byte[] data = bos.toByteArray();
					final Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
					// Data that does not decode is neither written to disk nor cached, and the
					// view is left unchanged.
					if (b == null) {
						return;
					}
					if (saveFile) {
						FileOutputStream fos = new FileOutputStream(file);
						fos.write(data);
						fos.close();
					}
					memoryCache.put(url, b);
					handler.post(new Runnable() {
						public void run() {
							imageView.setImageBitmap(b);
						}
					});
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
		// Null here means the image will arrive later through the handler, or not at all if the
		// download fails.
		return null;
	}
}
