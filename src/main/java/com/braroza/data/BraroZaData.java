/*
 * Wraps the private preferences file "braroza_data", reached through GlobalData.sApplication, so
 * GlobalData.setAppInfo must have run first. Getters read the file on every call and setters
 * commit synchronously, so the value is on disk when the call returns. Account strings default to
 * null, language to "auto", evn to "", and country to the system's lowercase country. getIsFirst
 * keeps one-shot flags under keys prefixed with "isFirst_".
 */
package com.braroza.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.braroza.GlobalData;

import java.util.Locale;

/**
 * 用户数据，保存在SharedPreferences中，重启后仍在
 */
public class BraroZaData {
	private static final String PREFS_NAME = "braroza_data";
	private static final String FIRST_PREFIX = "isFirst_";

	/**
	 * Fetched again on each call, so no instance is held here.
	 */
	private static SharedPreferences getPrefs() {
		return GlobalData.sApplication.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	private static String getString(String key, String defValue) {
		return getPrefs().getString(key, defValue);
	}

	// null会删除该项
	private static void putString(String key, String value) {
		// commit blocks until written; its boolean result is ignored.
		getPrefs().edit().putString(key, value).commit();
	}

	public static String getLanguage() {
		return getString("language", "auto");
	}

	public static void setLanguage(String language) {
		putString("language", language);
	}

	/**
	 * 未设置时取系统的国家
	 */
	public static String getCountry() {
		// The default is computed on every call, so it follows the current locale until a country
		// is set. Under Locale.US it gives "us".
		return getString("country", Locale.getDefault().getCountry().toLowerCase(Locale.ENGLISH));
	}

	public static void setCountry(String country) {
		putString("country", country);
	}

	public static String getEvn() {
		return getString("evn", "");
	}

	public static void setEvn(String evn) {
		putString("evn", evn);
	}

	public static String getUid() {
		// null when never set, or after setUid(null).
		return getString("uid", null);
	}

	public static void setUid(String uid) {
		putString("uid", uid);
	}

	public static String getToken() {
		return getString("token", null);
	}

	public static void setToken(String token) {
		putString("token", token);
	}

	public static String getOpenId() {
		return getString("openId", null);
	}

	public static void setOpenId(String openId) {
		putString("openId", openId);
	}

	public static String getOpenToken() {
		return getString("openToken", null);
	}

	public static void setOpenToken(String openToken) {
		putString("openToken", openToken);
	}

	/**
	 * 0为游客
	 */
	public static int getStatus() {
		return getPrefs().getInt("status", 0);
	}

	public static void setStatus(int status) {
		getPrefs().edit().putInt("status", status).commit();
	}

	public static int getCoinAmount() {
		return getPrefs().getInt("coinAmount", 0);
	}

	public static void setCoinAmount(int coinAmount) {
		getPrefs().edit().putInt("coinAmount", coinAmount).commit();
	}

	public static long getEnterTime() {
		return getPrefs().getLong("enterTime", 0);
	}

	public static void setEnterTime(long enterTime) {
		getPrefs().edit().putLong("enterTime", enterTime).commit();
	}

	public static String getFBToken() {
		return getString("fbToken", null);
	}

	public static long getFBExpiration() {
		return getPrefs().getLong("fbExpiration", 0);
	}

	/**
	 * Shares its key space with the named accessors, so getValue("token") returns the same as
	 * getToken().
	 */
	public static String getValue(String key) {
		return getString(key, null);
	}

	public static void setValue(String key, String value) {
		putString(key, value);
	}

	/**
	 * A key must keep one type. Reading a boolean key with getString throws ClassCastException.
	 */
	public static void setValue(String key, boolean value) {
		getPrefs().edit().putBoolean(key, value).commit();
	}

	public static boolean getBooleanValue(String key) {
		return getPrefs().getBoolean(key, false);
	}

	/**
	 * 第一次询问某个key时返回true，之后都返回false
	 */
	public static boolean getIsFirst(String key) {
		SharedPreferences prefs = getPrefs();
		// A missing key counts as true. The first call stores false, so the second and later calls
		// return false.
		boolean isFirst = prefs.getBoolean(FIRST_PREFIX + key, true);
		if (isFirst) {
			prefs.edit().putBoolean(FIRST_PREFIX + key, false).commit();
		}
		return isFirst;
	}
}
