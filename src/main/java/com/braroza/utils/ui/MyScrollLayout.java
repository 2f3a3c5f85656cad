/*
 * A horizontal pager. Every child is sized to the container and placed side by side at i * width,
 * and pages change by moving scrollX. A drag starts once the finger passes the touch slop. On
 * release, the layout snaps to a neighbour on a fast fling, or else to the nearest page, animated
 * by a Scroller through computeScroll. snapToScreen reports the new page to the listener. Children
 * must be ScaleView, since they are cast to it. rotate and the scale methods change the current
 * page's matrix.
 */
package com.braroza.utils.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 左右翻页的图片容器，每页一个 ScaleView，占满整个容器。轻点（没有拖动）当作点击。
 */
public class MyScrollLayout extends ViewGroup {
	/** 快速滑动翻页的速度（像素/秒） */
	private static final int SNAP_VELOCITY = 600;
	private static final float SCALE_STEP = 1.25f;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	/**
	 * The page most recently snapped to; used as the base for flings and transforms.
	 */
	private int mCurScreen = 0;
	private float mDownX;
	private float mLastMotionX;
	private boolean mDragging;
	private OnViewChangeListener mOnViewChangeListener;

	public MyScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void SetOnViewChangeListener(OnViewChangeListener listener) {
		mOnViewChangeListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Forces every child to exactly the container's size.
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			// With a width of 720, page 2 occupies 1440 to 2160.
			getChildAt(i).layout(i * w, 0, (i + 1) * w, b - t);
		}
		// Jumps only when no slide is running, so a layout pass does not cut an animation short.
		if (mScroller.isFinished()) {
			scrollTo(mCurScreen * w, 0);
		}
	}

	@Override
	public void computeScroll() {
		// Returns true while animating. postInvalidate schedules the next frame, which calls this
		// again.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	/**
	 * 翻到目标页：current 为 -1（还没显示过页）时直接跳过去，否则滑过去。
	 */
	public void snapToTargetScreen(int target, int current) {
		snapToScreen(target, current >= 0);
	}

	/** 目标页一定下来就通知监听器 */
	private void snapToScreen(int which, boolean animate) {
		// Clamps to a valid page: with 3 pages, 5 becomes 2 and -1 becomes 0. With no children,
		// getChildAt returns null below and no one is notified.
		which = Math.max(0, Math.min(which, getChildCount() - 1));
		mCurScreen = which;
		int dx = which * getWidth() - getScrollX();
		if (animate) {
			// Uses the Scroller's default duration.
			mScroller.startScroll(getScrollX(), 0, dx, 0);
			invalidate();
		} else {
			mScroller.forceFinished(true);
			scrollTo(which * getWidth(), 0);
		}
		// The listener is told at once, before the slide finishes.
		ScaleView page = (ScaleView) getChildAt(which);
		if (mOnViewChangeListener != null && page != null) {
			mOnViewChangeListener.OnViewChange(page.isShow(), page, which);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 滑动中按下就接住页面，抬起时再对齐
			mDragging = !mScroller.isFinished();
			mScroller.abortAnimation();
			mDownX = mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves shorter than the system touch slop stay a tap.
			if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				int max = Math.max(0, (getChildCount() - 1) * getWidth());
				// Moving the finger left increases scrollX. The result is clamped between 0 and
				// the last page's left edge.
				int sx = (int) (getScrollX() + mLastMotionX - x);
				scrollTo(Math.max(0, Math.min(sx, max)), 0);
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				// 1000 gives the velocity in pixels per second.
				mVelocityTracker.computeCurrentVelocity(1000);
				float v = mVelocityTracker.getXVelocity();
				// A positive velocity is a rightward fling, which goes to the previous page.
				if (v > SNAP_VELOCITY && mCurScreen > 0) {
					snapToScreen(mCurScreen - 1, true);
				} else if (v < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
					snapToScreen(mCurScreen + 1, true);
				} else {
					// Rounds to the nearest page: with width 720, scrollX 1000 gives (1000 + 360)
					// / 720 = 1, and 1100 gives 2.
					snapToScreen((getScrollX() + getWidth() / 2) / getWidth(), true);
				}
			} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				performClick();
			}
			mDragging = false;
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		return true;
	}

	public void rotate() {
		transform(90, 1);
	}

	public void scaleBig() {
		transform(0, SCALE_STEP);
	}

	public void scaleSmall() {
		transform(0, 1 / SCALE_STEP);
	}

	/** 绕当前页图片的中心旋转、缩放它的矩阵 */
	private void transform(float degrees, float scale) {
		ScaleView page = (ScaleView) getChildAt(mCurScreen);
		// Does nothing unless the current page exists, is showing and has a matrix.
		if (page == null || !page.isShow() || page.getMatrix() == null) {
			return;
		}
		Matrix m = page.getMatrix();
		// The bitmap centre is mapped through the matrix into view coordinates, so the image turns
		// and scales about where its centre currently appears.
		float[] c = { page.getBitmapWidth() / 2f, page.getBitmapHeight() / 2f };
		m.mapPoints(c);
		m.postRotate(degrees, c[0], c[1]);
		m.postScale(scale, scale, c[0], c[1]);
		page.setMatrix(m);
	}

	public void onDestroy() {
		// Stops any running slide before tearing down the pages.
		mScroller.forceFinished(true);
		for (int i = 0; i < getChildCount(); i++) {
			((ScaleView) getChildAt(i)).onDestroy();
		}
		mOnViewChangeListener = null;
	}
}
