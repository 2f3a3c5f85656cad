/*
 * Static helpers for an Android app. They report the active network as a coarse type string, write
 * debug log lines tagged with the calling code's location, and decode image files downsampled to a
 * target box. They also build Intents whose extras come from a JSON string, check whether a
 * package is present, and read or write single objects with Java serialization. The network and
 * package checks read the context from GlobalData.sApplication, so it must be set before they run.
 * readData and saveData share the class lock, so calls to them never overlap within one process.
 */
package com.braroza.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.braroza.GlobalData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统相关信息工具
 */
public class SystemUtils {
	/**
	 * Returned by getNetworkSubType when there is no active network or it is not connected.
	 */
	public static final String TYPE_NONE = "none";

	public static final String TYPE_WIFI = "wifi";
	public static final String TYPE_2G = "2g";
	public static final String TYPE_3G = "3g";

	/**
	 * Kept for mobile subtypes outside the mapped list, for example LTE, which getTypeName does
	 * not test.
	 */
	public static final String TYPE_UNKNOWN = "UNKNOWN";

	/**
	 * 获取联网方式
	 * 
	 * @return
	 */
	public static String getNetworkSubType() {

		NetworkInfo info = getNetworkInfo();
		// getNetworkInfo runs twice here, once directly and once inside networkAvailable; a type
		// is reported only when the network is connected.
		if ((info != null) && (networkAvailable())) {
			return getTypeName(info);
		}
		return TYPE_NONE;
	}

	/**
	 * 获取当前活动网络信息
	 * 
	 * @return
	 */
	private static NetworkInfo getNetworkInfo() {
		Context app = GlobalData.sApplication;
		if (null == app) {
			app = GlobalData.sApplication;
		}
		ConnectivityManager conn = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns null when there is no default network, which both callers check.
		return conn.getActiveNetworkInfo();
	}

	/**
	 * 联网状态
	 * 
	 * @return
	 */
	public static boolean networkAvailable() {
		NetworkInfo info = getNetworkInfo();
		if ((info != null) && (info != null) && (info.isConnected())) {
			return true;
		}
		return false;
	}

	/**
	 * 判断SD卡
	 * 
	 * @return
	 */
	public static boolean isSdCardAvailable() {
		String state = Environment.getExternalStorageState();
		if (state != null) {
			// Only MEDIA_MOUNTED counts, so storage mounted read-only gives false.
			return state.equals(Environment.MEDIA_MOUNTED);
		}
		return false;
	}

	/**
	 * 获取连接方式
	 * 
	 * @param info
	 * @return
	 */
	private static String getTypeName(NetworkInfo info) {

		String typeName = TYPE_UNKNOWN;
		int subType = info.getSubtype();// 获取网络状态子类型
		int type = info.getType();// 获取网络类型：
		// Every connection type other than mobile is reported as wifi.
		if (type == ConnectivityManager.TYPE_MOBILE) {
			if (TelephonyManager.NETWORK_TYPE_GPRS == subType) {
				typeName = TYPE_2G;
			} else if (TelephonyManager.NETWORK_TYPE_EDGE == subType) {
				typeName = TYPE_2G;
			} else if (TelephonyManager.NETWORK_TYPE_CDMA == subType) {
				typeName = TYPE_2G;
			} else if (TelephonyManager.NETWORK_TYPE_UMTS == subType) {
				typeName = TYPE_3G;
			} else if (TelephonyManager.NETWORK_TYPE_HSDPA == subType) {
				typeName = TYPE_3G;
			} else if (TelephonyManager.NETWORK_TYPE_HSPA == subType) {
				typeName = TYPE_3G;
			} else if (TelephonyManager.NETWORK_TYPE_HSUPA == subType) {
				typeName = TYPE_3G;
			} else if (TelephonyManager.NETWORK_TYPE_EVDO_B == subType) {
				typeName = TYPE_3G;
			} else if (TelephonyManager.NETWORK_TYPE_IDEN == subType) {
				typeName = TYPE_2G;
			} else if (TelephonyManager.NETWORK_TYPE_EVDO_0 == subType) {
				typeName = TYPE_3G;
			} else if (TelephonyManager.NETWORK_TYPE_EVDO_A == subType) {
				typeName = TYPE_3G;
			}
		} else {
			typeName = TYPE_WIFI;
		}
		return typeName;
	}

