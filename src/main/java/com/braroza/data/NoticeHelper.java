/*
 * Fetches server notices per trigger and acts on them. A normal notice shows a dialog whose
 * confirm button launches an intent. An app-push notice downloads an APK over wifi and, on a later
 * notice, offers to install it. getNoticeUi sends the request through getNotice, which remembers
 * each trigger's last server time in a properties file, then dispatches on the notice type.
 * Downloaders and downloaded files live in static maps shared with two broadcast receivers: one
 * pauses or resumes downloads when connectivity changes, the other deletes an APK once its package
 * is added. onEnter must register these receivers before onExit unregisters them.
 */
package com.braroza.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.TextUtils;

import com.braroza.GlobalData;
import com.braroza.openapi.BraroZaApi;
import com.braroza.ui.BaseUi;
import com.braroza.utils.SimpleThreadDownloader;
import com.braroza.utils.SystemUtils;
import com.braroza.utils.net.AbsResponseListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;

import org.json.JSONObject;

public class NoticeHelper {
	/**
	 * Values of the notice's type field; getNoticeUi reads it with optInt, so a missing type reads
	 * as 0 and is handled as TYPE_NORMAL.
	 */
	private static final int TYPE_NORMAL = 0;// 普通公告，跳转 到另外一个界面
	private static final int TYPE_PUSH_APK = 1;// PUSH应用

	/**
	 * Keyed by download URL, so repeated notices for the same APK reuse one downloader and its
	 * progress; the connectivity receiver walks every entry.
	 */
	private static HashMap<String, SimpleThreadDownloader> downloaderMap = new HashMap<String, SimpleThreadDownloader>();
	/**
	 * Maps a package name to its downloaded APK; it is filled only when the install dialog is
	 * confirmed, and mPackageReceiver reads it to delete that file after installation.
	 */
	private static HashMap<String, File> fileMap = new HashMap<String, File>();

	private static String getPropPath() {
		return GlobalData.getCacheDir()
				+ "braroza_notice_history.properties";
	}

	/**
	 * Loaded lazily once and then cached; maps each notice trigger to the serverTime of its last
	 * successful fetch.
	 */
	private static Properties mProp;

