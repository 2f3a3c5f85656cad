/*
 * Runs a loading screen that resets the entered-game flag, applies the stored language, builds the
 * base activity and paints its background and logo from bundled assets. It then asks BraroZaApi
 * for an SDK update check. When the check finishes, openLogin loads the intent's page into the web
 * view. On a network break, the loading listener's onExit is called instead.
 */
package com.braroza.webview.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.braroza.GlobalData;
import com.braroza.R;
import com.braroza.data.BraroZaData;
import com.braroza.openapi.BraroZaApi;
import com.braroza.openapi.BraroZaWebView;
import com.braroza.openapi.listener.OnVersionListener;

import java.io.IOException;

public class LoadingActivity extends BootupActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
        GlobalData.hasEnterGame = false;
        BraroZaApi.switchLanguage(this, BraroZaData.getLanguage());

		super.onCreate(savedInstanceState, false);
		setContentView(R.layout.braroza_loading_activity);
		initLogo();		
		checkSdkUpdate();
	}
	
	private void initLogo() {
		try {
			Drawable d;
			String filePath = "BraroZa/www/style/global/img/mainbg.png";
			d = Drawable.createFromStream(getAssets().open(filePath), null);
			findViewById(R.id.braroza_webview_layout).setBackgroundDrawable(d);
			// Country "cn" gets kalalogo.png, and any other value, null included, gets
			// kalalogo_en.png.
			if ("cn".equals(BraroZaData.getCountry())) {
				filePath = "BraroZa/www/style/global/img/kalalogo.png";
				d = Drawable.createFromStream(getAssets().open(filePath), null);
				findViewById(R.id.braroza_logo).setBackgroundDrawable(d);
			} else {
				filePath = "BraroZa/www/style/global/img/kalalogo_en.png";
				d = Drawable.createFromStream(getAssets().open(filePath), null);
				findViewById(R.id.braroza_logo).setBackgroundDrawable(d);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void checkSdkUpdate() 
	{
		BraroZaApi.getInstance().checkSdkUpdate(this, new OnVersionListener(){

				@Override
				public void onFinishUpdate() 
				{
					openLogin();
				}

				@Override
				public void onNetBreak() 
				{
					BraroZaApi.getInstance().mLoadingListener.onExit();
				}

			});
	}
	
	private void openLogin()
	{
		initIntent();
		String url = getUrl(mPage, mParam);
		if(!mNeedAndroidTopBar){
			// Without the top bar, the page switches to androidIndex2.html, and replaceFirst
			// changes only the first match.
			url = url.replaceFirst("androidIndex.html", "androidIndex2.html");
		}
		// The URL's parameters all sit after "#!", so noLoading joins them in the fragment.
		url += "&noLoading=true";
		mWebview = (BraroZaWebView) findViewById(R.id.braroza_webview);
		mWebview.loadUrl(url);
	}

}
