/*
 * Acts as the singleton through which the game opens platform pages, starts payments and logout,
 * and reports usage. Page openers put a page name, a parameter string and a top-bar flag into an
 * intent for one of the web activities, then register the matching public callback; the last
 * registration wins. The host forwards its activity lifecycle calls here, and this class tracks
 * the current activity, numbers actions per task and reports them through Reporter. onEnterGame
 * records the enter time, shows notices and registers NoticeHelper's receivers. onExitGame reports
 * the session length, clears the singleton and unregisters those receivers.
 */
package com.braroza.openapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;

import com.braroza.GlobalData;
import com.braroza.R;
import com.braroza.data.BraroZaData;
import com.braroza.data.NoticeHelper;
import com.braroza.openapi.listener.OnChargeListener;
import com.braroza.openapi.listener.OnCreateOrderListener;
import com.braroza.openapi.listener.OnLoadingListener;
import com.braroza.openapi.listener.OnLogoutListener;
import com.braroza.openapi.listener.OnPayListener;
import com.braroza.openapi.listener.OnVersionListener;
import com.braroza.service.Reporter;
import com.braroza.ui.BaseUi;
import com.braroza.utils.SystemUtils;
import com.braroza.utils.net.AbsResponseListener;
import com.braroza.utils.net.ApiUrlDef;
import com.braroza.utils.net.HttpRequestExt;
import com.braroza.webview.plugins.BraroZa;
import com.braroza.webview.ui.BbsListActivity;
import com.braroza.webview.ui.FaqListActivity;
import com.braroza.webview.ui.LoadingActivity;
import com.braroza.webview.ui.NormalActivity;
import com.braroza.webview.ui.UserGuideActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * KalaGame接口
 *
 */
public class BraroZaApi{
    /**
     * Created lazily by getInstance and set back to null by destroy, so the next getInstance
     * returns a fresh object with no listeners, counters or current activity.
     */
    protected static BraroZaApi m_obj;
    
    //是否为Home键
    private boolean isHome = false;
    /**
     * Set by onPause and cleared by onResume; onStop reads it to detect a move to the background,
     * which then sets isHome until onRestart.
     */
    private boolean isOnPause = false;
    private Reporter mReporter = new Reporter();
    public MenuHelper mMenuHelper = new MenuHelper();
    
    /**
     * Holds the next action number per task id, used to number reported lifecycle actions;
     * onDestroy drops a task's entry.
     */
    private SparseIntArray mActionNos = new SparseIntArray();

    /**
     * Action的回调函数
     */
    public OnChargeListener mChargeListener;
    /**
     * Each of these callbacks is replaced by the most recent method that registers one, so only
     * the latest caller is notified.
     */
    public OnLoadingListener mLoadingListener;
    public OnPayListener mPayListener;
    public OnLogoutListener mLogoutListener;
    
    protected BraroZaApi() {
    }

    public static BraroZaApi getInstance() {
        if (m_obj == null) {
            m_obj = new BraroZaApi();
        }
        return m_obj;
    }
    
    public void openActivity(Context context,String page, String param) {
        openActivity(context, page, param, true);
    }
    
    private void openActivity(Context context, String page, String param, boolean needAndroidTopBar) {
        openActivity(NormalActivity.class, context, page, param, needAndroidTopBar);
    }
    
