/*
 * Shows a forum post page with a bottom reply button and a top button that toggles reply order.
 * The "order" flag in the "bbs_order" preferences, also written by BraroZaUi.updateBbsOrder,
 * chooses both the button label and the nOrder value sent to the page. Each tap sends nOrder,
 * stores the flipped flag and relabels the button.
 */
package com.braroza.webview.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.braroza.R;

public class BbsContentActivity extends BottomBtnActivity {

	private SharedPreferences mBbsOrder;
	private int nOrder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Passes false so the bottom button is not built before mBtnText and mBtnIcon are set;
		// initBottomBtn is called explicitly afterwards.
		super.onCreate(savedInstanceState, false);
		mPage = "game-bbscontent";
		mBtnText = getResources().getString(R.string.bbscontent_btn);
		mBtnIcon = 0;
		mNeedFullScreen = false;
		initBottomBtn();
		// Replaces the listener set by initBottomBtn, so the reply page always opens whatever
		// toPage or btnEvent extras were given.
		mBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BbsContentActivity.this, NormalActivity.class);
				intent.putExtra("page", "game-subreply");
				intent.putExtra("needFullScreen", false);
				intent.putExtra("param", mParam);
				startActivityForResult(intent, 0);
			}
		});

		// Must be assigned before setViewOrderTitle, which reads it.
		mBbsOrder = getSharedPreferences("bbs_order", MODE_PRIVATE);

		// 获取正序倒序的值
		setViewOrderTitle();

		initBtnEvent();

	}

	
	
	//设置顶部的按钮的正序倒序的文字内容
    public void setViewOrderTitle() {
        
    	String strOrder;
        // A true flag gives nOrder 0 and a false one gives 1; nOrder is the value the next tap
        // sends.
        if (mBbsOrder.getBoolean("order", false)) {
            nOrder = 0;
            strOrder = getResources().getString(R.string.bbscontent_order);
        }
        else {
            nOrder = 1;
            strOrder = getResources().getString(R.string.bbscontent_reverse_order);
        }
        TextView tv = (TextView)findViewById(R.id.edit_btn);
        tv.setText(strOrder);
        tv.setVisibility(View.VISIBLE);
        Log.d("GameCenter", "==========================order: "+strOrder);

    }
    
    
    //初始化按钮事件
    private void initBtnEvent()
    {
    	TextView tv = (TextView)findViewById(R.id.edit_btn);
		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String js = String.format("javascript:gc.reverseReplies(%s);", nOrder);
				mWebview.loadUrl(js);

				// Storing nOrder != 0 inverts the flag: with the flag false, nOrder is 1, the tap
				// stores true, and setViewOrderTitle then sets nOrder to 0 and switches the label.
				mBbsOrder.edit().putBoolean("order", nOrder != 0).commit();

				setViewOrderTitle();

			}
		});
    	
    	
    	
    }
}
