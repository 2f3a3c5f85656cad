/*
 * Builds a URL to the local androidIndex.html from global settings, stored session data and intent
 * extras, loads it into a BraroZaWebView, and wires the top bar, status-bar receiver and refresh
 * layout around it. Lifecycle calls and state saving go on to the web view while it exists, and
 * onDestroy detaches it and unregisters the receiver. Image picking runs as a chain of activity
 * results. Album and camera picks pass through SelectImageActivity and return as
 * SELECT_IMAGE_REQUEST, while forum picks are handled here. Each ends in a gc JavaScript callback
 * whose name is read from the "select_image" preferences.
 */
package com.braroza.webview.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.braroza.GlobalData;
import com.braroza.R;
import com.braroza.data.BraroZaData;
import com.braroza.openapi.BraroZaUtil;
import com.braroza.openapi.BraroZaWebView;
import com.braroza.ui.KalaActivity;
import com.braroza.ui.SelectImageActivity;
import com.braroza.utils.BitmapTool;
import com.braroza.utils.SystemUtils;
import com.braroza.utils.ui.RefreshableLinearLayout;
import com.braroza.webview.plugins.BraroZa;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Hosts one BraroZaWebView page chosen by intent extras and forwards lifecycle and activity
 * results to it.
 */
public class NormalActivity extends KalaActivity 
{
	/**
	 * This is null until init finds it and again after onDestroy, which is why the lifecycle
	 * forwarders test it first.
	 */
	BraroZaWebView mWebview;

	protected String mTitle;
	protected boolean mNeedBackBtn = false;
	/**
	 * These defaults hold unless initIntent finds the matching extra.
	 */
	protected boolean mNeedAndroidTopBar = true;
	protected boolean mNeedFullScreen = true;
	/**
	 * Kept so that init, which is public and may run after onCreate, can hand it to the web view's
	 * onCreate.
	 */
	private Bundle mSavedInstanceState;
	RefreshableLinearLayout mRefreshableLayout;
	private BroadcastReceiver mReceiver;
	/**
	 * Static, so it is shared by all instances, and getUrl appends "needLogout=true" once and then
	 * resets it.
	 */
	public static boolean needLogout = false;

