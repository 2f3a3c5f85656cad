/*
 * Web view that lets its page call Java plugins. exec is reached from page script through
 * window.KLBridge and runs on the UI thread. It creates the named plugin on first use, caches it
 * in mPlugins, converts the JSON argument array to the chosen method's parameter types, and
 * returns the method's return value as text. Answers sent later travel back through loadJs as
 * script URLs. The host must forward onCreate, onStart, onStop, onActivityResult and onDestroy:
 * this gives the page start and stop events, passes results to plugins, and stops plugin answers
 * once the view is gone.
 */
package com.braroza.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 带插件桥的WebView：页面调用
 * window.KLBridge.exec(插件名, 方法名, 请求id, 参数JSON数组文本)，
 * 插件为 com.braroza.webview.plugins.插件名，每个WebView各一个实例。
 */
public class KLWebView extends WebView {

	public interface OnPageReadyListener {
		void onPageReady(KLWebView view, String url);
	}

	/**
	 * Page configs are only stored here; this class never reads them.
	 */
	public HashMap<String, WebPageConfig> mWebPageConfigs;
	public OnPageReadyListener mOnPageReadyListener;
	/** 页面滚到底部时回传成功的请求id，-1为不需要 */
	public int scrollToBottomEventId = -1;
	/** 嵌在可滑动的页面容器中时，滑动交给网页处理 */
	public boolean isEmbedInViewPage = false;

	/**
	 * One plugin instance per plugin name, touched only on the UI thread through callPlugin and
	 * the lifecycle methods.
	 */
	private final HashMap<String, KLPlugin> mPlugins = new HashMap<String, KLPlugin>();
	/**
	 * Static, so every view shares it; it is bound to the main looper, so posted work runs on the
	 * UI thread.
	 */
	private static final Handler sUiHandler = new Handler(Looper.getMainLooper());

