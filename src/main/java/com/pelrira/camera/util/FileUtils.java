/*
 * File helpers for camera output: an existence check, recursive deletion, and renaming the newest
 * mp4 in a folder.
 */
package com.pelrira.camera.util;

import java.io.File;

public class FileUtils {

	public static boolean checkFile(File f) {
		return f != null && f.exists();
	}

	/** 删除文件夹及其中的文件 */
	public static void deleteDir(File dir) {
		// deleteDir and deleteDirs call each other to walk the tree. A plain file has no listing,
		// so it is simply deleted, and a null dir does nothing.
		deleteDirs(dir);
		if (dir != null) {
			dir.delete();
		}
	}

	/** 清空文件夹，保留文件夹本身 */
	public static void deleteDirs(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteDir(f);
			}
		}
	}

	/** 把文件夹中最新录制的mp4改名为target */
	public static void renameFile(String dir, String target) {
		File[] files = new File(dir).listFiles();
		File last = null;
		if (files != null) {
			for (File f : files) {
				// The newest file is chosen by lastModified, and on a tie the first one listed is
				// kept. The boolean returned by renameTo is ignored.
				if (f.getName().endsWith(".mp4") && (last == null || f.lastModified() > last.lastModified())) {
					last = f;
				}
			}
		}
		if (last != null) {
			last.renameTo(new File(target));
		}
	}
}