    /**
     * Request codes are matched in onActivityResult, and the last two reach only the web view's
     * own forwarding.
     */
    public static final int SELECT_IMAGE_ALBUM = 10;
    public static final int SELECT_IMAGE_CAMERA = 11;
    public static final int SELECT_IMAGE_FORUM = 12;
    public static final int SELECT_IMAGE_REQUEST = 15;
    public static final int SELECT_CHARGE_CHANNEL = 16;
    public static final int MOBILE_CARD_PAY = 17;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Plain creation runs init at once, while the two-argument form with false lets a caller
		// skip it.
		onCreate(savedInstanceState, true);
	}
	
	public void onCreate(Bundle savedInstanceState, boolean init) 
	{
		super.onCreate(savedInstanceState);

		mSavedInstanceState = savedInstanceState;
		if (init) {
			init();
		}
	}
	
    @SuppressLint("NewApi")
	@Override
    protected void onResume() 
	{
        super.onResume();
		if(mWebview!=null)
		{
			mWebview.onResume();
		}
    }

    @SuppressLint("NewApi")
	@Override
    protected void onPause() 
	{
        super.onPause();
   		if(mWebview!=null)
		{
			mWebview.onPause();
		}
    }
    
    @Override
    protected void onStart() 
	{
        super.onStart();
		if(mWebview!=null)
		{
			mWebview.onStart();
		}
    }
    
    @Override
    protected void onStop() 
	{
        super.onStop();
   		if(mWebview!=null)
		{
			mWebview.onStop();
		}
    }
    
    /**
     * Set from intent extras by initIntent, they stay null when the extra is absent, and
     * String.format then writes a null page as the text "null".
     */
    protected String mPage;
    protected String mParam;
   
    /**
     * initIntent must come before getUrl and the androidIndex swap, which read mPage, mParam and
     * mNeedAndroidTopBar, and after the layout, whose bar shows a title extra.
     */
    public void init()
    {
		setContentView(R.layout.braroza_normal_webview);
        initIntent();
        String url = getUrl(mPage,mParam);
		if(!mNeedAndroidTopBar){
			url = url.replaceFirst("androidIndex.html", "androidIndex2.html");
		}
		
		mWebview = (BraroZaWebView) findViewById(R.id.braroza_webview);
		
		mWebview.loadUrl(url);

		initEvent();
		
		if(mNeedFullScreen){
		    int flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        	getWindow().setFlags(flags, flags);
		}
        // Gets the state saved in onCreate, which is null on a fresh start.
        mWebview.onCreate(mSavedInstanceState);
    }
    
    protected void initIntent()
    {
        Intent intent = getIntent();
		// The hasExtra guards keep the field defaults when an extra is missing.
		if(intent.hasExtra("page")){
		    mPage = intent.getStringExtra("page");
		}
		if(intent.hasExtra("param")){
		    mParam = intent.getStringExtra("param");
		}
		if(intent.hasExtra("title")){
		    mTitle = intent.getStringExtra("title");
		    setTitle(mTitle);
		}
		if(intent.hasExtra("needAndroidTopBar")){
		    mNeedAndroidTopBar = intent.getBooleanExtra("needAndroidTopBar", mNeedAndroidTopBar);
		}
		if(intent.hasExtra("needBackBtn")){
		    mNeedBackBtn = intent.getBooleanExtra("needBackBtn", mNeedBackBtn);
		}
		if(intent.hasExtra("needFullScreen")){
		    mNeedFullScreen = intent.getBooleanExtra("needFullScreen", mNeedFullScreen);
		}
    }
    
    private void initEvent(){
        // Without the top bar, the whole bar is hidden and neither button gets a listener.
        if(mNeedAndroidTopBar) {
        	View backBtnLayout = findViewById(R.id.ll_top_bar_left_back);
            if(mNeedBackBtn){
            	backBtnLayout.setVisibility(View.VISIBLE);
            }else{
            	backBtnLayout.setVisibility(View.GONE);
            }
			ImageButton backBtn = (ImageButton) findViewById(R.id.back_btn);
	        backBtn.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	            	 // ignore taps that come too quickly after the previous one
	            	 long cur = new Date().getTime();
	                 // Example: taps at 1000 ms and 1200 ms give a span of 200, so the second is
	                 // dropped and oldTime stays 1000, while a tap at 1350 gives 350 and passes.
	                 long span = cur - oldTime;
	                 if(span<300){
	                     SystemUtils.d("webview is busy. span:"+span);
	                     return;
	                 }else{
	                	 oldTime = cur;
	                 }
	            	// Uses the page's gc.historyBack when window.gc exists, otherwise browser
	            	// history.
	            	mWebview.loadUrl("javascript:window.gc ? gc.historyBack() : history.back()");
	            }
	        });
	        
	        View editBtn = findViewById(R.id.edit_btn);
	        editBtn.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {	                	
	                	// Calls the page's editBtnCallback with the argument 0.
	                	mWebview.loadUrl("javascript:gc['editBtnCallback'](0);");
	                }
            });
	        
	        findViewById(R.id.main_top_bar).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.main_top_bar).setVisibility(View.GONE);
		}
        
        // Kept so onDestroy can unregister it.
        mReceiver = BraroZaUtil.initStatusBar(this);
        		
        mRefreshableLayout = (RefreshableLinearLayout)findViewById(R.id.braroza_refreshable_layout);
        // Pull-to-refresh starts disabled, and once enabled a pull asks the page to run
        // gc.pullToRefresh.
        mRefreshableLayout.setEnableRefresh(false);
		mRefreshableLayout.setWebView(mWebview);
		mRefreshableLayout.setRefreshListener(new RefreshableLinearLayout.RefreshListener(){

				@Override
				public void onRefresh(RefreshableLinearLayout view) {
					mWebview.loadUrl("javascript:gc.pullToRefresh()");
				}
		});
    }
    
    /**
     * Needs initEvent to have run, since that is where mRefreshableLayout is assigned.
     */
    public void closeRefresh(){
    	mRefreshableLayout.returnInitState();
    }
    
    /**
     * Uses the application context, so the static getUrl can call it without an activity.
     */
    private static String getSimCountry()
    {
    	TelephonyManager tm = (TelephonyManager) GlobalData.sApplication.getSystemService(Context.TELEPHONY_SERVICE);
    	return tm.getSimCountryIso();
    }

	/**
	 * Every parameter goes into the fragment after "#!". Example: a page "a" with a null param
	 * yields "...androidIndex.html#!appId=...&page=a&&gameVersion=...", and session pairs are
	 * appended only when present.
	 */
	public static String getUrl(String page, String param)
	{
		String domain = String.format("%s/BraroZa/www", GlobalData.resPath);
		String lang = BraroZaWebView.getFixedLanguage();
		String url = String.format("%s/androidIndex.html#!appId=%s&channel=%s&lang=%s&clientKey=%s",
				domain, GlobalData.appId, GlobalData.channel, lang, GlobalData.clientKey);

		// A null param becomes empty, which leaves "&&" between page and gameVersion.
		if(param == null){
			param =	"";
		}
		String country, simCountry;
		country = BraroZaData.getCountry();
		simCountry = getSimCountry();
		url = url + String.format("&page=%s&%s&gameVersion=%s&sdkVersion=%s&country=%s&debug=%s&simCountry=%s",
				page, param, GlobalData.gameVersion, GlobalData.sdkVersion, country, GlobalData.DEBUG, simCountry);

		String uid = BraroZaData.getUid();
		String token = BraroZaData.getToken();
		// uid, token and status are added only when both uid and token are non-empty.
		if(!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(token)){
		    int status = BraroZaData.getStatus();
		    url += String.format("&uid=%s&token=%s&status=%s", uid, token, status);
		}
		
		String openId = BraroZaData.getOpenId();
		String openToken = BraroZaData.getOpenToken();
		// The openId pair follows the same rule: both must be non-empty.
		if(!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(openToken)){
		    url += String.format("&openId=%s&openToken=%s", openId, openToken);
		}
		
		// This is a read-and-clear, so only the first URL built after needLogout is set carries
		// the flag.
		if(needLogout){
		    url += "&needLogout=true";
		    needLogout = false;
		}

		String env = BraroZaData.getEvn();
		// env is appended only when non-empty, and a null env would throw here.
		if (env.length() > 0) {
			url += "&env=" + env;
		}
		
		return url;
	}
	
	/**
	 * This String overload writes straight into bar_title, so the layout must already be set.
	 */
	public void setTitle(String title)
	{
		TextView tv = (TextView)findViewById(R.id.bar_title);
		tv.setText(title);
	}

	 private void onSelectImageFail()
	 {
		SharedPreferences preferences = getSharedPreferences("select_image", Context.MODE_PRIVATE);
		// The callback name is taken from the "onFail" preference, defaults to "onFail", and is
		// placed into the script as is.
		String onFail = preferences.getString("onFail", "onFail");
		String js = String.format("javascript:gc."+onFail+"();");
		mWebview.loadUrl(js);
	 }
	 
	 private static String toJsString(String value)
	 {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder("'");
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| c == '/' || c == '.' || c == '_' || c == '-' || c == ':') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.append('\'').toString();
	 }
	 
	 /**
	  * Time in milliseconds of the last accepted back tap, and its start value of 0 lets the first
	  * tap pass.
	  */
	 long oldTime = 0;
	 @SuppressLint("SimpleDateFormat")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The web view sees every result first, before the picker cases below.
		if(mWebview!=null)
		{
			mWebview.onActivityResult(requestCode, resultCode, intent);
		}
		switch (requestCode){
			case SELECT_IMAGE_ALBUM:
				if(resultCode == RESULT_OK){
					if(intent!=null){
						// The picked URI goes to SelectImageActivity with action ALBUM; its answer
						// arrives as SELECT_IMAGE_REQUEST.
						Intent albumIntent = new Intent(this, SelectImageActivity.class);
						albumIntent.putExtra("action", SelectImageActivity.ALBUM);
						albumIntent.setData(intent.getData());
						startActivityForResult(albumIntent, SELECT_IMAGE_REQUEST);
					}else{
						onSelectImageFail();
					}
				}else{
					onSelectImageFail();
				}
				break;
				
			case SELECT_IMAGE_CAMERA:
				// A camera result carries no data here, so only the CAMERA action is passed on.
				if(resultCode == RESULT_OK){
					Intent cameraIntent = new Intent(this, SelectImageActivity.class);
					cameraIntent.putExtra("action", SelectImageActivity.CAMERA);
					startActivityForResult(cameraIntent, SELECT_IMAGE_REQUEST);
				}else{
					onSelectImageFail();
				}
				break;
				
			case SELECT_IMAGE_FORUM:
				if(resultCode == RESULT_OK){
					if(intent!=null){
						// JPEG and PNG are downscaled to fit 480x800 and saved as a new
						// timestamped JPEG in the download dir. GIF is used where it lies, and any
						// other type fails.
						String forumFilePath = "";
						Uri uri = intent.getData();  
						String filePath = BraroZa.getPicPathByUri(this, uri);
						String type = BitmapTool.getTypeFromPath(filePath);
						if (type.equals("image/jpeg") || type.equals("image/png")) {
							int maxWidth = 480;
							int maxHeight = 800;
							boolean isLarge = true;
							Bitmap bmp = SystemUtils.loadResizedBitmap(filePath, maxWidth, maxHeight, isLarge);
							String prefix = GlobalData.getDownloadDir();
							SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
							Date    lastDate =   new   Date(System.currentTimeMillis());
							// The name takes the form yyyyMMdd_HHmmss.jpg, appended straight to
							// the download-dir prefix.
							String suffix = formatter.format(lastDate) + ".jpg";
							String fileName = prefix + suffix;

							forumFilePath = fileName;
							BitmapTool.createJPGFromBitmap(bmp, fileName);
						} else if (type.equals("image/gif")) {
							forumFilePath = filePath;
						} else {
							Toast.makeText(this, "不支持这种格式的图片，请重新上传^.^",Toast.LENGTH_LONG).show();
							onSelectImageFail();
							// Leaves the switch after the failure callback, so the success call
							// below is skipped.
							break;
						}
						SharedPreferences preferences = getSharedPreferences("select_image", Context.MODE_PRIVATE);
						String onSuccess = preferences.getString("onSuccess", "onSuccess");
						String js = String.format("javascript:gc."+onSuccess+"(%s);", toJsString("file://"+forumFilePath));
						mWebview.loadUrl(js);
					}else{
						onSelectImageFail();
					}
				}else{
					onSelectImageFail();
				}
				break;
				
			case SELECT_IMAGE_REQUEST:
				if(resultCode == RESULT_OK){
					SharedPreferences preferences = getSharedPreferences("select_image", Context.MODE_PRIVATE);
					String onSuccess = preferences.getString("onSuccess", "onSuccess");
					
					// The path comes from SelectImageActivity's "image_path" extra, and a missing
					// extra reaches the page as 'null'.
					String imagePath = intent.getStringExtra("image_path");
					String js = String.format("javascript:gc."+onSuccess+"(%s);", toJsString(imagePath));
					mWebview.loadUrl(js);
				}else{
					onSelectImageFail();
				}
				break;

			case SELECT_CHARGE_CHANNEL:
				break;
			case MOBILE_CARD_PAY:
				break;
			default:
				break;
		}
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mWebview != null) {
			// Empties its parent and detaches it before destroying it, then nulls the field so
			// later callbacks skip forwarding.
			ViewGroup vg = (ViewGroup)(mWebview.getParent());
			vg.removeAllViews();
			mWebview.removeAllViews();
			mWebview.onDestroy();
			mWebview = null;
		}
        if(mReceiver!=null){
            // Unregisters the receiver from initStatusBar and nulls it, so a second onDestroy does
            // not unregister it again.
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mWebview != null) {
			mWebview.onSaveInstanceState(outState);
		}
	}
	
	
}
