/*
 * Lets a user pick a square head image from the system gallery or the camera, and saves it as a
 * JPEG to one fixed file. popupSelectorWindow shows a two-item list, and the chosen item launches
 * selectPictureFromLibrarys or capturePictureWithCamera. The host activity must then pass its
 * activity result to handleSelectedResult, which saves the image and calls the listener. The
 * static imgUri carries the camera output path from launch to result, and the save directory and
 * activity are static, so all instances share them.
 */
package com.fenmelia.gameframe;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 这是一个选择头像的工具类<br>
 * 可以从图库中选择，也可以用相机拍照
 *
 */
public class HeadPortraitSelector {
	
	 /**
	  * Edge length in pixels of the square result. The camera path crops to it itself, while the
	  * gallery path asks the picker for it.
	  */
	 private static final int CAMERA_ICON_PX = 300;
	 private static final int PICKED_ICON_PX = 300;
	 
	 /**
	  * These codes tag the launched activities so handleSelectedResult can tell the two flows
	  * apart. Any other code is reported as a cancel.
	  */
	 public static final int IMAGE_REQUEST_CODE = 32;
	 public static final int CAMERA_REQUEST_CODE = 33;
	 public static final int RESIZE_REQUEST_CODE = 34;
	 
	 private static final int CAMERA_COMPRESS = 90;
	 private static final int PICKED_COMPRESS = 90;
	 
	 private static Uri imgUri = null;
	 /**
	  * Directory that getImageUri creates when it is missing. setImageSavePath replaces it for
	  * later calls.
	  */
	 private static String iPubPath = Environment.getExternalStorageDirectory()+"/com.fenmelia.headimage/cache";
		
	 private static Uri imageLibUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	 protected static Activity activity = null;

	 private LinearLayout dialogLayout;
	 private ListView listView;
	 private String[] title = { "从图库选取", "拍照" };
	 private PopupWindow popupWindow;
	
	 protected SelectorOperationListener listener = null;
	 
	 public HeadPortraitSelector(Activity activity){
		 this.activity = activity;
		 if (activity instanceof GameFrame) {
			 ((GameFrame) activity).mHeadPortraitSelector = this;
		 }
	 }
	 
	 //此方法判断SD卡是否存在
	 private static boolean isSdcardExisting() {
			// Only MEDIA_MOUNTED counts as present, so a read-only or removed card makes both
			// flows show the toast instead of launching.
			final String state = Environment.getExternalStorageState();
			if (state.equals(Environment.MEDIA_MOUNTED)) {
				return true;
			}
			return false;
	 }
	 
	//生成Uri，用于保存头像
	 public static Uri getImageUri(){
			// Every call yields the same tmp_head.jpg in the current directory, so each new
			// selection overwrites the previous one.
			File file = new File(iPubPath);
			if(!file.exists()){
				file.mkdirs();	
			}
			return Uri.fromFile(new File(iPubPath,"tmp_head.jpg"));
	 }
	 
	 public static void setImageSavePath(String savePath){
		 iPubPath = savePath;
	 }
	 
	  /**
	    * 从图库取照片
	    */
    public void selectPictureFromLibrarys(){
		if(isSdcardExisting()){
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
			intent.setType("image/*");         //相片类型
			// Asks the picker to crop a 1:1 region scaled to PICKED_ICON_PX square and to return
			// it as a Bitmap in the "data" extra, which the IMAGE branch reads.
			intent.putExtra("crop", "true");   //开启剪裁
			intent.putExtra("aspectX", 1);     //宽度比例
			intent.putExtra("aspectY", 1);     //高度比例
			intent.putExtra("outputX", PICKED_ICON_PX);  //剪裁出的宽度
			intent.putExtra("outputY", PICKED_ICON_PX);  //剪裁出的高度
			intent.putExtra("scale", true);
			intent.putExtra("noFaceDetection", true);          
			intent.putExtra("return-data", true);             //是否返回数据
			activity.startActivityForResult(intent, IMAGE_REQUEST_CODE);
		}else{
			Toast.makeText(activity, "请插入sd卡", Toast.LENGTH_LONG).show();
		}
	  }
		   
	  /**
		* 照相
		*/
	  public void capturePictureWithCamera(){
			// Stored before launching because the camera writes to this path and the CAMERA branch
			// later reads the same imgUri.
			imgUri = getImageUri();
			if(isSdcardExisting()){
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
				activity.startActivityForResult(intent, CAMERA_REQUEST_CODE);
			}else{
				Toast.makeText(activity, "请插入sd卡", Toast.LENGTH_LONG).show();
		 }
	 }
	  
