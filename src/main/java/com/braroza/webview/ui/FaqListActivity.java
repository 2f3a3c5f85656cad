/*
 * Creates the base screen with the init flag false, then sets the bottom button's text, icon 0 and
 * target page "game-faq_sub" before initBottomBtn.
 */
package com.braroza.webview.ui;

import android.os.Bundle;

import com.braroza.R;

public class FaqListActivity extends BottomBtnActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, false);

		mBtnText = getResources().getString(R.string.faq_list_btn);
		mBtnIcon = 0;
		mToPage = "game-faq_sub";
		initBottomBtn();
	}
	
}
