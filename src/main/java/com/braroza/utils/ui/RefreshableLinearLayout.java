package com.braroza.utils.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.braroza.R;
import com.braroza.utils.Tool;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 类 RefreshableLinearLayout 
 *   <code>
 *   pull-to-refresh layout with a loading and prompt area on top
 *   </code> 
 */
public class RefreshableLinearLayout extends LinearLayout {
	
	/** The Constant fullTopHeight. */
	private final int fullTopHeight = 80;
	
	/** 当拉动到替代位置时，显示的高度 */
	private final int resTopHeight = 28;	
	
	/** The Constant sensibility. */
	private final int sensibility = 60;
	
	/** The mcontext. */
	public Context mContext;
	
	/** top加载区域的大小 */
	private int topMarginHeight = 0;
	
	/**
	 * Pixel form of resTopHeight. It is the part of the header kept hidden while a refresh is
	 * loading.
	 */
	private int resMarginHeight = 0;
	
	/** 是否允许刷新. */
	private boolean enableRefresh = true;
	
	/** webview. */
	public WebView webView = null;
	
	/** 滑动手将开始. */
	private int moveStartY;
	
	/** 滑动的位置距离. */
	private int lastY;
	
	/**
	 * Epoch milliseconds of the last refresh of this page. A value of 0 or less means it has not
	 * been read from preferences yet.
	 */
	private long lastTime = 0;
	
	/**
	 * True while the arrow shows its flipped, release-to-refresh pose. It keeps the flip animation
	 * from restarting on every move.
	 */
	private boolean arrowState;
	
	/** 顶部刷新区域视图对象. */
	private View refreshView;
	
	private TextView downTextView;
	
	private TextView timeTextView;
	
	private ImageView indicatorView;
	
	private ProgressBar bar;
	
	private RotateAnimation mFlipAnimation;
	
	private RotateAnimation mReverseFlipAnimation;
	 /** 刷新监听事件 */
	private RefreshListener refreshListener = null;
	/**
	 * The last "updated ... ago" text. It is reused by refresh() and stays empty until a stored
	 * time exists.
	 */
	String timeText = "";
	
	/**
	 * Instantiates a new refreshable linear layout.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attrs
	 */
	public RefreshableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	/**
	 * Instantiates a new refreshable linear layout.
	 * 
	 * @param context
	 *            the context
	 */
	public RefreshableLinearLayout(Context context) {
		this(context, null);
	}

