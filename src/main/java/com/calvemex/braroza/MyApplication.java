/*
 * Configures GlobalData once when the application process starts, before any activity runs: app id
 * and client key, debug mode, floating menu position and items, and language and country.
 */
package com.calvemex.braroza;

import android.app.Application;
import android.view.Gravity;

import com.braroza.GlobalData;

public class MyApplication extends Application {
	@Override    
	public void onCreate() {    
		super.onCreate();
		int appId = 0;
		String clientKey = "YOUR_CLIENT_KEY";
		GlobalData.setAppInfo(this, appId, clientKey);
		GlobalData.setDebug(true);
		int gravity = Gravity.TOP | Gravity.RIGHT;
		GlobalData.setFlowMenuPos(500, 10, gravity);
		// Menu items are bit flags, so OR combines the FAQ and recharge entries into one value.
		int menu = GlobalData.MENU_FAQ | GlobalData.MENU_RECHARGE;
		GlobalData.setFlowMenuItem(menu);
		GlobalData.setEvn("");
		GlobalData.setLanguage("en");
		GlobalData.setCountry("hk");
   }
}