	private static Properties getProperty() {

		if (mProp == null) {

			// Assigned before loading, so a missing file (first run) or a read error leaves an
			// empty cached set instead of retrying on the next call.
			mProp = new Properties();
			String propPath = getPropPath();
			try {
				FileInputStream in = new FileInputStream(propPath);
				try {
					mProp.load(in);
				} finally {
					in.close();
				}

			} catch (FileNotFoundException e) {

			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return mProp;
	}

	private static Properties setProperty(String key, String value) {
		Properties prop = getProperty();
		// The whole file is rewritten on every change; if writing fails, the new value still stays
		// in memory for the rest of the process.
		prop.setProperty(key, value);
		String propPath = getPropPath();
		try {
			FileOutputStream out = new FileOutputStream(propPath);
			try {
				prop.store(out, null);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return prop;

	}

	private static void getNotice(Context context, final String noticeTrigger,
			final AbsResponseListener listener) {
		Properties prop = getProperty();
		// Null for a trigger that has never been fetched successfully; the server receives it as
		// lastTime.
		String lastTime = prop.getProperty(noticeTrigger);

		HttpData.getNotice(context, noticeTrigger, lastTime,

		new AbsResponseListener() {

			@Override
			public void onSuccess(int requestId, JSONObject objResult) {
				// Saved before the caller sees the result, so the next request for this trigger
				// sends this time; optString stores an empty string when serverTime is absent.
				setProperty(noticeTrigger, objResult.optString("serverTime"));
				listener.onSuccess(requestId, objResult);
			}

			@Override
			public void onError(int requestId, int errorCode, String message,
					JSONObject objResult) {
				SystemUtils.e("BraroZaNetwork",
						"onError requestId:" + requestId + ", errorCode:"
								+ errorCode + ", message:" + message);
				listener.onError(requestId, errorCode, message, objResult);
			}
		});
	}

	private interface DialogListener {
		void onConfirm();
	}

	/**
	 * 显示公告
	 */
	private static void showNoticeDialog(final Context context,
			final JSONObject data, final DialogListener listener) {
		final String title = data.optString("title");
		final String content = data.optString("content");

		DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the positive button runs onConfirm; the cancel button just closes the
				// dialog.
				if (which == DialogInterface.BUTTON_POSITIVE) {
					listener.onConfirm();
				}
			}

		};
		BaseUi baseUi = BaseUi.getInstance(context);
		String btnText = data.optString("btnName");
		// split takes a regex, hence the escaped bar. "OK" gives a single button, while
		// "Install|Later" gives confirm "Install" and cancel "Later". A missing btnName gives one
		// button with an empty label, and any text after a second bar is ignored.
		String[] buttons = btnText.split("\\|");
		if (buttons.length == 1) {
			baseUi.showDialog(title, content, btnText, confirmListener, false);
		} else {
			String confirmText = buttons[0];
			String cancelText = buttons[1];
			baseUi.showConfirm(title, content, confirmText, cancelText,
					confirmListener, false);
		}
	}

	/**
	 * 显示一般公告 即跳转到另外一个界面公告
	 */
	private static void showNormalNotice(final Context context,
			final JSONObject data) {

		showNoticeDialog(context, data, new DialogListener() {

			@Override
			public void onConfirm() {
				String page = data.optString("page", "").trim();
				String param = data.optString("param", "").trim();
				String action = data.optString("action", "").trim();
				String intentPackageName = data.optString("intentPackageName",
						"").trim();
				String intentUrl = data.optString("intentUrl", "").trim();

				// Without an explicit package, the target page is looked up in the host app
				// itself.
				if (TextUtils.isEmpty(intentPackageName)) {
					intentPackageName = context.getPackageName();
				}

				Intent intent = SystemUtils.getTargetIntent(intentPackageName,
						page, param);

				// The action and the data URI are overridden only when the notice supplies them.
				if (!TextUtils.isEmpty(action)) {
					intent.setAction(action);
				}

				if (!TextUtils.isEmpty(intentUrl)) {
					intent.setData(Uri.parse(intentUrl));
				}

				// Launch failures, such as no matching activity, are printed and otherwise
				// ignored.
				try {
					context.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * 显示下载接口 必须为wifi环境才会下载
	 */
	private static void showPushApkNotice(final Context context,
			final JSONObject data) {
		data.optString("appId");
		data.optString("cName");
		final int fileSize = data.optInt("fileSize");
		data.optString("icon");
		final String packageName = data.optString("packageName");
		final String downloadUrl = data.optString("downloadUrl");

		// When the pushed package is already installed, nothing happens at all, not even a dialog.
		if (SystemUtils.isInstalled(packageName)) {
			SystemUtils.d("已经安装了:" + packageName);
			return;
		}

		final SimpleThreadDownloader downloader;

		if (downloaderMap.containsKey(downloadUrl)) {
			downloader = downloaderMap.get(downloadUrl);
		} else {
			downloader = new SimpleThreadDownloader(downloadUrl, fileSize);
			downloaderMap.put(downloadUrl, downloader);
		}

		// A dialog appears only once the APK has finished downloading. Before that, the notice
		// just starts the download, and only on wifi, so the user is offered the install on a
		// later notice for the same URL.
		if (downloader.hasCompleted()) {
			showNoticeDialog(context, data, new DialogListener() {

				@Override
				public void onConfirm() {
					Uri uri = Uri.fromFile(downloader.mFile);

					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(uri,
							"application/vnd.android.package-archive");

					context.startActivity(intent);

					// Recorded only after the installer has been launched, so mPackageReceiver
					// deletes exactly this file when the package is added.
					fileMap.put(packageName, downloader.mFile);
				}
			});

		} else if ("wifi".equals(SystemUtils.getNetworkSubType())) {
			SystemUtils.d("wifi环境开始下载推送apk");
			downloader.startDownload();
		}

	}

	/**
	 * On every connectivity change, resumes all known downloads when on wifi and pauses all of
	 * them otherwise.
	 */
	private static BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			Set<String> keys = downloaderMap.keySet();

			if ("wifi".equals(SystemUtils.getNetworkSubType())) {
				SystemUtils.d("wifi环境变化，开始继续下载推送apk");
				for (String key : keys) {

					downloaderMap.get(key).startDownload();
				}

			} else {
				SystemUtils.d("wifi环境变化，开始暂停下载推送apk");
				for (String key : keys) {

					downloaderMap.get(key).pauseDownload();
				}
			}

		}
	};

	private static BroadcastReceiver mPackageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Package broadcasts carry data of the form package:<name>, so the scheme-specific
			// part is the package name.
			String packageName = intent.getData().getSchemeSpecificPart();
			SystemUtils.d("监听到安装包：packageName:" + packageName);
			File file = fileMap.get(packageName);
			if (file != null) {
				SystemUtils.d("安装功能，删除安装包. file:" + file.getAbsolutePath());
				file.delete();
			}
		}
	};

	/**
	 * Registers both receivers on the application context. Call onExit only after this, because
	 * unregistering a receiver that was never registered throws IllegalArgumentException.
	 */
	public static void onEnter() {
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);

		GlobalData.sApplication.registerReceiver(mReceiver, filter);

		IntentFilter packageFilter = new IntentFilter();
		packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		packageFilter.addDataScheme("package");
		GlobalData.sApplication.registerReceiver(mPackageReceiver,
				packageFilter);
	}

	public static void onExit() {
		GlobalData.sApplication.unregisterReceiver(mReceiver);
		GlobalData.sApplication.unregisterReceiver(mPackageReceiver);
	}

	public static void getNoticeUi(final Context context,
			final String noticeTrigger) {

		getNotice(context, noticeTrigger,

		new AbsResponseListener() {

			@Override
			public void onSuccess(int requestId, JSONObject objResult) {

				JSONObject data = objResult.optJSONObject("data");

				// A reply without a data object shows nothing, and a notice of any other type is
				// ignored as well.
				if (data != null) {
					// Dialogs are shown on BraroZaApi's current activity rather than on the passed
					// context, so onEnterGame or onResume must have set that activity first.
					Context c = BraroZaApi.getInstance().mCurActivity;
					int type =data.optInt("type");
					switch (type) {
					case TYPE_NORMAL:
						showNormalNotice(c, data);
						break;
					case TYPE_PUSH_APK:
						 showPushApkNotice(c, data);

						break;
					default:
						break;
					}

				}

			}
		});

	}

}