	/**
	 * Inits the.
	 */
	public void init() {
		mFlipAnimation = new RotateAnimation(0, 180, 
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mFlipAnimation.setInterpolator(new LinearInterpolator());
		mFlipAnimation.setDuration(300);
		mFlipAnimation.setFillAfter(true);

		mReverseFlipAnimation = new RotateAnimation(180, 0, RotateAnimation.RELATIVE_TO_SELF,
				0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
		mReverseFlipAnimation.setDuration(300);
		mReverseFlipAnimation.setFillAfter(true);
		
		arrowState = false;
		// Both heights are in dp and are converted to pixels here.
		topMarginHeight = Tool.dip2px(mContext, fullTopHeight);
		resMarginHeight = Tool.dip2px(mContext, resTopHeight);
		refreshView = LayoutInflater.from(mContext).inflate(R.layout.braroza_refresh_top_bar, null);
		indicatorView = (ImageView)refreshView.findViewById(R.id.indicator);
		bar = (ProgressBar)refreshView.findViewById(R.id.refresh_progress);
		downTextView = (TextView)refreshView.findViewById(R.id.refresh_hint);
		timeTextView = (TextView)refreshView.findViewById(R.id.refresh_time);
		// The header is added as child 0 with a negative top margin equal to its own height, so it
		// starts fully above the layout. The scrollable content must be child 1 for canScroll().
		LinearLayout.LayoutParams lp = new LayoutParams(
				LayoutParams.FILL_PARENT, topMarginHeight);
		lp.topMargin = -topMarginHeight;
		lp.gravity = Gravity.CENTER;
		addView(refreshView, lp);
	}

	/**
	 * Sets the web view.
	 * 
	 * @param webView
	 *            the new web view
	 */
	public void setWebView(WebView webView) {
		this.webView = webView;
	}

	/**
	 * Checks if is enable refresh.
	 * 
	 * @return true, if is enable refresh
	 */
	public boolean isEnableRefresh() {
		return enableRefresh;
	}

	/**
	 * Sets the enable refresh.
	 * 
	 * @param enableRefresh
	 *            the new enable refresh
	 */
	public void setEnableRefresh(boolean enableRefresh) {
		this.enableRefresh = enableRefresh;
	}

	/**
	 * Takes over the gesture only after a downward drag of at least sensibility pixels while the
	 * content sits at its top. Everything else goes to the child.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!enableRefresh)
			return super.onInterceptTouchEvent(ev);

		int action = ev.getAction(); 
		int y = (int) ev.getRawY();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				lastY = y;
				break;
			case MotionEvent.ACTION_MOVE:
				// lastY is not updated on moves here, so the distance is measured from the
				// ACTION_DOWN point in raw screen coordinates.
				if (y - lastY < sensibility) break;
				if (canScroll()) {
					// Remembers the down y the drag is measured from, so onTouchEvent can drop the
					// dead zone once, on its first move.
					moveStartY = lastY;
					return true;
				}
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * Can scroll.
	 * 
	 * @return true, if successful
	 */
	private boolean canScroll() {
		// Only the child at index 1 is checked, because index 0 is the header. A ListView counts
		// as at the top when position 0 is first visible and its first row is within 3 px of the
		// list padding; a list without rows is at the top.
		boolean flag;
		if (getChildCount() > 1) {
			View child = getChildAt(1);

			if (child instanceof ListView) {
				View first = ((ListView) child).getChildAt(0);
				int pad = ((ListView) child).getListPaddingTop();
				int top = first == null ? pad : first.getTop();
				flag = (Math.abs(top - pad) < 3
						&& ((ListView) child).getFirstVisiblePosition() == 0);
			} else if (child instanceof ScrollView) {
				flag = ((ScrollView) child).getScrollY() == 0;
			} else if (child instanceof WebView) {
				flag = ((WebView) child).getScrollY() == 0;
			} else {
				flag = false;
			}
		} else {
			flag = false;
		}
		return flag;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!enableRefresh)
			return super.onTouchEvent(event);

		int y = (int) event.getRawY();

		int action = event.getAction();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			int moveY = y - lastY;
			// While the previous y is still the down point the drag was intercepted from, the
			// sensibility threshold is subtracted, so the header does not jump by the distance
			// already used to start the drag.
			if (lastY == moveStartY) { moveY -= sensibility; }
			responseToMove(moveY);
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
			fling();
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Moves the header by 60% of the finger travel, clamped to [-topMarginHeight, 0]. For example,
	 * a margin of -200 px with moveY 50 becomes -170. A margin outside that range is left
	 * unchanged.
	 */
	public void responseToMove(int moveY) {
		android.widget.LinearLayout.LayoutParams lp = (LayoutParams) refreshView.getLayoutParams();
		if (lp.topMargin <= 0 && lp.topMargin >= -topMarginHeight) {
			lp.topMargin = Math.max(
					Math.min((int) (lp.topMargin + moveY * 0.6), 0),
					-topMarginHeight);
			refreshView.setLayoutParams(lp);
			invalidate();
		}
		
		bar.setVisibility(View.GONE);
		indicatorView.setVisibility(View.VISIBLE);
		downTextView.setVisibility(View.VISIBLE);
		timeTextView.setVisibility(View.VISIBLE);
		Resources res = getResources();
		String updateString = res.getString(R.string.refresh_update);
		// The stored time is loaded once, keyed by the WebView's page. With no key or no stored
		// time, timeText keeps its previous value.
		if(lastTime<=0){
			String key = Tool.getPageByWebview(webView);
			if(key != null){
				SharedPreferences refreshRecord = mContext.getSharedPreferences("refreshtime_record", Context.MODE_PRIVATE);
				lastTime = refreshRecord.getLong(key, 0);
				if(lastTime > 0 ){
					long curTime = System.currentTimeMillis();
					timeText = this.formatTimeStamp(lastTime, curTime)+updateString;
				}
			}
		}else {
			long curTime = System.currentTimeMillis();
			timeText = this.formatTimeStamp(lastTime, curTime)+updateString;
		}
		timeTextView.setText(timeText);
		// Any hidden part means "pull down" and a reset arrow. A margin of exactly 0 (fully shown)
		// means "release" and flips the arrow once.
		if (lp.topMargin < 0) {
			String text = res.getString(R.string.refresh_down_text);
			downTextView.setText(text);
			if (arrowState) {
				indicatorView.clearAnimation();
				arrowState = false;
			}
		} else {
			String text = res.getString(R.string.refresh_release_text);
			downTextView.setText(text);
			if (!arrowState) {
				indicatorView.clearAnimation();
				indicatorView.startAnimation(mFlipAnimation);
				arrowState = true;
			}			
		}
		refreshView.invalidate();
	}

	/**
	 * 更新滑滚动效果
	 */
	private void fling() {
		android.widget.LinearLayout.LayoutParams lp;
		lp = (LayoutParams) refreshView.getLayoutParams();
		if (lp.topMargin < 0) {
			returnInitState();
		} else {
			refresh();
			long curTime = System.currentTimeMillis();
			String key = Tool.getPageByWebview(webView);
			SharedPreferences prefs = mContext.getSharedPreferences("refreshtime_record", Context.MODE_PRIVATE);
			Editor edit = prefs.edit();
			edit.putLong(key, curTime);
			edit.commit();
			lastTime = curTime;
			if(refreshListener != null){
				refreshListener.onRefresh(this);
			}
		}		
	}
	
	/**
	 * handle when refresh event occurs.
	 */
	private void refresh() {
		indicatorView.clearAnimation();
		indicatorView.setVisibility(View.GONE);
		bar.setVisibility(View.VISIBLE);
		timeTextView.setText(timeText);
		String loadingTxt = getResources().getString(R.string.refresh_loading_text);
		downTextView.setText(loadingTxt);
		refreshView.invalidate();
		android.widget.LinearLayout.LayoutParams  llp = (LayoutParams) refreshView.getLayoutParams(); 
		Log.v("GameCenter", "lp.topMargin2: "+ llp.topMargin);
		// With the 80/28 dp heights, the top 28 dp stay hidden and 52 dp remain visible. The
		// header stays here until returnInitState() is called.
		llp.topMargin = -resMarginHeight;
		refreshView.setLayoutParams(llp);
		invalidate();
	}	


	/**
	 * 返回初始状态
	 */
	public void returnInitState() {
		android.widget.LinearLayout.LayoutParams lp = (LayoutParams) refreshView.getLayoutParams();

		lp.topMargin = -topMarginHeight;
		refreshView.setLayoutParams(lp);
		indicatorView.clearAnimation();
		bar.clearAnimation();
		refreshView.invalidate();
		invalidate();
	}
	
	 /**
 	 * 绑定刷新事件.
 	 *
 	 * @param refreshListener 设置监听事件
 	 */
	 public void setRefreshListener(RefreshListener refreshListener) {  
		 this.refreshListener = refreshListener;
	 }
	 
	 /**
	  * diffTime is in whole seconds. Over 365 days gives the full date, 8–365 days gives the week
	  * string, and 1–7 days gives month-day. Otherwise hours, then minutes, apply. For example,
	  * 125 s gives "2" plus time_minute. Under 60 s, or a negative difference, gives time_second.
	  */
	 private String formatTimeStamp(long lastTime, long curTime){
		Resources res = getResources();
		int diffTime = (int) ((curTime-lastTime)/1000);
		int dayTime = diffTime /(24*60*60);
		if(dayTime > 365){
			SimpleDateFormat sdf2 = new SimpleDateFormat ("yyyy-MM-dd HH:mm") ;
			Date date = new Date(lastTime);
			return sdf2.format(date)+" ";
		}else if(dayTime > 7){
			return res.getString(R.string.time_week);
		}else if(dayTime > 0){
			SimpleDateFormat sdf2 = new SimpleDateFormat ("MM-dd HH:mm") ;
			Date date = new Date(lastTime);
			return sdf2.format(date)+" ";
		}
		
		int hourTime = diffTime /(60*60);
		if(hourTime > 0){
			return hourTime+res.getString(R.string.time_hour);
		}
		int minTime = diffTime /(60);
		if(minTime > 0){
			return minTime+res.getString(R.string.time_minute);
		}
		
		return res.getString(R.string.time_second);
	}
	 
	 /**
	  * 刷新响应事件接口
	  *
	  */
	 public interface RefreshListener {
		 /**
 		 * 刷新响应接口，在这里可以处理自定义的刷新事件处理.
 		 *
 		 * @param view the view
 		 */
 		void onRefresh(RefreshableLinearLayout view);  
	 }
}
