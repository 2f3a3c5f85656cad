/*
 * NormalActivity variant that adds a button below the web view. Intent extras btnText, btnEvent,
 * toPage and toParam configure it; subclasses can instead set the fields and call initBottomBtn
 * themselves after calling onCreate with false. A tap opens toPage in a NormalActivity or, when
 * there is no toPage, fires btnEvent on the page.
 */
package com.braroza.webview.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braroza.R;

public class BottomBtnActivity extends NormalActivity {
	protected String mBtnText;
	protected String mBtnEvent;
	protected int mBtnIcon = 0;
	protected String mToPage;
	protected String mToParam;

    public View mBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The plain entry point builds the button at once from the intent extras.
        onCreate(savedInstanceState, true);
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState, boolean init) {
		// The init flag is not forwarded: NormalActivity always gets false, and init() is called
		// from initBottomBtn instead.
		super.onCreate(savedInstanceState, false);

		Intent intent = getIntent();
		if (intent.hasExtra("btnText")) {
			mBtnText = intent.getStringExtra("btnText");
		}
		if (intent.hasExtra("btnEvent")) {
			mBtnEvent = intent.getStringExtra("btnEvent");
		}
		
		if (intent.hasExtra("toPage")) {
			mToPage = intent.getStringExtra("toPage");
		}
		if (intent.hasExtra("toParam")) {
			mToParam = intent.getStringExtra("toParam");
		}
		if(init){
			initBottomBtn();
		}
	}

	/**
	 * Reads mBtnText and mBtnIcon once, so they must be set first; each call appends another
	 * bottom view to the layout.
	 */
	protected void initBottomBtn() {

		init();

		LayoutInflater inflater = LayoutInflater.from(this);
		View bottomView = inflater.inflate(R.layout.braroza_bottom_btn_view, null);

		mBtn = bottomView.findViewById(R.id.braroza_id_btn_bottom_send);
		// 获取切换按钮并添加点击事件
		mBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mToPage != null) {
					Intent intent = new Intent(BottomBtnActivity.this, NormalActivity.class);
					intent.putExtra("page", mToPage);
					// Falls back to mParam on the first tap and keeps that value for later taps.
					mToParam = mToParam != null ? mToParam : mParam;
					intent.putExtra("param", mToParam);
					BottomBtnActivity.this.startActivityForResult(intent, 0);
				} else if (mBtnEvent != null) {
					BottomBtnActivity.this.mWebview.execPageEvent(mBtnEvent, null);
				}
			}
		});

		TextView tv = (TextView) bottomView.findViewById(R.id.braroza_id_tv_bottom_send);
		tv.setText(mBtnText);

		ImageView img = (ImageView) bottomView.findViewById(R.id.braroza_id_img_bottom_send);
		// An icon of 0 means none, and the image view is removed from the layout.
		if (mBtnIcon > 0) {
			img.setImageResource(mBtnIcon);
			img.setVisibility(View.VISIBLE);
		}else{
			img.setVisibility(View.GONE);
		}

		LinearLayout webviewLayout = (LinearLayout) findViewById(R.id.braroza_webview_layout);
		webviewLayout.addView(bottomView);
	}
}
