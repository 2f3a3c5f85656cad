/*
 * An image cropper. It draws a bitmap through mMatrix beneath a centred square frame sized at 80%
 * of the view's shorter side, and darkens the area outside the frame. setImageURI decodes a
 * downsampled bitmap and fitImage scales it to cover the frame; onSizeChanged recomputes the frame
 * and refits. A single finger moves the image. Two fingers rotate it when free rotation is on.
 * rotate and the scale methods pivot on the frame centre. getCropBitmap redraws the bitmap with
 * the same matrix, shifted so the frame becomes the output, so the result matches what the user
 * sees inside the frame.
 */
package com.braroza.utils.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * 图片裁剪视图：图片画在一个居中的正方形裁剪框下面，拖动移动图片，可旋转、缩放，
 * getCropBitmap 取出框内的部分。
 */
public class CropView extends View {
	/** 裁剪框边长占视图短边的比例 */
	private static final float FRAME_RATIO = 0.8f;
	/**
	 * Zooming in multiplies by 1.25 and zooming out divides by it, so one of each restores the
	 * previous scale.
	 */
	private static final float SCALE_STEP = 1.25f;
	/** 自由旋转时旋转按钮每次转的角度 */
	private static final float FREE_ROTATE_STEP = 15f;

	private Bitmap mBitmap;
	/**
	 * Maps bitmap pixels to view coordinates; shared by onDraw and getCropBitmap.
	 */
	private final Matrix mMatrix = new Matrix();
	/**
	 * Stays empty until the first onSizeChanged.
	 */
	private final Rect mFrame = new Rect();
	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
	private final Paint mShadePaint = new Paint();
	private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean mFreeRotate = false;
	private float mLastX, mLastY;
	private double mLastAngle;

