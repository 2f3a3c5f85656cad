/*
 * Maps a URL to a cache file named by the MD5 of the URL, then downloads it on a new thread with
 * useCache set to true. An already cached file therefore reports success without network access. A
 * wrapper listener reposts every callback to the main looper and swaps in the caller's view and
 * dialog.
 */
package com.braroza.utils;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.braroza.GlobalData;

/**
 * 在后台线程下载图片（已下载过的直接使用），在主线程回调
 */
public class ImageRequest {

	public interface DownloadResultListener {
		void onSuccess(String filePath, View view, Dialog dialog);

		void onError(String msg);

		void onProgressUpdate(int percent, Dialog dialog);
	}

	/**
	 * url对应的本地文件路径
	 */
	public static String getFileName(String url) {
		// The same URL always maps to the same 32-hex-character file name in the cache directory.
		return GlobalData.getCacheDir() + MD5.toMd5(url);
	}

	public void loadImage(String url, DownloadResultListener listener) {
		loadImage(url, null, null, listener);
	}

	public void loadImage(final String url, final View view, final Dialog dialog,
			final DownloadResultListener listener) {
		// Bound to the main looper whatever thread calls loadImage.
		final Handler handler = new Handler(Looper.getMainLooper());
		// 把下载线程上的回调转到主线程，并带上view和dialog
		final DownloadResultListener onMain = new DownloadResultListener() {
			@Override
			public void onSuccess(final String filePath, View v, Dialog d) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onSuccess(filePath, view, dialog);
					}
				});
			}

			@Override
			public void onError(final String msg) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onError(msg);
					}
				});
			}

			@Override
			public void onProgressUpdate(final int percent, Dialog d) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onProgressUpdate(percent, dialog);
					}
				});
			}
		};
		final String path = getFileName(url);
		// Starts a fresh thread on every call.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Splits the path at the last "/" into directory and file name, which
				// DownloadFileAsync takes separately.
				int pos = path.lastIndexOf('/') + 1;
				new DownloadFileAsync(url, path.substring(0, pos), path.substring(pos), onMain)
						.downLoad(true);
			}
		}).start();
	}
}
