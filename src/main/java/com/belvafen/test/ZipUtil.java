/*
 * Extracts every entry of a zip file under a target directory, creating directories as needed and
 * copying each file's bytes through one 4 KB buffer.
 */
package com.belvafen.test;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtil {

	/** 把zip解压到dir */
	public static void unzip(String zip, String dir) throws IOException {
		ZipInputStream zis = new ZipInputStream(new FileInputStream(zip));
		byte[] buf = new byte[4096];
		ZipEntry entry;
		while ((entry = zis.getNextEntry()) != null) {
			File f = new File(dir, entry.getName());
			if (entry.isDirectory()) {
				f.mkdirs();
				continue;
			}
			// A file entry can come before any entry for its directory, so the parent path is
			// created for each file.
			f.getParentFile().mkdirs();
			OutputStream os = new FileOutputStream(f);
			int len;
			while ((len = zis.read(buf)) > 0) {
				os.write(buf, 0, len);
			}
			os.close();
		}
		zis.close();
	}
}
