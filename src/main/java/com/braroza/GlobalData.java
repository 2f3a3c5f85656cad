/*
 * Holds the SDK's settings in static fields that every other class reads. setAppInfo must run
 * first, because getPackageDir, the directory getters, the state preferences and BraroZaData all
 * go through sApplication. setAppInfo reads the version code and the "channel" meta-data, then
 * asks Version.checkNeedCopy for the SDK version and whether pages load from the files directory.
 * It then reads ANDROID_ID, uses up the first-enter flag and starts the core service.
 * onSaveInstanceState and onRestoreInstanceState carry hasEnterGame and resPath across a process
 * restart through a private preferences file tagged with the saving process id.
 */
package com.braroza;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;

import com.braroza.data.BraroZaData;
import com.braroza.openapi.OrderInfo;
import com.braroza.openapi.Version;
import com.braroza.openapi.listener.PlatformListener;
import com.braroza.service.ServiceHelper;

import java.io.File;
import java.util.HashMap;

/**
 * SDK的全局设置，全部为静态字段，由Application调用setAppInfo初始化
 */
public class GlobalData {
	/** 悬浮菜单项，按值从小到大排列 */
	public static final int MENU_ACCOUNT = 1;
	/**
	 * Each item is a separate bit, so setFlowMenuItem takes an OR of them. For example,
	 * MENU_ACCOUNT | MENU_FAQ gives 1 | 4 = 5.
	 */
	public static final int MENU_RECHARGE = 1 << 1;
	public static final int MENU_FAQ = 1 << 2;
	public static final int MENU_BBS = 1 << 3;
	public static final int MENU_WELFARE = 1 << 4;
	public static final int MENU_ACHIEVEMENT = 1 << 5;
	public static final int MENU_RANK = 1 << 6;

	public static Application sApplication;
	public static int appId;
	public static String clientKey;
	/** 渠道号，取自AndroidManifest中application的meta-data "channel" */
	public static String channel = "";
	public static int gameVersion;
	public static int sdkVersion;
	public static String uuid;
	public static String resolution;
	public static String resPath = "file:///android_asset";
	public static String className = "com.braroza.ui.BaseUi";
	public static boolean DEBUG = false;
	public static boolean hasEnterGame = false;
	public static boolean isFirstEnter = false;
	/** 上报比例 */
	public static float rate = 1f;
	/** 图片验证码，下次请求时带上 */
	public static String vCode;
	public static String zoneCode;
	public static int coinType = OrderInfo.COIN_TYPE_GLODEN_LEAVE;
	public static PlatformListener platformListener;
	public static int menuItems;
	public static int flowXMargin;
	public static int flowYMargin;
	public static int flowMenuGravity;

	public static void setAppInfo(Application application, int appId, String clientKey) {
		sApplication = application;
		GlobalData.appId = appId;
		GlobalData.clientKey = clientKey;
		// If our own package is not found, gameVersion keeps 0 and channel keeps "".
		try {
			PackageManager pm = application.getPackageManager();
			String packageName = application.getPackageName();
			gameVersion = pm.getPackageInfo(packageName, 0).versionCode;
			Bundle meta = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData;
			if (meta != null && meta.get("channel") != null) {
				channel = meta.get("channel").toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The map must hold both "localVersion" and "needCopy", because unboxing a missing value
		// throws NullPointerException.
		HashMap<String, Integer> local = Version.checkNeedCopy();
		sdkVersion = local.get("localVersion");
		// 上报的是files目录工作副本的版本时（needCopy为0或-1），页面也取自该副本
		if (local.get("needCopy") <= 0) {
			resPath = "file://" + getPackageDir();
		}
		// ANDROID_ID serves as the device uuid.
		uuid = Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
		// 安装后第一次进入为true，之后一直为false
		isFirstEnter = BraroZaData.getIsFirst("com.braroza.GlobalData.isFirstEnter");
		// Runs last, after every field above has been set.
		ServiceHelper.startCoreService();
	}

	public static void setDebug(boolean debug) {
		DEBUG = debug;
	}

	/**
	 * Only stores the values; nothing in this class applies them.
	 */
	public static void setFlowMenuPos(int x, int y, int gravity) {
		flowXMargin = x;
		flowYMargin = y;
		flowMenuGravity = gravity;
	}

	public static void setFlowMenuItem(int mask) {
		menuItems = mask;
	}

	public static void setPlatformListener(PlatformListener listener) {
		platformListener = listener;
	}

	/**
	 * Stored through BraroZaData, so the value survives restarts.
	 */
	public static void setEvn(String evn) {
		BraroZaData.setEvn(evn);
	}

	public static void setLanguage(String language) {
		BraroZaData.setLanguage(language);
	}

	public static String getLanguage() {
		return BraroZaData.getLanguage();
	}

	public static void setCountry(String country) {
		BraroZaData.setCountry(country);
	}

	public static String getCountry() {
		return BraroZaData.getCountry();
	}

	public static String getPackageDir() {
		return sApplication.getFilesDir().getAbsolutePath();
	}

	/**
	 * Creates the directory if needed and returns it with a trailing "/", so callers can append a
	 * file name directly.
	 */
	public static String getCacheDir() {
		return getDir(sApplication.getCacheDir());
	}

	/**
	 * 下载目录，优先放在外部存储（相机、安装程序可读写）
	 */
	public static String getDownloadDir() {
		// getExternalFilesDir returns null when external storage is unavailable, and the internal
		// files directory is used instead.
		File base = sApplication.getExternalFilesDir(null);
		return getDir(new File(base != null ? base : sApplication.getFilesDir(), "download"));
	}

	/**
	 * The mkdirs result is ignored. The returned path always ends in "/".
	 */
	private static String getDir(File dir) {
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}

	/**
	 * Uses a different file from BraroZaData's "braroza_data", so clearing it after a restore
	 * leaves user data alone.
	 */
	private static SharedPreferences getStatePrefs() {
		return sApplication.getSharedPreferences("braroza_global_state", Context.MODE_PRIVATE);
	}

	/**
	 * 进程可能被系统回收，保存运行时状态（连同保存者的进程号）
	 */
	public static void onSaveInstanceState() {
		// commit writes synchronously, so the state is on disk before the process can be
		// reclaimed.
		getStatePrefs().edit().putInt("pid", Process.myPid())
				.putBoolean("hasEnterGame", hasEnterGame)
				.putString("resPath", resPath).commit();
	}

	/**
	 * 只恢复别的（已结束的）进程保存的状态，恢复一次后清除；本进程保存的不回读
	 */
	public static void onRestoreInstanceState() {
		SharedPreferences sp = getStatePrefs();
		// Compares the saved pid with the current one. If 1234 saved and a restarted process 5678
		// reads it, the state is restored. If 1234 reads its own save, nothing happens.
		if (sp.contains("pid") && sp.getInt("pid", 0) != Process.myPid()) {
			hasEnterGame = sp.getBoolean("hasEnterGame", hasEnterGame);
			resPath = sp.getString("resPath", resPath);
			// Clearing ensures the saved state is restored only once.
			sp.edit().clear().commit();
		}
	}
}
