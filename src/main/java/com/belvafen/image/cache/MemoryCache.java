package com.belvafen.image.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * One static LRU shared by every instance. The size of 30 counts entries, not bytes, so at most 30
 * bitmaps are held.
 */
public class MemoryCache {

	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(30);

	public Bitmap get(String url) {
		return cache.get(url);
	}

	public void put(String url, Bitmap bitmap) {
		cache.put(url, bitmap);
	}

	public static void clear() {
		cache.evictAll();
	}
}
