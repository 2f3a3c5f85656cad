/*
 * Full-screen pager for the image URLs passed in the "imgs" extra, opening at the index given by
 * "target". initView builds one ScaleView page and one indicator dot per URL in MyScrollLayout.
 * onCreate loads the target page, and later pages load when the layout reports a page change with
 * isShow false. Each load goes through ImageRequest to a file, which is decoded and set on the
 * page; the first successful load snaps the layout to mTarget and then clears it to -1. Tapping
 * the pager swaps the top bar and rotate/zoom menu with the dots.
 */
package com.braroza.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braroza.R;
import com.braroza.openapi.BraroZaApi;
import com.braroza.openapi.BraroZaUtil;
import com.braroza.utils.ImageRequest;
import com.braroza.utils.ui.MyScrollLayout;
import com.braroza.utils.ui.OnViewChangeListener;
import com.braroza.utils.ui.ScaleView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class ImageScaleActivity extends KalaActivity {
	/***
	 * 状态栏广播接收
	 **/
	private BroadcastReceiver mReceiver;
	
	
	private ImageButton mIbRotate;
	private ImageButton mIbSmall;
	private ImageButton mIbBig;
	/**
	 * Index of the dot currently marked as selected; -1 until setCurPoint first accepts an index.
	 */
	private int mCurSel = -1;
	private MyScrollLayout mMsl;

	private DownloadImageTask mDownloadImageTask;
	private String[] mImgs;
	/** 底部菜单布局 **/
	private View mLlMenu;
	/** 中间点布局 **/
	private LinearLayout mPointLayout;
	/** 选中的图片位置 **/
	private int mTarget;
	/** 头部标题栏 **/
	private View mTopBar;
	private ImageButton mBack;
	
	private View mLlBack;
	/**
	 * 指示点 左右两边填充像素
	 */
	private int mPointPadding = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.braroza_image_scale);

		// initView must run before the load below, because it fills mMsl with pages and reads
		// mTarget from the intent.
		initView();
		// 加载指定目标图片
		loadingImage(mTarget, mMsl.getChildAt(mTarget));
		// 状态栏点击;
		mReceiver = BraroZaUtil.initStatusBar(this);
	}

	private void initView() {

		mMsl = (MyScrollLayout) findViewById(R.id.ml_ScrollLayout);
		mPointLayout = (LinearLayout) findViewById(R.id.ll_point_layout);
		mLlMenu = findViewById(R.id.braroza_id_ll_image_scale_menu);
		mTopBar = findViewById(R.id.braroza_id_in_top_bar);
		
		mLlBack =  mTopBar.findViewById(R.id.ll_top_bar_left_back);
		
		mLlBack.setVisibility(View.VISIBLE);
		
		mBack = (ImageButton) mTopBar.findViewById(R.id.back_btn);
		TextView title = (TextView) mTopBar.findViewById(R.id.bar_title);
		String strTitle = BraroZaApi.getResources().getString(R.string.image_scale_title);
		title.setText(strTitle);
		mTopBar.setVisibility(View.GONE);
		/** 左右底部按钮 **/
		mIbRotate = (ImageButton) findViewById(R.id.braroza_id_ib_image_scale_rotate);
		mIbSmall = (ImageButton) findViewById(R.id.braroza_id_ib_image_scale_small);
		mIbBig = (ImageButton) findViewById(R.id.braroza_id_ib_image_scale_big);
		mLlMenu.setVisibility(View.GONE);
		mMsl.SetOnViewChangeListener(viewChangeListener);
		mMsl.setOnClickListener(sClickListener);
		mIbRotate.setOnClickListener(mClickListener);
		mIbSmall.setOnClickListener(mClickListener);
		mIbBig.setOnClickListener(mClickListener);
		mBack.setOnClickListener(mClickListener);
		// 获取传来的数据
		Intent intent = getIntent();
		mImgs = intent.getStringArrayExtra("imgs");

		// Defaults to 0 when absent and is not range-checked here; loadingImage ignores an index
		// outside the list.
		mTarget = intent.getIntExtra("target", 0);
		// Without an "imgs" extra no pages or dots are added, and loadingImage returns at once
		// because mImgs is null.
		if (mImgs != null) {
			for (int i = 0; i < mImgs.length; i++) {
				ScaleView sv = new ScaleView(this);
				sv.setId(i + 10000);
				mMsl.addView(sv);
				// 添加点
				ImageView point = new ImageView(this);
				point.setImageResource(R.drawable.braroza_piont_status);
				point.setPadding(mPointPadding, 0, mPointPadding, 0);
				mPointLayout.addView(point);
			}
		}

	}
	
	@Override
	protected void onDestroy() {
		// The loading indicator is hidden first, in case a download is still pending when the
		// activity goes away.
		BaseUi.getInstance(this).hideLoading();
		if (mDownloadImageTask != null && !mDownloadImageTask.isCancelled()) {
			mDownloadImageTask.cancel(true);
		}
		mMsl.onDestroy();
		super.onDestroy();
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		
	}

	/**
	 * 图片的点击事件
	 */
	private View.OnClickListener sClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			int id = v.getId();
			// Only clicks on the scroll layout toggle the chrome. The first tap shows the menu and
			// top bar together and hides the dots; the next tap reverses this and returns focus to
			// the pager.
			if (id == R.id.ml_ScrollLayout) {
				if (mLlMenu.getVisibility() == View.GONE) {
					mLlMenu.setVisibility(View.VISIBLE);
					mPointLayout.setVisibility(View.GONE);
					mTopBar.setVisibility(View.VISIBLE);
					mLlMenu.requestFocus();
				} else {
					mLlMenu.setVisibility(View.GONE);
					mTopBar.setVisibility(View.GONE);

					mPointLayout.setVisibility(View.VISIBLE);
					mMsl.requestFocus();
				}
			}

		}
	};
	/**
	 * 底部菜单操作事件
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			if (v == mIbRotate) {
				mMsl.rotate();
			} else if (v == mIbBig) {
				mMsl.scaleBig();

			} else if (v == mIbSmall) {
				mMsl.scaleSmall();
			} else if (v == mBack) {
				ImageScaleActivity.this.finish();
			}

		}
	};
	/** 翻页监听器 **/
	private OnViewChangeListener viewChangeListener = new OnViewChangeListener() {

		public void OnViewChange(boolean isShow, View view, int index) {
			// A page is loaded only when the callback passes isShow false, but the dot is updated
			// on every change.
			if (!isShow) {
				loadingImage(index, view);
			}
			setCurPoint(index);

		}
	};

	private void loadingImage(int index, View view) {

		// A missing list or an out-of-range index is ignored, so no loading indicator is left
		// showing for it.
		if (mImgs != null && index >= 0 && index < mImgs.length) {

			final BaseUi baseUi = BaseUi.getInstance(this);
			baseUi.showLoading();

			ImageRequest imageRequest = new ImageRequest();
			String url = mImgs[index];
			// fileUrl is used only when decoding fails, as the argument passed on to onError.
			final String fileUrl = ImageRequest.getFileName(url);

			imageRequest.loadImage(url, view, null,
					new ImageRequest.DownloadResultListener() {
						@Override
						public void onSuccess(String filepath, View view,
								Dialog dialog) {
							baseUi.hideLoading();
							// try-with-resources closes the stream whether or not decoding
							// succeeds. An IOException is routed to onError, so the user sees the
							// same tip as for a failed download.
							try (InputStream is = new FileInputStream(filepath)) {
								Bitmap image = BitmapFactory.decodeStream(is);
								((ScaleView) view).setBitmap(image);
								// mTarget becomes -1 after the first successful load, so only that
								// load snaps the pager to the requested page; later loads just set
								// their bitmap.
								if (mTarget != -1) {
									if (mMsl != null) {
										mMsl.snapToTargetScreen(mTarget,
												mCurSel);
									}
									mTarget = -1;
								}
							} catch (IOException e) {
								e.printStackTrace();
								onError(fileUrl);
							}
						}

						@Override
						public void onError(String filepath) {
							baseUi.hideLoading();
							// 提示不能打开的问题
							String msg = getResources().getString(
									R.string.image_scale_download_error);
							baseUi.showTip(msg);
						}

						@Override
						public void onProgressUpdate(int percent, Dialog dialog) {

						}
					});
		}
	}

	/**
	 * 更新选中的指示点
	 * @param index
	 */
	private void setCurPoint(int index) {
		// Nothing changes for an out-of-range index or when that dot is already selected.
		if (index < 0 || index > mImgs.length - 1 || mCurSel == index) {
			return;
		}
		// A disabled dot marks the selection, so the previous dot is enabled again. Before any
		// selection (mCurSel -1), the dot at mTarget is enabled instead. For example, with target
		// 2 and a first change to index 3, dot 2 is enabled, dot 3 is disabled, and mCurSel
		// becomes 3.
		if (mCurSel != -1) {
			mPointLayout.getChildAt(mCurSel).setEnabled(true);
		} else if (mTarget >= 0 && mTarget < mPointLayout.getChildCount()) {
			mPointLayout.getChildAt(mTarget).setEnabled(true);
		}
		mPointLayout.getChildAt(index).setEnabled(false);
		mCurSel = index;
	}

	/**
	 * Opens the URL and decodes its stream into a bitmap on the calling thread. It returns null,
	 * after printing the error, when the connection fails or memory runs out.
	 */
	public Bitmap loadImages(String url) {
		try {
			URL imageUrl = new URL(url);

			URLConnection con = imageUrl.openConnection();

			BitmapDrawable bd = new BitmapDrawable(con.getInputStream());
			return bd.getBitmap();

		} catch (OutOfMemoryError e) {
			System.out.println("内存不足");
			e.printStackTrace();

		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;

	}

	/**
	 * 异步加载图片
	 */
	private class DownloadImageTask extends AsyncTask<Object, Void, Bitmap> {
		private View view;

		/**
		 * params[0] is the URL, converted with toString, and params[1] is the page view. The view
		 * is kept in a field so onPostExecute, which runs on the UI thread, can set the bitmap on
		 * it.
		 */
		@Override
		protected Bitmap doInBackground(Object... params) {
			view = (View) params[1];
			return loadImages(params[0].toString());
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A null result from loadImages shows a toast. A bitmap is set on the page and, as in
			// the ImageRequest path, snaps to mTarget only once.
			if (result == null) {
				Toast.makeText(getApplicationContext(), "图片下载失败", 2000).show();
			} else {
				((ScaleView) view).setBitmap(result);
				if (mTarget != -1) {
					if (mMsl != null) {
						mMsl.snapToTargetScreen(mTarget, mCurSel);
					}
					mTarget = -1;
				}

			}

			BaseUi.getInstance(ImageScaleActivity.this).hideLoading();

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

}
