package com.belvafen.image.cache;

import android.content.Context;

import java.io.File;

/**
 * cacheDir is static, so all instances and clear() use the folder of the most recently constructed
 * FileCache. Entries are named by the URL's hashCode in decimal, which can be negative.
 */
public class FileCache {

	private static File cacheDir;

	public FileCache(Context context, String name) {
		cacheDir = new File(context.getCacheDir(), name);
		cacheDir.mkdirs();
	}

	public File getFile(String url) {
		return new File(cacheDir, String.valueOf(url.hashCode()));
	}

	public static void clear() {
		File[] files = cacheDir == null ? null : cacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
