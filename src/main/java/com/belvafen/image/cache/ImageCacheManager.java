package com.belvafen.image.cache;

import android.content.Context;

/**
 * Creates one memory cache and the "placard" file cache, for handing both to AsyncImageLoader
 * together.
 */
public class ImageCacheManager {

	private MemoryCache memoryCache;
	private FileCache placardFileCache;

	public ImageCacheManager(Context context) {
		memoryCache = new MemoryCache();
		placardFileCache = new FileCache(context, "placard");
	}

	public MemoryCache getMemoryCache() {
		return memoryCache;
	}

	public FileCache getPlacardFileCache() {
		return placardFileCache;
	}
}
