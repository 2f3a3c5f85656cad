/*
 * Holds one answer to a page call and delivers it by running gc.onPluginResult through the owning
 * KLWebView. The status becomes the boolean, and the data is inserted as raw script text.
 */
package com.braroza.webview;

/**
 * 插件调用结果，通过 gc.onPluginResult(requestId, isSuccess, data) 回传给页面，
 * data 是一段JSON或JS值的文本（原样放入调用，如 KLCommon 的 "'路径'"），没有时为null。
 */
public class KLPluginResult {

	private KLWebView mWebview;
	private int mRequestId;
	private ResultStatus mStatus;
	private String mResult;

	public KLPluginResult(KLWebView webview) {
		mWebview = webview;
	}

	public KLPluginResult(KLWebView webview, ResultStatus status, String data) {
		mWebview = webview;
		mStatus = status;
		mResult = data;
	}

	public void setRequestId(int requestId) {
		mRequestId = requestId;
	}

	public void setStatus(ResultStatus status) {
		mStatus = status;
	}

	public void setResult(String result) {
		mResult = result;
	}

	public void sendToJavaScript() {
		if (mWebview != null) {
			mWebview.loadJs("gc.onPluginResult(" + mRequestId + "," + (mStatus == ResultStatus.SUCCES) + ","
					+ (mResult == null ? "null" : mResult.replace("%", "\\u0025")) + ")");
		}
	}
}