	/**
	 * 输出日志
	 *
	 * @param type
	 * @param tag
	 * @param msg
	 * @param args
	 */
	public static void println(int type, String tag, String msg, Object... args) {
		if (GlobalData.DEBUG) {
			// The index counts frames from getStackTrace itself, so the reported class and line
			// are right only at this call depth; calling println directly instead of through an
			// i/v/d/e wrapper reports a different frame.
			StackTraceElement ste = Thread.currentThread().getStackTrace()[4];
			// With no args the message is not run through String.format, so a literal '%' in the
			// single-argument overloads is logged as is.
			if (args.length > 0) {
				msg = String.format(msg, args);
			}
			msg += "  Log At:" + ste.getClassName() + ", " + ste.getMethodName();
			msg += ", Line:" + ste.getLineNumber();
			Log.println(type, tag, msg);
		}
	}

	/**
	 * @param msg
	 * @see {@link Log#i(String, String)}
	 */
	public static void i(String msg) {
		println(Log.INFO, "GameCenter", msg);
	}

	public static void i(String format, Object... args) {
		println(Log.INFO, "GameCenter", format, args);
	}

	public static void i(String tag, String format, Object... args) {
		println(Log.INFO, tag, format, args);
	}

	public static void v(String msg) {
		println(Log.VERBOSE, "GameCenter", msg);
	}

	public static void v(String format, Object... args) {
		println(Log.VERBOSE, "GameCenter", format, args);
	}

	public static void v(String tag, String format, Object... args) {
		println(Log.VERBOSE, tag, format, args);
	}

	public static void d(String msg) {
		println(Log.DEBUG, "GameCenter", msg);
	}

	public static void d(String format, Object... args) {
		println(Log.DEBUG, "GameCenter", format, args);
	}

	public static void d(String tag, String format, Object... args) {
		println(Log.DEBUG, tag, format, args);
	}

	public static void e(String msg) {
		println(Log.ERROR, "GameCenter", msg);
	}

	public static void e(String format, Object... args) {
		println(Log.ERROR, "GameCenter", format, args);
	}

	public static void e(String tag, String format, Object... args) {
		println(Log.ERROR, tag, format, args);
	}

	/**
	 * 缩放加载图片
	 *
	 * @param filename
	 * @param width
	 * @param height
	 * @param forceSize
	 * @return
	 */
	public static Bitmap loadResizedBitmap(String filename, int width, int height, boolean forceSize) {
		Bitmap resizedBmp = null;
		Bitmap bmp = null;
		int minFinalSize = Math.min(width, height);
		int maxFinalSize = Math.max(width, height);
		int sampleSize = 1;
		boolean isSampleSized = false;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Bounds-only decode: fills outWidth and outHeight without allocating pixels, and returns
		// no bitmap.
		opts.inJustDecodeBounds = true;
		bmp = BitmapFactory.decodeFile(filename, opts);
		int minOriSize = Math.min(opts.outHeight, opts.outWidth);
		int maxOriSize = Math.max(opts.outHeight, opts.outWidth);
		opts.inSampleSize = 1;
		boolean oriMax = false;
		// Subsampling starts only when the source exceeds the target on its short side or its long
		// side; smaller images decode at full size.
		if ((minOriSize > minFinalSize) || (maxOriSize > maxFinalSize)) {
			float oriRatio = (float) minOriSize / maxOriSize;
			float scale = (float) minFinalSize / maxFinalSize;
			isSampleSized = true;
			// 原图比目标更接近正方形时按长边缩放，否则按短边缩放
			if (oriRatio > scale) {
				oriMax = true;
			} else {
				oriMax = false;
			}
			if (oriMax) {
				// Integer truncation makes the factor 1 until the chosen side is at least twice
				// the target. For a 4000x3000 source and an 800x400 target, oriRatio 0.75 > 0.5,
				// so the factor is 4000/800 = 5.
				sampleSize = (int) (((float) maxOriSize / maxFinalSize));
			} else {
				sampleSize = (int) (((float) minOriSize / minFinalSize));
			}
		}
		opts.inJustDecodeBounds = false;
		// BitmapFactory uses a power of two for inSampleSize, rounding a factor such as 5 down to
		// 4. After this decode, outWidth and outHeight hold the decoded size, which is 1000x750 in
		// that example.
		opts.inSampleSize = sampleSize;
		try (FileInputStream in = new FileInputStream(filename)) {
			bmp = BitmapFactory.decodeStream(in, null, opts);
		} catch (IOException e) {
			e.printStackTrace();
		}
		int heightNew;
		// With forceSize, only images that were subsampled get the exact rescale; images already
		// inside the target are never enlarged.
		if (forceSize && isSampleSized) {
			int newOriginMin = Math.min(opts.outWidth, opts.outHeight);
			int newOriginMax = Math.max(opts.outWidth, opts.outHeight);
			float scale;
			if (oriMax) {
				// Scaling by this factor sets the chosen side exactly to the target and keeps the
				// aspect ratio: 800/1000 = 0.8 turns 1000x750 into 800x600.
				scale = (float) maxFinalSize / newOriginMax;
			} else {
				scale = (float) minFinalSize / newOriginMin;
			}
			heightNew = (int) (opts.outHeight * scale);
			int widthNew = (int) (opts.outWidth * scale);
			// A false filter flag gives nearest-neighbour scaling.
			resizedBmp = Bitmap.createScaledBitmap(bmp, widthNew, heightNew, false);
		} else {
			resizedBmp = bmp;
		}
		return resizedBmp;
	}