	public KLWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		// The page reaches exec as window.KLBridge.exec.
		addJavascriptInterface(this, "KLBridge");
	}

	public void setPageConfigs(HashMap<String, WebPageConfig> configs) {
		mWebPageConfigs = configs;
	}

	/**
	 * 页面调用插件方法，在UI线程执行，返回方法结果的文本
	 */
	@JavascriptInterface
	public String exec(final String pluginName, final String method, final int requestId, final String args) {
		// The bridge calls exec on a background thread, while plugins and the view must be used on
		// the UI thread, so the call is wrapped in a task and run there.
		FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
			@Override
			public String call() throws Exception {
				return callPlugin(pluginName, method, requestId, new JSONArray(args));
			}
		});
		runOnUiThread(task);
		try {
			// Blocks the bridge thread until the UI thread has run the task; when exec is called
			// on the UI thread itself, the task has already run.
			return task.get();
		} catch (Exception e) {
			// Bad JSON, an unknown plugin or method, a failed conversion and an exception inside
			// the method all end here. The page gets null, the same as for a method that returns
			// void or null.
			Log.e("GameCenter", "exec " + pluginName + "." + method + " failed", e);
			return null;
		}
	}

	private String callPlugin(String pluginName, String methodName, int requestId, JSONArray args) throws Exception {
		KLPlugin plugin = mPlugins.get(pluginName);
		if (plugin == null) {
			// Plugin classes must live in the plugins package and have a public constructor taking
			// KLWebView; the instance is then reused for every later call under that name.
			plugin = (KLPlugin) Class.forName("com.braroza.webview.plugins." + pluginName)
					.getConstructor(KLWebView.class).newInstance(this);
			mPlugins.put(pluginName, plugin);
		}
		// Picks the first public method, inherited ones included, whose name and parameter count
		// match. Overloads with equal counts are not told apart, and a count that matches no
		// method falls through to NoSuchMethodException.
		for (Method m : plugin.getClass().getMethods()) {
			Class<?>[] types = m.getParameterTypes();
			if (m.getName().equals(methodName) && types.length == args.length()) {
				Object[] values = new Object[types.length];
				for (int i = 0; i < types.length; i++) {
					values[i] = toParam(types[i], args, i);
				}
				// Set just before the call so that success and error without an id answer this
				// request. An answer sent later reads whatever id the newest call set, so deferred
				// answers need the overloads that take an id.
				plugin.mCurRequestId = requestId;
				Object result = m.invoke(plugin, values);
				return result == null ? null : result.toString();
			}
		}
		throw new NoSuchMethodException(pluginName + "." + methodName);
	}

	private static Object toParam(Class<?> type, JSONArray args, int i) throws JSONException {
		// JSON null becomes Java null for object types. For int or boolean it reaches getInt or
		// getBoolean, which throw, and the call fails.
		if (args.isNull(i) && !type.isPrimitive()) {
			return null;
		}
		if (type == int.class) {
			return args.getInt(i);
		} else if (type == boolean.class) {
			return args.getBoolean(i);
		} else if (type == JSONObject.class) {
			return args.getJSONObject(i);
		} else if (type == JSONArray.class) {
			return args.getJSONArray(i);
		} else if (type == List.class) {
			// A List parameter gets each element as a string; for example, [1,"a"] becomes
			// ["1","a"].
			JSONArray arr = args.getJSONArray(i);
			List<String> list = new ArrayList<String>();
			for (int j = 0; j < arr.length(); j++) {
				list.add(arr.getString(j));
			}
			return list;
		}
		// Every other type gets the element's string form, so parameters must be String, Object or
		// one of the types above.
		return args.getString(i);
	}

	private static void runOnUiThread(Runnable r) {
		// Runs at once on the main thread, so exec never waits on a post that only its own thread
		// could run.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			sUiHandler.post(r);
		}
	}

	/**
	 * 在UI线程执行一段页面脚本
	 */
	void loadJs(String script) {
		// Loading a javascript: URL runs the script in the current page without navigating.
		final String url = "javascript:" + script;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadUrl(url);
			}
		});
	}

	/**
	 * 转成可放进 javascript: 地址的JS字符串字面量（地址中的%会被解码，一并转义）
	 */
	static String toJsString(String s) {
		if (s == null) {
			return "null";
		}
		return JSONObject.quote(s).replace("%", "\\u0025").replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
	}

	/**
	 * 通知页面事件：gc.onPageEvent(event, data)
	 */
	public void execPageEvent(String event, String data) {
		loadJs("gc.onPageEvent(" + toJsString(event) + "," + toJsString(data) + ")");
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Fires on every scroll step that ends at or past the bottom, for example t=900, height
		// 600 and range 1500. scrollToBottomEventId stays set, so the page can get the same id
		// many times.
		if (scrollToBottomEventId >= 0 && t + getHeight() >= computeVerticalScrollRange()) {
			KLPluginResult result = new KLPluginResult(this, ResultStatus.SUCCES, null);
			result.setRequestId(scrollToBottomEventId);
			result.sendToJavaScript();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isEmbedInViewPage) {
			// Keeps the parent from taking the gesture, so swipes scroll the web page instead.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		return super.onTouchEvent(event);
	}

	public void onCreate(Bundle savedInstanceState) {
		// Restores history only when the activity is being recreated.
		if (savedInstanceState != null) {
			restoreState(savedInstanceState);
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		saveState(outState);
	}

	public void onStart() {
		execPageEvent("start", null);
	}

	public void onStop() {
		execPageEvent("stop", null);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every cached plugin sees every activity result, so plugins must check requestCode
		// themselves.
		for (KLPlugin plugin : mPlugins.values()) {
			plugin.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void onDestroy() {
		for (KLPlugin plugin : mPlugins.values()) {
			// Clears each plugin's view reference first, so late answers from plugins still held
			// elsewhere are dropped instead of being sent to a destroyed view.
			plugin.onDestroy();
		}
		mPlugins.clear();
		// Called last; the view must not be used afterward.
		destroy();
	}
}