	public CropView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Semi-transparent black, alpha 0x99.
		mShadePaint.setColor(0x99000000);
		mFramePaint.setColor(Color.WHITE);
		mFramePaint.setStyle(Paint.Style.STROKE);
		// 2dp, converted to pixels with the display density.
		mFramePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	/**
	 * 通过 ContentResolver 读入图片（content:// 与 file:// 都可），按屏幕大小缩小采样。
	 */
	public void setImageURI(Uri uri) {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int maxSide = Math.max(dm.widthPixels, dm.heightPixels);
		ContentResolver cr = getContext().getContentResolver();
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass only fills outWidth and outHeight, without allocating pixels.
			opts.inJustDecodeBounds = true;
			decode(cr, uri, opts);
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = 1;
			// For a 4000x3000 image on a screen whose longest side is 1920: 4000/1 and 4000/2 both
			// exceed 1920, and 4000/4 = 1000 does not, so inSampleSize is 4.
			while (opts.outWidth / opts.inSampleSize > maxSide
					|| opts.outHeight / opts.inSampleSize > maxSide) {
				opts.inSampleSize *= 2;
			}
			Bitmap bmp = decode(cr, uri, opts);
			// If decoding fails, the previous bitmap is kept.
			if (bmp == null) {
				return;
			}
			// The old bitmap is recycled only after the new one has decoded.
			onDestroy();
			mBitmap = bmp;
			// Before the frame is measured, fitImage does nothing and onSizeChanged fits later.
			fitImage();
			invalidate();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A new stream is opened for each pass, because a stream that has been read cannot be rewound.
	 */
	private static Bitmap decode(ContentResolver cr, Uri uri, BitmapFactory.Options opts)
			throws IOException {
		InputStream in = cr.openInputStream(uri);
		try {
			return BitmapFactory.decodeStream(in, null, opts);
		} finally {
			in.close();
		}
	}

	/** 图片缩放到刚好盖住裁剪框，并居中于框 */
	private void fitImage() {
		if (mBitmap == null || mFrame.isEmpty()) {
			return;
		}
		// Takes the larger ratio so the image covers the frame. For an 800px frame and a 1000x500
		// bitmap, max(0.8, 1.6) = 1.6 gives 1600x800: the height fits and the width overflows.
		float s = Math.max((float) mFrame.width() / mBitmap.getWidth(),
				(float) mFrame.height() / mBitmap.getHeight());
		// setScale discards any earlier rotation or translation.
		mMatrix.setScale(s, s);
		mMatrix.postTranslate(mFrame.exactCenterX() - mBitmap.getWidth() * s / 2f,
				mFrame.exactCenterY() - mBitmap.getHeight() * s / 2f);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A 1080x1920 view gives side 864 and frame (108, 528, 972, 1392).
		int side = (int) (Math.min(w, h) * FRAME_RATIO);
		mFrame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
		// A resize therefore resets whatever the user has moved, rotated or scaled.
		fitImage();
	}

	/** 关闭时转 90°，开启自由旋转时转一小步（双指也可任意旋转） */
	public void rotate() {
		// postRotate applies after the existing transform, pivoting on the frame centre in view
		// coordinates.
		mMatrix.postRotate(mFreeRotate ? FREE_ROTATE_STEP : 90, mFrame.exactCenterX(),
				mFrame.exactCenterY());
		invalidate();
	}

	public void setScaleBig() {
		scale(SCALE_STEP);
	}

	public void setScaleSmall() {
		scale(1 / SCALE_STEP);
	}

	private void scale(float s) {
		mMatrix.postScale(s, s, mFrame.exactCenterX(), mFrame.exactCenterY());
		invalidate();
	}

	public void setFreeRotateEnable(boolean enable) {
		mFreeRotate = enable;
	}

	/**
	 * 裁剪框内的图片，大小与框相同；没有图片时返回 null。
	 * 
	 * @param activity 调用的界面（图片直接按矩阵重画，不需截屏）
	 */
	public Bitmap getCropBitmap(Activity activity) {
		if (mBitmap == null || mBitmap.isRecycled() || mFrame.isEmpty()) {
			return null;
		}
		// The output is the frame's size in view pixels, not in bitmap pixels.
		Bitmap out = Bitmap.createBitmap(mFrame.width(), mFrame.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		// Shifts the canvas so the frame's top-left corner becomes the output's origin.
		canvas.translate(-mFrame.left, -mFrame.top);
		canvas.drawBitmap(mBitmap, mMatrix, mBitmapPaint);
		return out;
	}

	public void onDestroy() {
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
		// Once null, onDraw and getCropBitmap skip the image.
		mBitmap = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap != null && !mBitmap.isRecycled()) {
			canvas.drawBitmap(mBitmap, mMatrix, mBitmapPaint);
		}
		// 框外变暗
		int w = getWidth(), h = getHeight();
		// Four non-overlapping bands: top and bottom run the full width, left and right span only
		// the frame's height.
		canvas.drawRect(0, 0, w, mFrame.top, mShadePaint);
		canvas.drawRect(0, mFrame.bottom, w, h, mShadePaint);
		canvas.drawRect(0, mFrame.top, mFrame.left, mFrame.bottom, mShadePaint);
		canvas.drawRect(mFrame.right, mFrame.top, w, mFrame.bottom, mShadePaint);
		canvas.drawRect(mFrame, mFramePaint);
	}

	/** 单指拖动图片；自由旋转开启时，双指转动旋转图片 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Stores the starting angle so the first move rotates only by the change in angle.
			mLastAngle = angle(event);
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// 接着用留下的那根手指拖动
			int rest = event.getActionIndex() == 0 ? 1 : 0;
			mLastX = event.getX(rest);
			mLastY = event.getY(rest);
			break;
		case MotionEvent.ACTION_MOVE:
			// With two or more fingers and free rotation off, the image neither moves nor turns.
			if (event.getPointerCount() > 1) {
				if (mFreeRotate) {
					double a = angle(event);
					// Rotates by the change in angle: going from 30° to 45° turns the image 15°.
					mMatrix.postRotate((float) (a - mLastAngle), mFrame.exactCenterX(),
							mFrame.exactCenterY());
					mLastAngle = a;
				}
			} else {
				mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
				mLastX = event.getX();
				mLastY = event.getY();
			}
			invalidate();
			break;
		}
		// Returning true keeps the view receiving the rest of the gesture.
		return true;
	}

	/**
	 * The angle, in degrees, of the line from pointer 0 to pointer 1; 0 when fewer than two
	 * pointers are down.
	 */
	private static double angle(MotionEvent event) {
		if (event.getPointerCount() < 2) {
			return 0;
		}
		return Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0),
				event.getX(1) - event.getX(0)));
	}
}