     /**
	   * 用户在系统图库选择或者拍照结束后都需要调用此方法对结果进行处理
	   * @param requestCode
	   * @param resultCode
	   * @param data
	   */
    public void handleSelectedResult(int requestCode, int resultCode, Intent data){
	    	 switch (requestCode) {
            	case IMAGE_REQUEST_CODE:
				if (resultCode == Activity.RESULT_OK) {
					imgUri = getImageUri();
					try {
						// A missing data intent or extra throws inside the try, so it ends in the
						// failure toast and not in a listener call.
						Bitmap bitmap = data.getParcelableExtra("data");
						try (FileOutputStream fileOutputStream = new FileOutputStream(imgUri.getPath())) {
							bitmap.compress(Bitmap.CompressFormat.JPEG, PICKED_COMPRESS,fileOutputStream);
						}
						//成功选着响应
						if(listener != null){
							listener.onSelected(imgUri.getPath());
						}
					} catch (Exception e) {
						Toast.makeText(activity, "图片保存失败！", Toast.LENGTH_LONG).show();
					}
				} else if (listener != null) {
					listener.onCancled();
				}
				break;
		    case CAMERA_REQUEST_CODE:
				if (resultCode == Activity.RESULT_OK) { 
					// Decodes twice. The first pass, with inJustDecodeBounds, returns no bitmap
					// but fills outWidth and outHeight, and these give a sample size so the full
					// photo is never loaded. Example: a 2400x3200 photo gives size 2400 and
					// imgScale 8, decodes to 300x400, and the centered crop below starts at (0,
					// 50).
					BitmapFactory.Options bfOption=new BitmapFactory.Options();
					bfOption.inDensity=240;
					bfOption.inTargetDensity=240;
					bfOption.inJustDecodeBounds=true;
					Bitmap bitmap=BitmapFactory.decodeFile(imgUri.getPath(), bfOption);
					
					int width = bfOption.outWidth;
					int height = bfOption.outHeight;
					int size = width > height ? height : width;
					// A shorter side under CAMERA_ICON_PX gives 0, which is clamped to 1 so the
					// decode is not subsampled.
					int imgScale = size / CAMERA_ICON_PX;
					if(imgScale < 1)
						imgScale = 1;
					bfOption.inJustDecodeBounds = false;
					bfOption.inSampleSize = imgScale;
					bitmap = BitmapFactory.decodeFile(imgUri.getPath(), bfOption);
					
					width = bitmap.getWidth();
					height = bitmap.getHeight();
					bitmap = Bitmap.createBitmap(bitmap, (width - CAMERA_ICON_PX) / 2, (height - CAMERA_ICON_PX) / 2, CAMERA_ICON_PX, CAMERA_ICON_PX);

					
					try {
					     //保存到目录
						FileOutputStream fos = new FileOutputStream(imgUri.getPath());
						bitmap.compress(Bitmap.CompressFormat.JPEG, CAMERA_COMPRESS, fos);
						fos.close();
						//成功选择响应
						if(listener != null){
							listener.onSelected(imgUri.getPath());
						}
					}catch (IOException e) {
						Toast.makeText(activity, "图片保存失败！", Toast.LENGTH_LONG).show();
					}
				} else if (listener != null) {
					listener.onCancled();
				}
				break;
			 default:
				if(listener != null){
					listener.onCancled();
				}
				break;
	    	 }
	 }
	 
	/**
	 * 启用弹出窗体，窗体以传入的坐标为左上角显示
	 * @param x X坐标以左上角为参考点
	 * @param y Y坐标以左上角为参考点
	 */
	public void popupSelectorWindow(final int x, final int y){
		// A new layout, adapter and PopupWindow are built on every call. The item listener
		// dismisses the window and drops it after one choice.
		dialogLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.dialog, null);
		listView = ((ListView) dialogLayout.findViewById(R.id.lv_dialog));
		listView.setAdapter(new ArrayAdapter<String>(activity, R.layout.text, R.id.tv_text, title));
		popupWindow = new PopupWindow(activity);
		// The background drawable, together with outside-touchable and focusable, lets a touch
		// outside the window close it without a choice. In that case no listener method runs.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		int width = activity.getWindowManager().getDefaultDisplay().getWidth();
		popupWindow.setWidth(width/2);
		popupWindow.setHeight(140);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(dialogLayout);
		
		
		// popupWindow以centerX, centerY为左上角显示
		popupWindow.showAtLocation((View) activity.findViewById(android.R.id.content), Gravity.LEFT
				| Gravity.TOP, x, y);
		
		//窗体弹出后之后listener要做的操作
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// ArrayAdapter reports the position as the id, so 1 is the second title, the
				// camera entry. Any other id opens the gallery.
				if(id == 1){
					capturePictureWithCamera();  //拍照
				}else{
					selectPictureFromLibrarys();  //相册
				}
				popupWindow.dismiss();
				popupWindow = null;
			}
		});	
	}
	
	public void setSelectorOperationListener(SelectorOperationListener listener){
		this.listener = listener;
	}
	
	/**
	 * 负责响应客户端对于图片选取的操作
	 *
	 */
	public interface SelectorOperationListener{
		/**
		 * 成功选择头像的响应回调
		 * @param filePath 头像文件存储的地址，经过mini剪裁后返回的图片大小为 PICKED_ICON_PX * CAMERA_ICON_PX
		 */
		void onSelected(String filePath);
		
		/**
		 * 取消或者没有选择头像的相应回调
		 */
		void onCancled();
	}
}
