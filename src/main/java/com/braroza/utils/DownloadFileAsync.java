/*
 * Downloads one URL synchronously into a ".tmp" file beside the target, then renames it into
 * place. A partial file therefore never looks like a finished one. Progress goes to the listener
 * once per whole-percent change. onSuccess fires both after a download and on a cache hit; onError
 * fires on any failure. ImageRequest runs this on its own thread.
 */
package com.braroza.utils;

import com.braroza.utils.ImageRequest.DownloadResultListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 阻塞下载url到dir/fileName（先写入.tmp，下完整后改名），须在后台线程调用
 */
public class DownloadFileAsync {
	private String mUrl;
	private File mFile;
	private DownloadResultListener mListener;

	/**
	 * @param listener 可为null；在下载线程上回调，view和dialog为null
	 */
	public DownloadFileAsync(String url, String dir, String fileName, DownloadResultListener listener) {
		mUrl = url;
		mFile = new File(dir, fileName);
		mListener = listener;
	}

	/**
	 * @param useCache 为true时文件已存在就不再下载
	 * @return 整个文件到达（或已存在）时为true
	 */
	public boolean downLoad(boolean useCache) {
		// Skips the network only when useCache is true and the target already exists.
		if (!useCache || !mFile.exists()) {
			File tmp = new File(mFile.getPath() + ".tmp");
			try {
				mFile.getParentFile().mkdirs();
				HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(20000);
				// Only 200 is accepted; any other code, including 206 or 404, is treated as a
				// failure.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					throw new IOException("HTTP " + conn.getResponseCode() + ": " + mUrl);
				}
				// This is -1 when the server sends no length. In that case progress is never
				// reported and the completeness check below is skipped.
				int total = conn.getContentLength();
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(tmp);
				byte[] buf = new byte[8192];
				long done = 0;
				int percent = -1;
				int len;
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
					done += len;
					// percent starts at -1, so the first chunk always reports. For a 200000-byte
					// file, the first 8192 bytes give 819200 / 200000 = 4 percent.
					if (mListener != null && total > 0 && done * 100 / total != percent) {
						percent = (int) (done * 100 / total);
						mListener.onProgressUpdate(percent, null);
					}
				}
				out.close();
				in.close();
				// Fails if the byte count differs from a known Content-Length, or if the rename
				// fails.
				if ((total >= 0 && done != total) || !tmp.renameTo(mFile)) {
					throw new IOException("incomplete download: " + mUrl);
				}
			} catch (IOException e) {
				e.printStackTrace();
				// Removes the partial file, so the next attempt starts from zero.
				tmp.delete();
				if (mListener != null) {
					mListener.onError(e.toString());
				}
				return false;
			}
		}
		// Reached both after a fresh download and when the cached file was used.
		if (mListener != null) {
			mListener.onSuccess(mFile.getAbsolutePath(), null, null);
		}
		return true;
	}
}
