/*
 * Linear layout that the game positions and sizes directly. SetPosition places it with setX and
 * setY, SetSize and SetMargins rewrite its layout params, and onMeasure can force a measured size
 * that differs from the layout size.
 */
package com.fenmelia.gameframe;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 放置网页的容器，位置、大小和边距由游戏指定
 *
 */
public class NewViewGroup extends LinearLayout {

	// 游戏指定的测量大小，小于 0 时按常规测量
	private int m_measuredWidth = -1;
	private int m_measuredHeight = -1;

	public NewViewGroup(Context context) {
		super(context);
	}

	public void SetPosition(int x, int y)
	{
		// Sets the drawn position in pixels relative to the parent, without a new layout pass.
		setX(x);
		setY(y);
	}

	/**
	 * @param width 布局宽度
	 * @param height 布局高度
	 * @param measuredWidth 测量宽度，子控件在此范围内布局
	 * @param measuredHeight 测量高度
	 */
	public void SetSize(int width, int height, int measuredWidth, int measuredHeight)
	{
		// Needs layout params to be set already, which happens once the view is added to a parent;
		// before that this is null.
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.width = width;
		lp.height = height;
		m_measuredWidth = measuredWidth;
		m_measuredHeight = measuredHeight;
		setLayoutParams(lp);
	}

	public void SetMargins(int left, int top, int right, int bottom)
	{
		// The cast needs margin params from the parent, as LinearLayout and FrameLayout give.
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
		lp.setMargins(left, top, right, bottom);
		setLayoutParams(lp);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both values must be 0 or more. For example, SetSize(w, h, 800, 600) measures exactly 800
		// by 600, whatever the parent offers. A negative value in either one falls back to normal
		// measuring.
		if (m_measuredWidth >= 0 && m_measuredHeight >= 0) {
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(m_measuredWidth, MeasureSpec.EXACTLY);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(m_measuredHeight, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
