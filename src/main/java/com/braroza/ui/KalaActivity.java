/*
 * Base activity that forwards each lifecycle callback to the shared BraroZaApi instance, always
 * after calling super. onCreate first switches resources to the language stored in BraroZaData,
 * then gets the api. When the intent carries the "__msgId" extra, it reports a notification action
 * with that id. Subclasses must call super.onCreate, because api is assigned there and every later
 * callback uses it.
 */
package com.braroza.ui;

import android.app.Activity;
import android.os.Bundle;

import com.braroza.GlobalData;
import com.braroza.data.BraroZaData;
import com.braroza.openapi.BraroZaApi;

/** 【常用】统计统计。<br/>
 * 在游戏中创建的Activity中应该继承这个类，这样才能针对单个Activity进行统计。
 * 
 */
public class KalaActivity extends Activity {
	protected BraroZaApi api;
	public static final String EXTRA_KEY_MSG_ID = "__msgId";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        String lang = BraroZaData.getLanguage();
        BraroZaApi.switchLanguage(this, lang);
		// 整合SDK的notification
		String msgId = getIntent().getStringExtra(EXTRA_KEY_MSG_ID);

		api = BraroZaApi.getInstance();
		api.onCreate(this);
		if (null != msgId) {
			api.reportAction(1.0f, "braroza", "notification", 0,
					msgId);
		}
		mClassName = getClass().getName();
		// Keeps only the simple class name; for example, a.b.ImageScaleActivity becomes
		// ImageScaleActivity, and a name with no dot stays whole because lastIndexOf returns -1.
		mClassName = mClassName.substring(mClassName.lastIndexOf(".") + 1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		api.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		api.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		api.onStop(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		api.onRestart(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		api.onStart(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		api.onDestroy(this);

	}

	private String mClassName;
	protected int actionId = 0;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 系统自动调用finish前，保存数据
		GlobalData.onSaveInstanceState();
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {

		super.onRestoreInstanceState(savedInstanceState);
	}

}
