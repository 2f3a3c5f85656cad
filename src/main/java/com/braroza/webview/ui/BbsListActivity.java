/*
 * Shows the forum list with a bottom post button and a message tip button inserted at the front of
 * the top button group. The tip's count label is updated by UpdateMsgNum, called from
 * BraroZaUi.updateNewMsgCount, and hidden when the tip is tapped. The tap also reports the click
 * and calls the page's editBtnCallback with 0.
 */
package com.braroza.webview.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braroza.GlobalData;
import com.braroza.R;
import com.braroza.openapi.BraroZaApi;

public class BbsListActivity extends BottomBtnActivity {

	private TextView textView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, false);
		mPage = "game-bbslist";
		// Set before initBottomBtn and the post listener, so the post page opens with this game id
		// and the login check disabled.
		mParam = "&noCheckLogin=true&gameId=" + GlobalData.appId;
		mBtnText = getResources().getString(R.string.bbslist_btn);
		mBtnIcon = R.drawable.braroza_bbslist_icon_post;
		initBottomBtn();
		initMsgTipBtn();
		mBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BbsListActivity.this, NormalActivity.class);
				intent.putExtra("page", "game-subpost");
				intent.putExtra("needFullScreen", false);
				intent.putExtra("param", mParam);
				startActivityForResult(intent, 0);
			}
		});
	}

	public void initMsgTipBtn() {
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.editBtnGroup);
		// 获得LayoutInflater对象
		LayoutInflater inflater = LayoutInflater.from(this);
		// 调用getInflater()返回的LayoutInflater，再调用inflate(int,
		// ViewGroup)即可动态载入布局文件
		ViewGroup frameLayout = (ViewGroup) inflater.inflate(R.layout.braroza_message_tip, null);
		Button msgBtn = (Button) frameLayout.findViewById(R.id.msg_btn);
		// Kept in a field for UpdateMsgNum, so UpdateMsgNum must not run before initMsgTipBtn.
		textView = (TextView) frameLayout.findViewById(R.id.msg_tv);
		// 插入到按钮组的最前面
		linearLayout.addView(frameLayout, 0);

		// 在功能区域单独加提示按钮的显示方法
		msgBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The badge is hidden at once, before the page has had a chance to answer.
				textView.setVisibility(View.GONE);
				BraroZaApi.getInstance().reportAction(GlobalData.rate, "BbsListActivity", "msg_tip_btn_click", 0);
				mWebview.loadUrl("javascript:gc['editBtnCallback'](0);");
			}
		});
	}

	/**
	 * Any string other than exactly "0" is shown; for example, "12" makes the badge visible with
	 * 12, and "0" hides it.
	 */
	public void UpdateMsgNum(String numStr) {
		if (!numStr.equals("0")) {
			textView.setText(numStr);
			textView.setVisibility(View.VISIBLE);
		} else {
			textView.setVisibility(View.GONE);
		}
	}
}
