/*
 * Creates the base screen with the init flag false, then sets the bottom button's text, icon 0 and
 * target page "game-faq_reply" before initBottomBtn.
 */
package com.braroza.webview.ui;

import android.os.Bundle;

import com.braroza.R;

public class FaqContentActivity extends BottomBtnActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, false);

		mBtnText = getResources().getString(R.string.faq_content_btn);
		mBtnIcon = 0;
		mToPage = "game-faq_reply";
		initBottomBtn();
	}
	
}
