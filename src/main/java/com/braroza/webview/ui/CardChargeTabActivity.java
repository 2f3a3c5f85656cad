/*
 * Shows three tabs, each a web view loading a card charge page, under a title bar with a back
 * button, locked to portrait. Every web view made by getView is kept in mWebviews so onDestroy can
 * destroy it, and the receiver returned by initStatusBar is unregistered there too.
 */
package com.braroza.webview.ui;

import android.content.BroadcastReceiver;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.braroza.R;
import com.braroza.openapi.BraroZaUtil;
import com.braroza.openapi.BraroZaWebView;
import com.braroza.ui.KalaActivity;
import com.braroza.utils.ui.KalaTab;

import java.util.ArrayList;
import java.util.List;

/**
 * 标题和tab（移动联通等）的父页面
 */
public class CardChargeTabActivity extends KalaActivity {

	protected TextView mTvTitle;
	protected KalaTab mKalaTab;
	private BroadcastReceiver mReceiver;
	private final List<BraroZaWebView> mWebviews = new ArrayList<BraroZaWebView>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Locked before the layout is set, so the tabs are laid out in portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.braroza_tabhost);

		initView(savedInstanceState);
	}

	private void initView(Bundle savedInstanceState) {
	
		findViewById(R.id.ll_top_bar_left_back).setVisibility(View.VISIBLE);
		View btnBack = findViewById(R.id.back_btn);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CardChargeTabActivity.this.finish();
			}
		});

		mTvTitle = (TextView) findViewById(R.id.bar_title);
		mKalaTab = (KalaTab) findViewById(R.id.braroza_tab_viewgroup);

		initTab();
		mReceiver = BraroZaUtil.initStatusBar(this);
	}

	/**
	 * Subclasses can override this to supply another title and other tabs.
	 */
	protected void initTab() {
		mTvTitle.setText("充值卡充值");
		mKalaTab.addView(getView("pay-charge_card_yidong"), "移动");
		mKalaTab.addView(getView("pay-charge_card_liantong"), "联通");
		mKalaTab.addView(getView("pay-charge_card_dianxin"), "电信");
	}

	/**
	 * Each page gets "&noCheckLogin=true" as its parameter; the view is marked as embedded before
	 * loading starts.
	 */
	protected View getView( String page) {
		String url = NormalActivity.getUrl(page, "&noCheckLogin=true");
		BraroZaWebView webview = new BraroZaWebView(CardChargeTabActivity.this);
		// Tracked here because the tab host does not destroy its web views; onDestroy does.
		mWebviews.add(webview);
		webview.isEmbedInViewPage = true;
		webview.loadUrl(url);
		return webview;
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (BraroZaWebView webview : mWebviews) {
			webview.onDestroy();
		}
		// Null when initStatusBar returned no receiver, and cleared after unregistering so it is
		// never unregistered twice.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

}
