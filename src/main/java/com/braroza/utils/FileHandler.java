/*
 * Extracts each zip entry under destDir. Missing directories are created and existing files are
 * overwritten.
 */
package com.braroza.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileHandler {

	/**
	 * 把zipFile解压到destDir，已有的同名文件被覆盖
	 */
	public static void unzip(String zipFile, String destDir) throws Exception {
		ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));
		try {
			byte[] buf = new byte[8192];
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File file = new File(destDir, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				int len;
				// read returns -1 at the end of the current entry, which ends this inner loop; the
				// next getNextEntry then moves on.
				while ((len = zis.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				out.close();
			}
		} finally {
			zis.close();
		}
	}
}
