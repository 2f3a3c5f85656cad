/*
 * Plain holder for one page's settings, kept by page name in KLWebView's map; it has no logic.
 */
package com.braroza.webview;

import java.util.Map;

/**
 * 页面配置（来自lang.js的gc.pageInfos）
 */
public class WebPageConfig {
	public String title;
	public boolean allowGuest;
	/** "true"、"must" 或 "false" */
	public String allowHistoryback;
	public boolean hasBottomBar;
	public String bcgStyle;
	public Map<String, String> otherItems;
}
