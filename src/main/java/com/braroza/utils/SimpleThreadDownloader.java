/*
 * Downloads an apk on a single thread, resuming from where it stopped, into the download directory
 * under the MD5 of its URL. startDownload starts a worker unless one is running or the file is
 * complete. pauseDownload clears mThread, and the worker checks before each read that mThread is
 * still itself, then exits. On exit the worker clears mThread only if it still owns it, so a newer
 * worker started after a pause is not erased.
 */
package com.braroza.utils;

import com.braroza.GlobalData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 单线程断点续传下载（推送的apk），文件放在下载目录
 */
public class SimpleThreadDownloader {
	public File mFile;
	private String mUrl;
	private int mFileSize;
	/** 正在下载的线程，pauseDownload置为null，线程看到后退出 */
	private volatile Thread mThread;

	public SimpleThreadDownloader(String url, int fileSize) {
		mUrl = url;
		mFileSize = fileSize;
		// The same URL always gives the same file, so a later start finds the partial data.
		mFile = new File(GlobalData.getDownloadDir() + MD5.toMd5(url) + ".apk");
	}

	public boolean hasCompleted() {
		// Complete only when the length matches exactly; a shorter or longer file counts as
		// incomplete.
		return mFile.exists() && mFile.length() == mFileSize;
	}

	/**
	 * 已在下载或已下完时不做任何事
	 */
	public synchronized void startDownload() {
		if (mThread != null || hasCompleted()) {
			return;
		}
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				download();
			}
		});
		mThread.start();
	}

	/**
	 * Does not interrupt the worker. The worker stops after its current read returns.
	 */
	public synchronized void pauseDownload() {
		mThread = null;
	}

	private void download() {
		Thread self = Thread.currentThread();
		try {
			// File.length is 0 when the file is absent. With 1048576 bytes present, the request
			// asks for "bytes=1048576-".
			long start = mFile.length();
			HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setRequestProperty("Range", "bytes=" + start + "-");
			int code = conn.getResponseCode();
			// 服务器不支持Range时返回整个文件，从头写
			boolean append = code == HttpURLConnection.HTTP_PARTIAL;
			// Any other response code writes nothing and leaves the file as it is.
			if (append || code == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(mFile, append);
				byte[] buf = new byte[8192];
				int len;
				while (mThread == self && (len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
				}
				out.close();
				in.close();
			}
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Compares and clears under the same lock as startDownload and pauseDownload.
		synchronized (this) {
			if (mThread == self) {
				mThread = null;
			}
		}
	}
}
