/*
 * WebView whose zoom support can be switched off, so that double taps leave the page scale
 * unchanged.
 */
package com.fenmelia.gameframe;

import android.content.Context;
import android.webkit.WebView;

/**
 * 可关闭双击缩放的 WebView
 *
 */
public class MyWebView extends WebView {

	public MyWebView(Context context) {
		super(context);
	}

	/**
	 * 为 false 时双击不再缩放网页（网页按固定比例显示，不响应缩放）
	 */
	public void enableMultiTapResponse(boolean enable)
	{
		// false turns off zoom support in the settings.
		getSettings().setSupportZoom(enable);
	}
}