	private void openActivity(Class<?> className, Context context, String page,
			String param, boolean needAndroidTopBar) {
		Intent intent = new Intent(context, className);
		intent.putExtra("page", page);
		intent.putExtra("param", param);
		intent.putExtra("needAndroidTopBar", needAndroidTopBar);
		// NEW_TASK allows the page to be started from a non-activity context, such as the
		// application.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
    
    /**
     * Both the loading screen and the guide screen open the user-guide page without the Android
     * top bar.
     */
    private Intent initParam(Context context, Intent intent) {
        intent.putExtra("page", "user-guide");
        intent.putExtra("needAndroidTopBar", false);
        return intent;
    }
    
    public void openBraroZa(Context context) {
        // Loading callbacks go to the platform listener held in GlobalData.
        mLoadingListener = GlobalData.platformListener;
        Intent intent = new Intent(context, LoadingActivity.class);
        intent = initParam(context, intent);
        context.startActivity(intent);
    }
    
    public String openGuide(Context context) {
        mLoadingListener = GlobalData.platformListener;
		Intent intent = new Intent(context, UserGuideActivity.class);
		intent = initParam(context, intent);
		context.startActivity(intent);
		return "user-guide";
    }

    public String openBbs(Context context) {
        String page = "game-bbslist";
        // The parameter string starts with & and carries the game id; the BBS and FAQ pages use
        // their own activity classes but still show the top bar.
        openActivity(BbsListActivity.class, context, page, "&noCheckLogin=true&gameId=" + GlobalData.appId, true);
        return page;
    }

    public String openPay(Context context, String url) {
    	return openPay(context, url, null);
    }
    
    public String openPay(Context context, String url, OnPayListener listener) {
        String page = "pay-purchase";
    	// 注册Pay Listener
    	mPayListener = listener;
    	// url must contain "#!". For "base#!orderId=7", the part after it becomes the param
    	// "&orderId=7".
    	String[] urls = url.split("#!");
        openActivity(context, page, "&" + urls[1]);
        return page;
    }
    
    @SuppressLint("DefaultLocale")
	private void createOrder(final Context context, final OrderInfo order, final OnCreateOrderListener listener) {
    	// On success, only the payUrl field is passed on. Errors first go through
    	// handleBraroZaError and then to the listener, which may be null.
    	BraroZaUtil.createOrder(context, order, new AbsResponseListener() {

			@Override
			public void onSuccess(int requestId, JSONObject objResult) {
				String orderPayUrl = objResult.optString("payUrl");
		    	if (listener != null) {
		    		listener.onSuccess(orderPayUrl);
		    	}
			}

			@Override
			public void onError(int requestId, int errorCode, String message, JSONObject objResult) {
				BraroZaUtil.handleBraroZaError(context, errorCode, message);
				if (listener != null) {
		    		listener.onFail(errorCode, message);
		    	}
			}
    	});
    }
    
    public void onlinePay(final Context context, OrderInfo order, OnPayListener listener) {
    	// 注册Pay Listener
    	mPayListener = listener;
		
		// mPayListener is set first, and that same object is handed to PayResponseListener.
		BraroZaUtil.onlinePay(context, order, new PayResponseListener(context, mPayListener));
    }
    
    public void offlinePay(final Context context, OrderInfo order, OnPayListener listener) {
    	mPayListener = listener;
		
		BraroZaUtil.offlinePay(context, order, new PayResponseListener(context, mPayListener));
    }
    
    public String openAchievement(Context context) {
        String page = "achievement-myinfo";
        openActivity(context, page, "&noCheckLogin=true&gameId=" + GlobalData.appId);
        return page;
    }
    
    public String openRank(Context context) {
        String page = "rank-myrank";
        openActivity(context, page, "&noCheckLogin=true&gameId=" + GlobalData.appId);
        return page;
    }
    
    public String openAccount(Context context) {
    	return openAccount(context, GlobalData.platformListener);
    }
    
    public String openAccount(Context context, OnLogoutListener mlistener) {
        String page = "pay-myaccount";
        openActivity(context, page, "&noCheckLogin=true");
        // 注册Logout Listener
        mLogoutListener = mlistener;
        return page;
    }
    
    public String openBindAccout(Context context) {
        String page = "user-complete_moreinfo";
        openActivity(context, page, "&noCheckLogin=true");
        return page;
    }
    
    public String openFAQ(Context context) {
        String page = "game-faq_list";
        openActivity(FaqListActivity.class, context, page, "&noCheckLogin=true&gameId=" + GlobalData.appId, true);
        return page;
    }
    
    public String openCharge(Context context) {
        return openCharge(context, GlobalData.platformListener);
    }
    
    public String openWelfare(Context context) {
        String page = "user-welfare";
        openActivity(context, page, "&noCheckLogin=true&coinAmount=" + BraroZaData.getCoinAmount());
        return page;
    }
    
    public String openCharge(Context context, OnChargeListener listener) {
    	// 注册Charge Listener
    	mChargeListener = listener;
    	String page;
        // Country "cn" opens the domestic recharge page; every other value, including null, opens
        // the overseas one.
        if ("cn".equals(BraroZaData.getCountry())) {
        	page = "pay-recharge";
        } else {
        	page = "pay-recharge_oversea";
        }
        openActivity(context, page, "&noCheckLogin=true");
        return page;
    }
    
    public void getLeftCoin(final AbsResponseListener listener) {
        String url = ApiUrlDef.getPayApiUrl() + "order/getLeftGolds";
        HttpRequestExt httpRequest = new HttpRequestExt(url);
        
        // The balance is queried for the zone and coin type stored in GlobalData, and the reply
        // goes straight to the caller's listener.
        httpRequest.setParam("zoneCode", GlobalData.zoneCode);
        httpRequest.setParam("coinType", GlobalData.coinType);
        
        httpRequest.post(listener);
    }
    
    public String getFacebookAccessToken() {
    	long facebookExpiration = BraroZaData.getFBExpiration();
        Date date = new Date();
        long currentDate = date.getTime();
        String fbToken = null;
        // Both values are epoch milliseconds. An expiry of 1000 with the current time at 2000
        // yields null; only a future expiry returns the stored token.
        if (facebookExpiration > currentDate) {
        	fbToken = BraroZaData.getFBToken();
        }
        return fbToken;
    }
    
    public void logout(final Context context) {
    	mLogoutListener = GlobalData.platformListener;
    	// Local logout runs on both success and error, so the user is signed out here even when
    	// the server call fails.
    	BraroZaUtil.logout(context, new AbsResponseListener() {
    		
			@Override
			public void onSuccess(int requestId, JSONObject objResult) {
				BraroZa braroza = new BraroZa(context);
		        braroza.logout();
			}
			
			@Override
			public void onError(int requestId, int errorCode, String message, JSONObject objResult) {
				BraroZa braroza = new BraroZa(context);
		        braroza.logout();
			}
    	});
    }
    
    public boolean reportAction(String page, String id) {
    	return reportAction(1f, page, id);
    }
    
    public boolean reportAction(float rate, String page, String id) {
    	// Requires mCurActivity to have been set by onEnterGame or onResume. Here a task with no
    	// entry starts at 0, while getActionNo starts at 1; both paths advance the same mActionNos
    	// counter.
    	int taskId = mCurActivity.getTaskId();
		int num = mActionNos.get(taskId);
		mActionNos.put(taskId, num + 1);
		return reportAction(rate, page, id, num, "");
    }

	public boolean reportAction(float rate, String page, String id, int num) {
    	return reportAction(rate, page, id, num, "");
    }
	
	public boolean reportAction(float rate, String page, String id, int num, String value) {
		return reportAction(rate, page, id, num, value, "");
	}

	public boolean reportAction(float rate, String page, String id, int num, String value, String parent_page) {
		// Every overload ends here; missing value and parent page default to empty strings, and
		// rate defaults to 1.
		return mReporter.reportAction(rate, num, page, id, value, parent_page);
	}
    
    public void checkSdkUpdate(Activity activity, OnVersionListener listener) {
    	Version mVersion = new Version(activity);
    	mVersion.checkSdkUpdate(listener);
    }
    
    public Activity mCurActivity;
    
    public void onEnterGame(final Activity activity) {
    	// onExitGame later measures the session length from this stored time.
    	BraroZaData.setEnterTime(System.currentTimeMillis());
    	
    	GlobalData.hasEnterGame = true;
		mCurActivity = activity;
		
		// On first entry, the notice request waits until the welcome dialog is clicked, so the
		// notice appears only after the welcome dialog has been answered.
		boolean isFirst = BraroZaData.getIsFirst("com.braroza.openapi.BraroZaApi.onEnterGame");
		
		if (isFirst) {
			String title = activity.getString(R.string.welcome_title);
			String userId = BraroZaData.getValue("userId");
			String message = activity.getString(R.string.welcome_content);
			// The welcome text is a format string that receives the stored userId.
			message = String.format(message, userId);
			
			BaseUi.getInstance(activity).showDialog(title, 
					message, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					NoticeHelper.getNoticeUi(activity, "GAME_MAIN");
					
				}
			});
			
		} else {
			NoticeHelper.getNoticeUi(activity, "GAME_MAIN");
			
		}
		
