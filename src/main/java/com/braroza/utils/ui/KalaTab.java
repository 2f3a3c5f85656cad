/*
 * A tab widget. A horizontal title bar sits above a FrameLayout that takes the remaining height.
 * addView(page, title) appends a TextView tab and its page at the same index, and a click on the
 * tab selects that index. setCurrentTab marks the matching tab selected and shows only its page.
 */
package com.braroza.utils.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braroza.R;

/**
 * 选项卡：上面一排标题按钮，下面每次只显示一页；点标题按钮显示它的那一页。
 */
public class KalaTab extends LinearLayout {
	private LinearLayout mTitleBar;
	private FrameLayout mContent;
	/**
	 * -1 means no page has been added yet.
	 */
	private int mCurrent = -1;

	public KalaTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTitleBar = new LinearLayout(context);
		mTitleBar.setBackgroundResource(R.drawable.braroza_kalatab_title_bg);
		addView(mTitleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mContent = new FrameLayout(context);
		// Height 0 with weight 1 fills the space left below the title bar.
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	/** 加一页和它的标题按钮；第一页先显示 */
	public void addView(View page, String title) {
		// Read before adding, so it is the index of both the new tab and its page. This holds only
		// while pages are added through this method alone.
		final int index = mContent.getChildCount();
		TextView tab = new TextView(getContext());
		tab.setText(title);
		tab.setGravity(Gravity.CENTER);
		tab.setTextColor(getResources().getColorStateList(R.color.braroza_kalatab_text_bg));
		// 10dp of vertical padding, converted to pixels.
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		tab.setPadding(0, pad, 0, pad);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setCurrentTab(index);
			}
		});
		// Weight 1 with width 0 shares the bar's width equally among tabs.
		mTitleBar.addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		mContent.addView(page, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		// The first page added is shown; later pages start hidden.
		if (mCurrent < 0) {
			setCurrentTab(index);
		} else {
			page.setVisibility(GONE);
		}
	}

	private void setCurrentTab(int index) {
		mCurrent = index;
		// Loops over the page count, assuming the title bar holds the same number of tabs.
		for (int i = 0; i < mContent.getChildCount(); i++) {
			boolean on = i == index;
			View tab = mTitleBar.getChildAt(i);
			tab.setSelected(on);
			// 0 removes the highlight background from unselected tabs.
			tab.setBackgroundResource(on ? R.drawable.braroza_kalatab_move_bar_bg : 0);
			mContent.getChildAt(i).setVisibility(on ? VISIBLE : GONE);
		}
	}
}
