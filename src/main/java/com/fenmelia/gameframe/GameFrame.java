/*
 * Base game activity. It records the data directory for PathHelper, loads the native game library,
 * shows an empty frame, and passes gallery and camera results to its portrait selector.
 */
package com.fenmelia.gameframe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

/**
 * 游戏 Activity 的基类<br>
 * 加载游戏的 native 库，并给游戏一个空白的内容视图
 *
 */
public class GameFrame extends Activity {

	/** 为本 Activity 创建的头像选择器，图库和拍照的结果交给它 */
	HeadPortraitSelector mHeadPortraitSelector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 更新库把资源解压在应用数据目录下，PathHelper 由此得到资源目录
		PathHelper.sDataDir = getApplicationInfo().dataDir;
		// A missing library throws UnsatisfiedLinkError and stops onCreate.
		System.loadLibrary("game");
		setContentView(new FrameLayout(this));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes, and a selector that is not set, are ignored here.
		if (mHeadPortraitSelector != null && (requestCode == HeadPortraitSelector.IMAGE_REQUEST_CODE
				|| requestCode == HeadPortraitSelector.CAMERA_REQUEST_CODE)) {
			mHeadPortraitSelector.handleSelectedResult(requestCode, resultCode, data);
		}
	}
}