		// The receivers are registered on every call, and onExitGame unregisters them.
		NoticeHelper.onEnter();
    }

    /**
     * 切换到指定的语言，为null或"auto"时不切换
     */
	public static Resources switchLanguage(final Context c, String language) {
		
		Resources res = c.getResources();
		String fromLanguage = res.getConfiguration().locale.toString();
		// Nothing changes for null, for "auto" or for the locale already in use; the check
		// compares against Locale.toString, which uses the same language_COUNTRY form.
		if (language != null && !language.equals("auto") && !fromLanguage.equals(language)) {
			SystemUtils.d("switchLanguage");
			Configuration conf = res.getConfiguration();
			DisplayMetrics dm = res.getDisplayMetrics();
			// For example, "zh_CN" becomes language zh with country CN, while "en" becomes
			// language en with no country; any parts after the second are ignored.
			String[] languageCountryArrays = language.split("_");
			if(languageCountryArrays.length > 1){
				conf.locale = new Locale(languageCountryArrays[0], languageCountryArrays[1]);
			}
			else{
				conf.locale = new Locale(languageCountryArrays[0], "");
			}
			Locale.setDefault(conf.locale);
		//一定要更新一下配置，否则一样会加载默认的资源
			res.updateConfiguration(conf, dm);
		}
		return res;
	}
	

	@SuppressLint("SimpleDateFormat")
	public void onExitGame(Context context) {
		long enterTime = BraroZaData.getEnterTime();
		
		// A non-positive enter time skips the duration report entirely.
		if (enterTime > 0) {
			long exitTime = System.currentTimeMillis();
			
			long duration = exitTime-enterTime;
			if(duration>0){
				// For example, entering at 10,000 ms and exiting at 70,500 ms gives 60,500 ms.
				// This is truncated to 60 s and reported as 60#enter#exit, with both times
				// formatted as yyyy-MM-dd HH:mm:ss.
				int duration_s = (int)(duration/1000);
				final SimpleDateFormat date_df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				
				String enter_date = date_df.format(new Date(enterTime)); 
				String exit_date = date_df.format(new Date(exitTime)); 
				
				String value = duration_s+"#"+enter_date+"#"+exit_date;
				
				 mReporter.reportAction(GlobalData.rate, Reporter.MODE_TIMING, 0, "braroza", "duration", value, "");

			}
		} else {
			SystemUtils.e("enterTime is 0, you forget call onEnterGame.");
		}
		
		GlobalData.hasEnterGame = false;
		// destroy clears the singleton, so any later call builds a new instance.
		// NoticeHelper.onExit relies on the receivers that onEnterGame registered.
		destroy();
		NoticeHelper.onExit();
	}
	
	public void showMenu(Activity activity) {
		mMenuHelper.showMenu(activity);
	}
	
	public void hideMenu(Activity activity) {
		mMenuHelper.hideMenu(activity);
	}
	
    public void updateMenu(Activity activity, int px, int py, int gravity) {
    	mMenuHelper.updateMenu(activity, px, py, gravity);
	}
    
    public void destroy() {
    	mMenuHelper.destroy();

    	m_obj = null;
    }
    
    private int getActionNo(Activity activity) {
		int taskId = activity.getTaskId();
		// A task seen for the first time gets 1 and stores 2 for its next action.
		int num = mActionNos.get(taskId, 1);
		mActionNos.put(taskId, num+1);
		return num;
    }
    
    public void onCreate(Activity activity) {
    	/**
    	 * 切换语言
    	 */
    	switchLanguage(activity, BraroZaData.getLanguage());

    	// The reported page is the activity's class name, and its action number comes from the
    	// per-task counter.
    	String page = activity.getClass().getName();
    	reportAction(1f, page, "onCreate", getActionNo(activity));
    	
    	GlobalData.onRestoreInstanceState();

    }
    
    private Activity oldActivity;
    
    public void onResume(Activity activity) {
    	isOnPause = false;
    	// Keeps the previously current activity so that onStart can report it as the parent page.
    	oldActivity = mCurActivity;
    	mCurActivity = activity;
    }
    
    public void onPause(Activity activity) {
    	isOnPause = true;
    }

    public void onStart(Activity activity) {
    	// NormalActivity pages are not reported here or in onStop.
    	if (!(activity instanceof NormalActivity)) {
			String page = activity.getClass().getName();
			String parent_page = "";
			if (oldActivity != null) {
				parent_page = oldActivity.getClass().getName();
			}
			
			reportAction(1f, page, "onStart", getActionNo(activity), "", parent_page);
		}
    }
    
    public void onRestart(Activity activity) {
    	// 从后台返回前台
    	if (isHome) {
    		SystemUtils.d("还原Home前的状态...");
    		isHome = false;
    	}
    }
    
    public void onStop(Activity activity) {
    	// 切换到后台
    	if (isOnPause) {
    		SystemUtils.d("Home出去了，保存悬浮按钮的状态...");
    		isHome = true;
    	}
    	if (!(activity instanceof NormalActivity)) {
			String page = activity.getClass().getName();
			
			reportAction(1f, page, "onStop", getActionNo(activity));
		}
    }

    public void onDestroy(Activity activity) {
    	int taskId = activity.getTaskId();
		// Dropping the counter means an activity in a later task with the same id starts numbering
		// at 1 again.
		mActionNos.delete(taskId);
		
    	mMenuHelper.onDestroy(activity);
    }
   
    public static Resources getResources() {
		// Re-applies the configured language against the application context on every call.
		return switchLanguage(GlobalData.sApplication, GlobalData.getLanguage());
    }
    
    public static String getString(int resId) {
    		return getResources().getString(resId);
    }
    
}