	/**
	 * 跳转意图
	 *
	 * @param packageName
	 * @param className
	 * @param jsonParams
	 * @return
	 */
	public static Intent getTargetIntent(String packageName, String className, String jsonParams) {

		Intent intent = new Intent();
		// With an empty className the intent has no component and carries only extras.
		if (!TextUtils.isEmpty(className)) {
			intent.setClassName(packageName, className);
		}
		// Null or empty params return the intent with no extras.
		if (TextUtils.isEmpty(jsonParams)) {
			return intent;
		}
		JSONObject object;
		try {
			object = new JSONObject(jsonParams);
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// The JSON parser yields Integer for whole numbers that fit in an int and Long for
				// larger ones. Decimals, nested objects, arrays and JSONObject.NULL fall through
				// to toString, so they arrive as strings.
				Object value = object.opt(key);
				if (value instanceof String) {
					intent.putExtra(key, (String) value);
				} else if (value instanceof Integer) {
					intent.putExtra(key, (Integer) value);
				} else if (value instanceof Long) {
					intent.putExtra(key, (Long) value);
				} else if (value instanceof Boolean) {
					intent.putExtra(key, (Boolean) value);
				} else {
					intent.putExtra(key, value.toString());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return intent;
	}

	/**
	 * 判定安装应用
	 *
	 * @param packageName
	 * @return
	 */
	public static boolean isInstalled(String packageName) {
		boolean installed = false;

		// A null or empty name returns false without asking the PackageManager.
		if (packageName != null && !"".equals(packageName)) {
			try {
				PackageManager pm = GlobalData.sApplication.getPackageManager();
				// The lookup either succeeds or throws NameNotFoundException. Success marks the
				// app installed; GET_UNINSTALLED_PACKAGES widens the lookup to packages removed
				// while keeping their data.
				pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
				installed = true;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return installed;
	}

	/**
	 * 读取数据
	 *
	 * @param path
	 * @param fileName
	 * @return
	 */
	public synchronized static Object readData(String path, String fileName) {
		if (path == null || fileName == null)
			return null;

		Object object = null;
		File fileFolder = new File(path);
		// The folder is created even on a read, so a missing path leaves an empty directory
		// behind.
		if (!fileFolder.exists()) {
			fileFolder.mkdirs();
		}
		File file = new File(path, fileName);
		// A missing file returns null, just like a failed read, so callers cannot tell the two
		// apart.
		if (!file.exists()) {
			System.out.println("文件不存在");
			return null;
		}

		FileInputStream fis = null;
		ObjectInputStream ois = null;

		try {
			fis = new FileInputStream(file);
			ois = new ObjectInputStream(fis);
			// Any failure, including an unknown class during deserialization, is reported as null.
			object = ois.readObject();
		} catch (Exception e) {
			object = null;
			e.printStackTrace();
		} finally {
			// Closing the ObjectInputStream also closes the file stream under it; the file stream
			// is closed directly only if the wrapper was never built.
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return object;
	}

	/**
	 * 保存数据
	 *
	 * @param object
	 * @param path
	 * @param fileName
	 * @return
	 */
	public synchronized static boolean saveData(Object object, String path, String fileName) {
		// A null object is refused up front, so writeObject never gets a null.
		if (object == null || path == null || fileName == null) {
			return false;
		}

		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		File file = null;
		boolean isSucceed = false;

		try {
			File fileFolder = new File(path);
			if (!fileFolder.exists()) {
				fileFolder.mkdirs();
			}
			file = new File(path, fileName);

			// Opening the file truncates any earlier contents before the new object is written.
			fos = new FileOutputStream(file);
			oos = new ObjectOutputStream(fos);

			oos.writeObject(object);
			isSucceed = true;
		} catch (Exception e) {
			if (file != null) {
				// On failure the partly written file is deleted, so the earlier saved data is lost
				// as well.
				file.delete();
			}
			e.printStackTrace();
		} finally {
			// Closing oos flushes and closes fos; fos is closed by itself only when the
			// ObjectOutputStream was never built.
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return isSucceed;
	}
}
