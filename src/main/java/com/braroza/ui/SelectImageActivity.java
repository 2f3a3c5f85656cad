/*
 * Lets the user crop an image from the album or the camera and saves the crop as avatar.jpg in the
 * download directory. onCreate reads the "action" extra (ALBUM by default) and loads either the
 * intent's data URI or the camera file tmep.jpg into the CropView, recording which in source. The
 * upload button writes the crop and returns its path as "image_path" with RESULT_OK. The hardware
 * back key reopens the matching picker through Tool, and onActivityResult loads the new pick or
 * finishes when nothing usable comes back.
 */
package com.braroza.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braroza.GlobalData;
import com.braroza.R;
import com.braroza.utils.BitmapTool;
import com.braroza.utils.Tool;
import com.braroza.utils.ui.CropView;
import com.braroza.webview.ui.NormalActivity;

import java.io.File;

public class SelectImageActivity extends Activity {
	public static final int CAMERA = 1;
	public static final int ALBUM = 2;

	private CropView cv;
	private ImageButton rotate;
	private ImageButton checkBox;
	private String filePath;
	/**
	 * 0 for album and 1 for camera; back() uses it to reopen the picker that supplied the current
	 * image.
	 */
	private int source = 0;
	/**
	 * Free-rotate mode, toggled by the ib_free_rotate button and passed to CropView each time it
	 * changes.
	 */
	private boolean isChecked = false;

	// 监听器
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.edit_btn) {
				if (!BaseUi.isTooFast(500)) {
					Bitmap bmp = cv.getCropBitmap(SelectImageActivity.this);
					// If the crop yields no bitmap, nothing is written, no result is set, and the
					// activity stays open.
					if (bmp != null) {
						BitmapTool.createJPGFromBitmap(bmp, filePath);

						// The bitmap is recycled once the JPEG is written, because only the file
						// path is returned to the caller.
						if (!bmp.isRecycled()) {
							bmp.recycle();
						}
						Intent data = new Intent();
						data.putExtra("image_path", filePath);
						setResult(RESULT_OK, data);// 保存成功

						finish();
					}

				}

			} else if (id == R.id.btn_rotate) {
				cv.rotate();
			} else if (id == R.id.btn_big) {
				cv.setScaleBig();
			} else if (id == R.id.btn_small) {
				cv.setScaleSmall();
			} else if (id == R.id.back_btn) {
				// The top-bar back button asks for confirmation before finishing, unlike the
				// hardware back key, which reopens the picker.
				showAlertDialog();
			} else if (id == R.id.ib_free_rotate) {

				// The toggle swaps the backgrounds of both this button and the rotate button, then
				// tells CropView the new mode.
				if (isChecked) {
					v.setBackgroundResource(R.drawable.braroza_tool_bar_rotate_off);
					rotate.setBackgroundResource(R.drawable.braroza_tool_bar_rotate_90_status);
					isChecked = false;
				} else {
					v.setBackgroundResource(R.drawable.braroza_tool_bar_rotate_on);
					rotate.setBackgroundResource(R.drawable.braroza_tool_bar_rotate_status);
					isChecked = true;
				}

				cv.setFreeRotateEnable(isChecked);
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.braroza_select_image);

		TextView textView = (TextView) this.findViewById(R.id.bar_title);
		String strTitle = getResources().getString(
				R.string.select_image_title);
		textView.setText(strTitle);

		TextView editBtn = (TextView) this.findViewById(R.id.edit_btn);
		String strUpload = getResources().getString(
				R.string.select_image_upload);
		editBtn.setText(strUpload);
		editBtn.setOnClickListener(onClickListener);
		editBtn.setVisibility(View.VISIBLE);

		LinearLayout ll = (LinearLayout) this
				.findViewById(R.id.ll_top_bar_left_back);
		ll.setVisibility(View.VISIBLE);

		ImageButton backBtn = (ImageButton) this.findViewById(R.id.back_btn);
		backBtn.setOnClickListener(onClickListener);

		cv = (CropView) findViewById(R.id.cv_test);
		rotate = (ImageButton) findViewById(R.id.btn_rotate);
		ImageButton big = (ImageButton) findViewById(R.id.btn_big);
		ImageButton small = (ImageButton) findViewById(R.id.btn_small);

		checkBox = (ImageButton) findViewById(R.id.ib_free_rotate);
		checkBox.setOnClickListener(onClickListener);
		rotate.setOnClickListener(onClickListener);
		small.setOnClickListener(onClickListener);
		big.setOnClickListener(onClickListener);

		filePath = GlobalData.getDownloadDir() + "avatar.jpg";
		Intent kalaIntent = getIntent();
		// An action value other than ALBUM or CAMERA matches no case, leaving source at 0 and no
		// image loaded.
		int optionAction = kalaIntent.getIntExtra("action", ALBUM);
		switch (optionAction) {
		case ALBUM:
			source = 0;
			cv.setImageURI(kalaIntent.getData());
			break;
		case CAMERA:
			source = 1;
			cv.setImageURI(Uri.fromFile(new File(GlobalData.getDownloadDir()
					+ "tmep.jpg")));
			break;
		}
	}

	private void back() {
		switch (source) {
		case 0:
			Tool.openPhotoAlbum(this, "true");
			break;
		case 1:
			Tool.openCamera(this);
			break;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled result or an unrelated request code finishes the activity, so backing out of
		// a reopened picker also closes the cropper.
		if (resultCode == RESULT_OK
				&& (requestCode == NormalActivity.SELECT_IMAGE_ALBUM || requestCode == NormalActivity.SELECT_IMAGE_CAMERA)) {

			if (requestCode == NormalActivity.SELECT_IMAGE_ALBUM) {
				cv.setImageURI(data.getData());
			}
			if (requestCode == NormalActivity.SELECT_IMAGE_CAMERA) {
				cv.setImageURI(Uri.fromFile(new File(GlobalData
						.getDownloadDir() + "tmep.jpg")));
			}
		} else {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a press reacts, so holding back does not relaunch the picker
		// repeatedly. The event is consumed, so the activity is not finished here.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showAlertDialog() {
		BaseUi baseUi = BaseUi.getInstance(this);
		String msg = getResources().getString(R.string.select_image_confirm);
		baseUi.showConfirm(msg, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == DialogInterface.BUTTON_POSITIVE) {
					finish();
				}
				dialog.dismiss();
			}
		});
	}

	@Override
	public void onDestroy() {
		cv.onDestroy();
		super.onDestroy();
	}

}
