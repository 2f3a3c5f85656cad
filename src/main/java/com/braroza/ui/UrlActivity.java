/*
 * Shows the page named by the "url" extra in a full-screen WebView with JavaScript and DOM storage
 * enabled. One callback class is exposed under both "BraroZa" and "console", so page scripts can
 * close the screen, report a finished charge or write to the log. A loading indicator appears at
 * startup and on every page start, and is hidden when a page finishes. The back key steps through
 * the WebView's history before falling through to the activity.
 */
package com.braroza.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.braroza.utils.Tool;

public class UrlActivity extends Activity {

	private MyWebView m_webView;
	private Handler m_handler;
	private BaseUi baseUi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String url = getIntent().getStringExtra("url");
		Log.d("GameCenter", "url:" + url);
		m_webView = new MyWebView(this);
		m_webView.loadUrl(url);
		m_webView.setWebViewClient(new MyWebViewClient());
		m_webView.getSettings().setJavaScriptEnabled(true);
		m_webView.getSettings().setDomStorageEnabled(true);
		m_webView.addJavascriptInterface(new MyWebCallback(), "BraroZa");
		m_webView.addJavascriptInterface(new MyWebCallback(), "console");
		setContentView(m_webView);

		baseUi = new BaseUi(this);
		baseUi.showLoading("");

		// closeWebView from JavaScript is relayed as a message through this handler rather than
		// finishing directly, unlike chargeSuccess.
		m_handler = Tool.getHandler(getClass(), this);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public void closeWebView() {
		finish();
	}

	private class MyWebCallback {
		@JavascriptInterface
		public void closeWebView() {
			Log.d("GameCenter", "closeWebView");
			// WebView calls JavascriptInterface methods on a thread other than the UI thread,
			// which is why this request goes through the handler.
			Tool.sendMessage(m_handler, "closeWebView");
		}

		@JavascriptInterface
		public void chargeSuccess() {
			Log.d("GameCenter", "chargeSuccess");
			finish();
		}

		@JavascriptInterface
		public void log(String msg) {
			Log.d("GameCenter", msg);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		m_webView.destroy();
	}

	private class MyWebView extends WebView {

		public MyWebView(Context context) {
			super(context);
		}

		@Override
		public boolean dispatchKeyEvent(KeyEvent event) {
			int keycode = event.getKeyCode();
			int action = event.getAction();

			if (keycode == KeyEvent.KEYCODE_BACK) {
				// A back key-down is consumed while there is history, and the matching key-up goes
				// back one page. With no history, both events pass to the default dispatch.
				if (action == KeyEvent.ACTION_UP && this.canGoBack()) {
					this.goBack();
				} else if (action == KeyEvent.ACTION_DOWN && this.canGoBack()) {
					return true;
				}
			}
			return super.dispatchKeyEvent(event);
		}
	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d("GameCenter", "shouldOverrideUrlLoading:" + url);
			// Every navigation loads inside this same WebView, and returning true stops the system
			// from opening it elsewhere.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Shown for each page load, including redirects and in-page navigation started through
			// shouldOverrideUrlLoading, and hidden again in onPageFinished.
			baseUi.showLoading("");
		};

		@Override
		public void onPageFinished(WebView view, String url) {
			baseUi.hideLoading();
		};
	}
}
