/*
 * Opens the user-guide page without a native top bar and with logout requested; all three fields
 * are set before super.onCreate is called.
 */
package com.braroza.webview.ui;

import android.os.Bundle;

/**
 * 注销后打开的引导（登录）页：user-guide页面，没有Android顶栏，页面会收到needLogout参数
 */
public class UserGuideActivity extends BootupActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mPage = "user-guide";
		mNeedAndroidTopBar = false;
		needLogout = true;
		super.onCreate(savedInstanceState);
	}

}
