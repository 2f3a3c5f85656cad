/*
 * Displays one bitmap through its own Matrix, fitted to the screen. Setting a bitmap resets the
 * matrix. initLocation then centers the image, scales it to the screen width or, if that makes it
 * too tall, to the height below the status bar, and positions it vertically. Screen size is read
 * once at construction, while the status bar height is read when a bitmap is first fitted. onDraw
 * paints only after fitting has set isShow, and onDestroy recycles the bitmap and drops the matrix
 * and listener.
 */
package com.braroza.utils.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

public class ScaleView extends View {
	private Context context;
	private Bitmap bitmap;
	
	
	private Matrix matrix;

	private int heightScreen;
	private int widthScreen;
	private int bWidth;
	private int bHeight;
	/**
	 * Scratch array for Matrix.getValues; indices 3, 4 and 5 form the row that maps a bitmap point
	 * to screen y.
	 */
	private float[] value;
	private OnBitmapChangedListener bcl;

	/**
	 * Stays false until initLocation finishes fitting the current bitmap, and onDraw draws nothing
	 * while it is false.
	 */
	private boolean isShow = false;
	/**
	 * Zero means not yet measured, so initLocation queries it again on every fit while the frame
	 * top stays 0.
	 */
	private int statusBarHeight = 0;

	

	public ScaleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public ScaleView(Context context) {
		super(context);
		init(context);
	}
	
	/**
	 * Filled by GetCrossPoint with the screen point where the bitmap's diagonals cross, truncated
	 * to ints.
	 */
	private int[] centerPoint = new int[2];
	private void init(Context context) {
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		this.context = context;
		// The context must be an Activity, since the display metrics come from its window manager;
		// any other Context makes this cast throw.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		widthScreen = dm.widthPixels;
		heightScreen = dm.heightPixels;
		matrix = new Matrix();
		value = new float[9];
	}

	/**
	 * Returns this view's image matrix, not the View transform, so callers can read or change
	 * where the bitmap is placed.
	 */
	@Override
	public Matrix getMatrix() {
		return matrix;
	}

	/**
	 * The matrix is stored as given, with no refitting, and postInvalidate lets this be called
	 * from any thread.
	 */
	public void setMatrix(Matrix matrix) {
		this.matrix = matrix;
		postInvalidate();
	}

	public boolean isShow() {
		return isShow;
	}

	public int getBitmapWidth() {
		return bWidth;
	}

	public int getBitmapHeight() {
		return bHeight;
	}

	/**
	 * The bitmap must be non-null, because its size is read at once.
	 */
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		bWidth = bitmap.getWidth();
		bHeight = bitmap.getHeight();
		// reset fits the new bitmap on a fresh matrix, as initLocation appends translations and
		// scales to the current matrix rather than replacing it.
		reset();

