/*
 * Writes a bitmap to a JPEG file at quality 90, and detects an image's MIME type from the first
 * four bytes of its file. Connector uses the detection to label uploaded images.
 */
package com.braroza.utils;

import android.graphics.Bitmap;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapTool {

	/**
	 * 把图片保存为JPG文件
	 */
	public static boolean createJPGFromBitmap(Bitmap bmp, String path) {
		try {
			OutputStream out = new FileOutputStream(path);
			// Quality is on a 0–100 scale. The result is whether compress succeeded.
			boolean result = bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			return result;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 按文件头判断图片类型："image/jpeg"、"image/png"、"image/gif"，其它（或读不到）为""
	 */
	public static String getTypeFromPath(String path) {
		byte[] head = new byte[4];
		try {
			InputStream in = new FileInputStream(path);
			int len = in.read(head);
			in.close();
			// Files shorter than four bytes give "". An empty file reads -1, which is also caught
			// here.
			if (len < 4) {
				return "";
			}
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		// Java bytes are signed, so byte 0xFF reads as -1 and must be masked before comparing.
		// Only the two-byte JPEG start marker is checked.
		if ((head[0] & 0xff) == 0xFF && (head[1] & 0xff) == 0xD8) {
			return "image/jpeg";
		} else if ((head[0] & 0xff) == 0x89 && head[1] == 'P' && head[2] == 'N' && head[3] == 'G') {
			return "image/png";
		} else if (head[0] == 'G' && head[1] == 'I' && head[2] == 'F' && head[3] == '8') {
			return "image/gif";
		}
		return "";
	}
}
