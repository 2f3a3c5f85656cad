/*
 * Exposes UI operations to the page running in a KLWebView: keyboard control, selection and
 * confirm dialogs, screen orientation, opening the native activities that host other pages, and
 * updates to views of the hosting activity. Each public method takes its arguments as strings,
 * often a JSON string, and acts through mActivity, mContext, mWebview or mBaseUi inherited from
 * KLPlugin. Results go back to the page in two ways: through success with the request id captured
 * at call time, or by loading a javascript: URL that calls a named callback. Several methods cast
 * mActivity to a specific activity class, so they assume the plugin is hosted by that activity.
 */
package com.braroza.webview.plugins;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.braroza.R;
import com.braroza.openapi.BraroZaApi;
import com.braroza.ui.ImageScaleActivity;
import com.braroza.webview.KLPlugin;
import com.braroza.webview.KLWebView;
import com.braroza.webview.ui.BbsContentActivity;
import com.braroza.webview.ui.BbsListActivity;
import com.braroza.webview.ui.CardChargeTabActivity;
import com.braroza.webview.ui.FaqContentActivity;
import com.braroza.webview.ui.NormalActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BraroZaUi extends KLPlugin {

	public BraroZaUi(KLWebView webview) {
		super(webview);
	}

	/**
	 * Uses the decor view's window token, so the keyboard is hidden whichever view currently has
	 * focus.
	 */
	public void hideInput() {
		InputMethodManager im = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// 隐藏软键盘
		im.hideSoftInputFromWindow(mActivity.getWindow().getDecorView().getWindowToken(), 0);
	}

	/**
	 * Targets the currently focused view of the activity rather than the web view itself.
	 */
	public void showInput() {
		InputMethodManager im = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// 显示软键盘
		im.showSoftInput(mActivity.getCurrentFocus(), 0);
	}

	@SuppressLint("NewApi")
	public void showSelectDialog(String json) {
		try {
			JSONObject options = new JSONObject(json);
			final String type = options.optString("optMenuType", "normal");
			// When value is absent this becomes the literal "null", which only pre-checks an item
			// whose name is "null".
			String value = options.optString("value", "null");
			final JSONArray jsonArray = options.optJSONArray("data");
			String title = options.optString("title");
			// Copied now because the click comes later; the click then reports against the request
			// that opened the dialog even if mCurRequestId has changed.
			final int curRequestId = mCurRequestId;

			String cancelTxt = BraroZaApi.getResources().getString(R.string.cancel);

			AlertDialog.Builder builder = null;
			// The themed constructor is used only above API 10; older releases get the default
			// builder.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
				builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_HOLO_LIGHT);
			} else {
				builder = new AlertDialog.Builder(mContext);
			}

			if ("normal".equals(type)) {
				if (jsonArray == null) {
					return;
				}

				// items[i][0] is the label shown and items[i][1] is the name returned; itemsWindow
				// holds just the labels for the dialog.
				final String items[][] = new String[jsonArray.length()][2];
				final String itemsWindow[] = new String[jsonArray.length()];
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonItem = jsonArray.optJSONObject(i);
					items[i][0] = jsonItem.optString("text");
					items[i][1] = jsonItem.optString("name");
					itemsWindow[i] = items[i][0];
				}

				builder.setTitle(title).setItems(itemsWindow, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						success(curRequestId, items[which][1], items[which][0]);
					}
				}).setNegativeButton(cancelTxt, null).show();
			} else {
				if (jsonArray == null) {
					return;
				}

				final String items[][] = new String[jsonArray.length()][2];
				final String itemsWindow[] = new String[jsonArray.length()];
				// Stays at the first item when no name matches; for example, value "b" with names
				// a, b, c checks index 1.
				int checked = 0;
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonItem = jsonArray.optJSONObject(i);
					items[i][0] = jsonItem.optString("text");
					items[i][1] = jsonItem.optString("name");
					if (value != null && value.equals(items[i][1])) {
						checked = i;
					}
					itemsWindow[i] = items[i][0];
				}

				builder.setTitle(title).setSingleChoiceItems(itemsWindow, checked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						success(curRequestId, items[which][1], items[which][0]);
						// Tapping a single-choice item does not close the dialog by itself, so it
						// is dismissed after reporting.
						dialog.dismiss();
					}
				}).setNegativeButton(cancelTxt, null).show();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Takes a 1-based "index" and a "list" of objects whose "normal" field is the image string,
	 * and opens ImageScaleActivity with a 0-based target. For example, index 3 becomes 2, while 0
	 * or a negative index is passed unchanged. Nothing happens without an activity.
	 */
	public void startBigImgActivity(String strJson) {
		if (mActivity != null) {
			try {

				JSONObject json = new JSONObject(strJson);

				int target = json.optInt("index", 0);
				if (target > 0)// 从0开始
					--target;
				JSONArray jsonArray = json.optJSONArray("list");
				String[] imgs = null;
				// A missing or empty list leaves imgs null instead of a zero-length array.
				if (jsonArray != null && !jsonArray.toString().equals("[]")) {
					imgs = new String[jsonArray.length()];
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonItem = jsonArray.optJSONObject(i);
						imgs[i] = jsonItem.optString("normal");
					}
				}

				Intent intent = new Intent(mActivity, ImageScaleActivity.class);
				intent.putExtra("imgs", imgs);
				intent.putExtra("target", target);
				mActivity.startActivity(intent);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Passes page and param as extras to NormalActivity, which loads the page itself.
	 */
	public void openActivity(String page,
			String param) {

		Intent intent = new Intent(mActivity, NormalActivity.class);
		intent.putExtra("page", page);
		intent.putExtra("param", param);

		mContext.startActivity(intent);
	}

	public void openFaqContentActivity(String page,
			String param) {

		Intent intent = new Intent(mActivity, FaqContentActivity.class);
		intent.putExtra("page", page);
		intent.putExtra("param", param);

		mContext.startActivity(intent);
	}

	public void openBbsContentActivity(String page,
			String param) {

		// Only param is passed; BbsContentActivity sets its own page in onCreate.
		Intent intent = new Intent(mActivity, BbsContentActivity.class);

		intent.putExtra("param", param);

		mContext.startActivity(intent);
	}

	/**
	 * buttonLabels is comma-separated: the first label is the positive button and the second, if
	 * any, the cancel button, as in "OK,Cancel". The page callback receives 1 for the positive
	 * button and 2 for any other, so a cancel loads "javascript:cb(2)" for callback "cb".
	 */
	public void confirm(String msg, final String callback, String title,
			String buttonLabels) {
		String[] btnLabels = buttonLabels.split(",");
		String cancelLabel = null;
		if (btnLabels.length > 1) {
			cancelLabel = btnLabels[1];
		}

		mBaseUi.showConfirm(title, msg, btnLabels[0], cancelLabel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int buttonIndex = 1;
						if (which == DialogInterface.BUTTON_POSITIVE) {
							buttonIndex = 1;
						} else {
							buttonIndex = 2;
						}
						String js = String.format("javascript:%s(%s)", callback,
								buttonIndex);
						mWebview.loadUrl(js);
					}
				});
	}

	/**
	 * The title is set only while the bar title is empty, so a title already shown by the activity
	 * is kept.
	 */
	public void setBarTitle(String title){
		TextView tv = (TextView) mActivity.findViewById(R.id.bar_title);
		if(tv != null){
			String acTitle = (String) tv.getText();
			if (acTitle == null || acTitle.length() == 0) {
				tv.setText(title);
			}
		}
	}
	
	public void setLandscape() {
		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	public void setPortrait() {
		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public void setSensor() {
		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}
	
	public void closeRefresh() {
		// Assumes the host is a NormalActivity.
		if (mActivity != null) {
			((NormalActivity) mActivity).closeRefresh();
		}
	}
	
	public void showReplyBtn() {
		mActivity.findViewById(R.id.braroza_id_btn_bottom_box).setVisibility(View.VISIBLE);
	}

	public void hideReplyBtn() {
		mActivity.findViewById(R.id.braroza_id_btn_bottom_box).setVisibility(View.GONE);
	}
	
	/**
	 * Assumes the host is a BbsListActivity and forwards the count string unchanged.
	 */
	public void updateNewMsgCount(String count) {
		((BbsListActivity) mActivity).UpdateMsgNum(count);
	}
	
	/**
	 * Stores true only for "1" and false for anything else, under "order" in the "bbs_order"
	 * preferences that BbsContentActivity reads to label its order button.
	 */
	public void updateBbsOrder(String order) {
		SharedPreferences prefs = mActivity.getSharedPreferences("bbs_order", Context.MODE_PRIVATE);
		prefs.edit().putBoolean("order", order.equals("1")).commit();
	}
	
	public void openCardCharge() {
		Intent intent = new Intent(mActivity, CardChargeTabActivity.class);
		// Started for a result with request code 0.
		mActivity.startActivityForResult(intent, 0);
	}
	
	public void openSoftInput() {
		 InputMethodManager im = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		 // The keyboard is requested for the web view only when the input method manager reports
		 // itself active.
		 if (im.isActive())
		 {
			 im.showSoftInput(mWebview, InputMethodManager.SHOW_IMPLICIT);
		 }
	}
}