		postInvalidate();
		if (bcl != null) {
			bcl.onBitmapChanged(true);
		}
	}

	/**
	 * Decodes the resource with the context's resources, then takes the same reset and notify
	 * steps as the Bitmap overload.
	 */
	public void setBitmap(int resourceId) {
		bitmap = BitmapFactory.decodeResource(context.getResources(),
				resourceId);
		bWidth = bitmap.getWidth();
		bHeight = bitmap.getHeight();
		reset();
		postInvalidate();
		if (bcl != null) {
			bcl.onBitmapChanged(true);
		}
	}

	/**
	 * Throws away any earlier placement; isShow stays false if initLocation returns early because
	 * no bitmap is set.
	 */
	public void reset() {
		isShow = false;
		matrix = new Matrix();
		value = new float[9];
		initLocation();
	}
	
	private void getBarHeight() {
		Rect frame = new Rect();
		((Activity)context).getWindow().
		getDecorView().getWindowVisibleDisplayFrame(frame);
		// The top of the window's visible frame is the height taken by the status bar above it.
		statusBarHeight = frame.top;
	} 

	private void initLocation() {
		if (bitmap == null || matrix == null)
			return;
		if(statusBarHeight == 0) {
			getBarHeight();
		}
		float offX, offY;
		int bWidth = bitmap.getWidth();
		int bHeight = bitmap.getHeight();
		// Moves the bitmap's center onto the screen center before scaling, so the later scale
		// about a fixed point carries this offset with it.
		offX = (widthScreen - bWidth) / 2f;
		offY = (heightScreen - bHeight) / 2f;
		matrix.postTranslate(offX, offY);

		float sX;
		sX = (float) widthScreen / bWidth;
		int sHeight = (int) (bHeight * sX);
		boolean fitToHeight = false;
		// Example: on a 1080x1920 screen, a 540x1200 bitmap gives sX 2 and a scaled height of
		// 2400, which overflows, so with a 60 px status bar sX becomes 1860 / 1200 = 1.55.
		if (sHeight > heightScreen) {
			sX = (float) (heightScreen - statusBarHeight) / bHeight;
			fitToHeight = true;
		}

		// Scales about the screen center, moved down by half the status bar height.
		matrix.postScale(sX, sX, widthScreen / 2, (heightScreen + statusBarHeight) / 2);

		if (fitToHeight){
			matrix.getValues(value);
			// value[5] is the screen y of the bitmap's top-left corner, so moving by its negative
			// puts a height-fitted image's top edge at y 0.
			float top = 0 * value[3] + 0 * value[4] + value[5];
			matrix.postTranslate(0, -top);
		} else {
			matrix.getValues(value);
			float top = 0 * value[3] + 0 * value[4] + value[5];
			float bottom = value[3] * bitmap.getWidth() + value[4] * bitmap.getHeight() + value[5];
			// 垂直居中
			float h = heightScreen / 2 - ((bottom - top) / 2 + top);
			// Example: with top 600 and bottom 1200 on a 1920 px screen, the midpoint is 900, so
			// the image moves down 960 - 900 = 60 px.
			matrix.postTranslate(0, h);
		}
		isShow = true;
	}
	
	public void setOnBitmapChangedListener(OnBitmapChangedListener bcl) {
		this.bcl = bcl;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Turns on anti-aliasing and bitmap filtering so the scaled bitmap is drawn smoothed.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
		if(bitmap==null){
			return;
		}
		// A recycled bitmap cannot be drawn, so it is skipped here.
		if (isShow && !bitmap.isRecycled()) {
			canvas.save();
			canvas.drawBitmap(bitmap, matrix, null);
			canvas.restore();
		}
	}

	/**
	 * Frees the bitmap's pixels and clears the references, after which onDraw returns at once
	 * until a new bitmap is set.
	 */
	public void onDestroy() {
		if (bitmap!=null&&!bitmap.isRecycled()) {
			bitmap.recycle();
		}
		value = null;
		bitmap = null;
		matrix = null;
		bcl = null;
	}
	
	/**
	 * Maps the four bitmap corners through the matrix, records where the diagonals cross in
	 * centerPoint, and returns the top edge's direction in degrees from atan2(dy, dx). An
	 * unrotated image has equal top-corner y values and gives 0, while a quarter turn clockwise on
	 * screen gives 90.
	 */
	private double getAngle() {
		double angle = 0;
		if (bitmap==null || matrix == null) {
			return angle;
		}
		float[] f = new float[9];
		matrix.getValues(f);
        float left_top_x = 0 * f[0] + 0 * f[1] + f[2];
        float left_top_y = 0 * f[3] + 0 * f[4] + f[5];

        float right_top_x = bitmap.getWidth() * f[0] + 0 * f[1] + f[2];
        float right_top_y = bitmap.getWidth() * f[3] + 0 * f[4] + f[5];

        float left_bottom_x = 0 * f[0] + bitmap.getHeight() * f[1] + f[2];
        float left_bottom_y = 0 * f[3] + bitmap.getHeight() * f[4] + f[5];

        float right_bottom_x = bitmap.getWidth() * f[0] + bitmap.getHeight() * f[1] + f[2];
        float right_bottom_y = bitmap.getWidth() * f[3] + bitmap.getHeight() * f[4] + f[5];

        // Passes the top-left to bottom-right diagonal as the first line and the top-right to
        // bottom-left diagonal as the second.
        GetCrossPoint(left_top_x, left_top_y, right_bottom_x, right_bottom_y, right_top_x, right_top_y, left_bottom_x, left_bottom_y);
        float height = right_top_y - left_top_y;
        float width = right_top_x - left_top_x;
        double radians = Math.atan2(height, width);
        angle = Math.toDegrees(radians);

        return angle;
	}
	
	
	/** 
	  * 计算两条直线的交点 
	  * @param x1 
	  * @param y1 
	  * @param x4 
	  * @param y4 
	  * @param x2 
	  * @param y2 
	  * @param x3 
	  * @param y3 
	  */  
	private void GetCrossPoint(float x1, float y1, float x4, float y4,  
	  float x2, float y2, float x3, float y3)  
	{  

		// Solves for where the line through (x1,y1)-(x4,y4) meets the line through
		// (x2,y2)-(x3,y3), first x and then y, each as a numerator over a cross-product
		// denominator. Parallel lines make that denominator zero, and the int cast turns the
		// infinite or NaN quotient into an int extreme or 0.
		float templeft =(x3-x2)*(y1-y4)-(x4-x1)*(y2-y3);  
		float tempright = (y1-y2)*(x4-x1)*(x3-x2)+(y3-y2)*x2*(x4-x1)-(y4-y1)*x1*(x3-x2); 
		centerPoint[0] = (int) ((double) tempright/templeft);  
		 
		templeft = (x1-x4)*(y3-y2)-(y4-y1)*(x2-x3);  
		tempright =(x1-x4)*y4*(y3-y2)+(x3-x4)*(y3-y2)*(y1-y4)-(x2-x3)*y3*(y4-y1);  
		centerPoint[1] = (int) ((double) tempright/templeft);
	}
	
	/**
	 * Both setBitmap overloads call it with true each time a bitmap is set.
	 */
	public interface OnBitmapChangedListener{
		
		/**
		 * 当图片改变时调用
		 * @param isBitmap 是否有图片
		 */
		public void onBitmapChanged(boolean isBitmap);
	}
}
