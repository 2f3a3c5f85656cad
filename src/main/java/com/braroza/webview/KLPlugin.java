/*
 * Base class for page plugins. KLWebView creates one instance per plugin name, sets mCurRequestId,
 * and then calls one of its public methods. That method, or later code, answers through success or
 * error. These turn the value into JSON text and hand it to KLPluginResult, which calls the page.
 * Once onDestroy clears mWebview, answers are dropped. run builds another plugin class by name and
 * calls a no-argument method on it.
 */
package com.braroza.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.braroza.ui.BaseUi;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * 页面插件的基类：页面通过 KLWebView 调用子类的公有方法，结果用 success/error 回传。
 */
public class KLPlugin {

	/**
	 * Null when the plugin was built from a bare Context and after onDestroy; every answer checks
	 * it first.
	 */
	public KLWebView mWebview;
	public Context mContext;
	/**
	 * Set only when the context is an Activity, otherwise null.
	 */
	public Activity mActivity;
	public BaseUi mBaseUi;
	/** 当前调用的请求id，由 KLWebView 在调用前设置 */
	public int mCurRequestId;

	public KLPlugin(KLWebView webview) {
		this(webview.getContext());
		mWebview = webview;
	}

	public KLPlugin(Context context) {
		mContext = context;
		if (context instanceof Activity) {
			mActivity = (Activity) context;
		}
		mBaseUi = BaseUi.getInstance(context);
	}

	public void success(Object value) {
		success(mCurRequestId, value);
	}

	/**
	 * 一个值时回传它的JSON，多个值时回传它们的JSON数组
	 */
	public void success(int requestId, Object... values) {
		// One value is sent as it is; zero or several become a list. For example, success(id, 1,
		// "x") sends [1,"x"] and success(id) with no values sends [].
		Object value = values.length == 1 ? values[0] : Arrays.asList(values);
		Object json = JSONObject.wrap(value);
		// wrap returns a String unchanged, so it must be quoted to become a JS string literal:
		// "ok" goes out as "\"ok\"", while numbers, maps and lists print as their JSON.
		String data = json instanceof String ? JSONObject.quote((String) json) : String.valueOf(json);
		send(requestId, ResultStatus.SUCCES, data);
	}

	public void error(String msg) {
		error(mCurRequestId, msg);
	}

	public void error(int requestId, String msg) {
		send(requestId, ResultStatus.ERROR, JSONObject.quote(msg));
	}

	private void send(int requestId, ResultStatus status, String data) {
		// With no page attached, the result is silently dropped.
		if (mWebview != null) {
			KLPluginResult result = new KLPluginResult(mWebview, status, data);
			result.setRequestId(requestId);
			result.sendToJavaScript();
		}
	}

	/**
	 * 调用可选插件的无参方法，插件不在包内时只记日志
	 */
	public void run(String className, String method) {
		try {
			Class<?> cls = Class.forName(className);
			// Builds the target the same way KLWebView builds plugins when a page is attached;
			// otherwise the target needs a Context constructor.
			Object plugin = mWebview != null ? cls.getConstructor(KLWebView.class).newInstance(mWebview)
					: cls.getConstructor(Context.class).newInstance(mContext);
			cls.getMethod(method).invoke(plugin);
		} catch (Exception e) {
			// Any failure only logs a warning, whether a missing class, a missing constructor or
			// an exception thrown by the method.
			Log.w("GameCenter", "run " + className + "." + method + " skipped: " + e);
		}
	}

	/**
	 * 子类按需处理Activity返回的结果
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * 页面销毁后不再回传结果
	 */
	public void onDestroy() {
		mWebview = null;
	}
}
