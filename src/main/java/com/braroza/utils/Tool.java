/*
 * Small helpers shared by the UI. getHandler and sendMessage work as a pair: the message carries a
 * method name, which is called by reflection on the main thread. The rest convert dp to px, read
 * the "page" parameter from a WebView's URL, and launch the album picker or camera with request
 * codes from NormalActivity.
 */
package com.braroza.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.braroza.GlobalData;
import com.braroza.openapi.BraroZaUtil;
import com.braroza.webview.ui.NormalActivity;

import java.io.File;

public class Tool {

	/**
	 * 主线程的Handler：收到消息后在activity上调用名为msg.obj的无参public方法
	 */
	public static Handler getHandler(final Class<?> cls, final Activity activity) {
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				try {
					// getMethod finds only public methods, inherited ones included. Any failure is
					// printed and swallowed, so a misspelled name does nothing.
					cls.getMethod((String) msg.obj).invoke(activity);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * 让getHandler得到的Handler调用method
	 */
	public static void sendMessage(Handler handler, String method) {
		// Sends what 0 with the method name as obj. The handler must come from getHandler, which
		// casts obj to String.
		handler.sendMessage(handler.obtainMessage(0, method));
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel for positive values: 3dp at density 1.5 gives 4.5
		// + 0.5 = 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * WebView当前地址的page参数，没有时为null
	 */
	public static String getPageByWebview(WebView webView) {
		String url = webView.getUrl();
		return url == null ? null : BraroZaUtil.getParam(url, "page");
	}

	/**
	 * 从相册选图：需要裁剪时结果为SELECT_IMAGE_ALBUM，否则为SELECT_IMAGE_FORUM
	 */
	public static void openPhotoAlbum(Activity activity, String needCrop) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		// Compared case-insensitively with "true"; null or any other value selects
		// SELECT_IMAGE_FORUM.
		int requestCode = "true".equalsIgnoreCase(needCrop) ? NormalActivity.SELECT_IMAGE_ALBUM
				: NormalActivity.SELECT_IMAGE_FORUM;
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 拍照，照片存为下载目录下的tmep.jpg
	 */
	public static void openCamera(Activity activity) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// getDownloadDir ends with "/", so plain concatenation gives a valid path.
		File file = new File(GlobalData.getDownloadDir() + "tmep.jpg");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		activity.startActivityForResult(intent, NormalActivity.SELECT_IMAGE_CAMERA);
	}
}
