/*
 * Bridges native game code and the BraroZaApi SDK. The static entry points post messages to
 * mHandle, so every SDK call runs on the thread that built this object. They all reach it through
 * the static SkalagameMM, so the constructor must run first. A pay request stores a PayItem, asks
 * the user to confirm, then calls onlinePay. Results go back through the native methods
 * LoginResponse, PayResponse and onDirectorExit.
 */
package com.calvemex.braroza;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import com.braroza.GlobalData;
import com.braroza.openapi.BraroZaApi;
import com.braroza.openapi.OrderInfo;
import com.braroza.openapi.listener.OnLoadingListener;
import com.braroza.openapi.listener.OnPayListener;
import com.braroza.openapi.listener.PlatformListener;
import com.braroza.ui.BaseUi;
import com.braroza.utils.SystemUtils;

public class brarozaMM {

	private String page;
	/**
	 * Set by the constructor; every static entry point dereferences it, so calling them before an
	 * instance exists throws NullPointerException.
	 */
	public static brarozaMM SkalagameMM=null;
	/**
	 * User id from the latest requestPay, appended to clientParam by createOrder.
	 */
	public static int UserID=0;
	public BraroZaApi mBraroZaApi = null;
	private Activity mainContext;
	/**
	 * Sequence number passed to reportAction, incremented after each pay.
	 */
	private int actionNo = 0;
	private BaseUi baseUi = null;
	private PayItem payItem=null;
	
	public  void switchLanguage() {
		BraroZaApi.switchLanguage(mainContext, GlobalData.getLanguage()); 
	}
	
	public void init() {
		// The listener is registered before the SDK is created and opened; init needs mBraroZaApi
		// and mainContext from the constructor.
		GlobalData.setPlatformListener(getPlatformListener());
		mBraroZaApi.onCreate(mainContext);
		mBraroZaApi.openBraroZa(mainContext);
	}
	
	public brarozaMM(Activity activity){
		this.mBraroZaApi=BraroZaApi.getInstance();
		this.mainContext=activity;
		this.baseUi = new BaseUi(activity);
		SkalagameMM=this;
	}
	
	private PlatformListener getPlatformListener() {
		return new PlatformListener() {

			@Override
			public void onLogout() {
				
			}

			// Enters the game and hides the floating menu, then tells native code the login
			// succeeded, with an empty message.
			@Override
			public void onLogin(String uid, String session) {
				initEvent();
				mBraroZaApi.onEnterGame(mainContext);
				mBraroZaApi.hideMenu(mainContext);
				LoginResponse(uid,session,true,"");
			}

			@Override
			public void onExit() {
				brarozaMM.onDirectorExit();
			}
			@Override
			public void onChargeSuccess(){
				
			}
		};
	}
	   
	public static final int Pay=10;
	public static final int RequestLogin=11;
	public static final int User_Center=12;
	public static final int HIDE_FLOWMENU=13;
	public static final int SET_FLOWMENU_POS=14;
	/**
	 * A Handler built without a Looper binds to the constructing thread's Looper, so the pay
	 * dialog and menu calls run on that thread.
	 */
	public Handler mHandle = new Handler(){
		@Override
	    public void handleMessage(Message msg){
	        switch (msg.what) {
	        case Pay:
	        	pay();
				break;
	        case RequestLogin:
	        	mBraroZaApi.openBraroZa(mainContext);
	        	break;
	        case User_Center:
	        	mBraroZaApi.openAccount(mainContext);
	        	break;
	        case HIDE_FLOWMENU:
	        	mBraroZaApi.hideMenu(mainContext);
	        	Log.i("brarozaMM", "hideMenu");
				break;
			case SET_FLOWMENU_POS:
				{
					Bundle bundle = msg.getData();
	            	DisplayMetrics metric = new DisplayMetrics();
	    			mainContext.getWindowManager().getDefaultDisplay().getMetrics(metric);
	    			int lWindowWidth = metric.widthPixels;
	    			int lWindowHeight = metric.heightPixels;
	    				
	    			// Positions come in a 960x640 design space and are scaled to the real screen;
	    			// multiplying before dividing keeps integer precision, e.g. xPos 480 on a
	    			// 1920-pixel-wide display gives 480*1920/960 = 960.
	    			int X = (bundle.getInt("xPos")*lWindowWidth)/960;
	    			int Y = (bundle.getInt("yPos")*lWindowHeight)/640;
					// The menu is shown before it is moved, with the same top-right gravity that
					// MyApplication uses.
					mBraroZaApi.showMenu(mainContext);
					int gravity = Gravity.TOP | Gravity.RIGHT;
					mBraroZaApi.updateMenu(mainContext, X, Y, gravity);
        			Log.i("brarozaMM", "updateMenu");
	            }
				break;
	        default:
	            break;
	        }
	    }
	};
	
	/**
	 * Same login path as the platform listener, but it leaves the floating menu visible.
	 */
	private OnLoadingListener mLoadingListener = new OnLoadingListener() {
		@Override
		public void onLogin(String uid, String session) {
			initEvent();
			mBraroZaApi.onEnterGame(mainContext);
			LoginResponse(uid,session,true,"");
		}

		@Override
		public void onExit() {
			brarozaMM.onDirectorExit();
		}
	};

	private void initEvent() {

	}
	
	/**
	 * Reads the stored PayItem, so SetPayItem must run first; clientParam joins a fixed tag, the
	 * order id and UserID with '^', e.g. order "A1" and user 7 give "majiang^A1^7".
	 */
	public OrderInfo createOrder(){
			int goodid= this.payItem.goodsId;
			int goodprice=this.payItem.goodsPrice;
			int goodcount=this.payItem.goodsNum;
			String goodname=this.payItem.goodsName;
			String clientParam = "majiang"+"^"+this.payItem.orderId+"^"+UserID;
        return new OrderInfo(goodid, goodprice, goodcount,goodname, clientParam);
   }
	
	/**
	 * Both outcomes hide the loading view shown by onlinePay and report to native code with
	 * payItem's order id, always with 1.0 as the remaining amount.
	 */
	private OnPayListener payListener = new OnPayListener() {
    	public void onPaySuccess(String orderId, String clientParam) {
    		baseUi.hideLoading();
    		String msg = String.format("Success, orderId:%s, clientParam:%s", orderId, clientParam);
			baseUi.showTip(msg);
			PayResponse(payItem.orderId,true,1.0F);
    	}
    	
    	public void onPayFail(int errorCode, String msg) {
    		baseUi.hideLoading();
    		SystemUtils.e("pay, " + msg);
    		PayResponse(payItem.orderId,false,1.0F);
    	}
	};
	
	/**
	 * Loading stays visible until payListener receives a success or failure.
	 */
	private void onlinePay() {	
		baseUi.showLoading();
		OrderInfo orderInfo = createOrder();
		mBraroZaApi.onlinePay(mainContext, orderInfo, payListener);
	}
	
	private class OnBtnClickListener implements  View.OnClickListener {
    	@Override
		public void onClick(View v) {
			
		}
    }

	/**
	 * A cancel or any non-positive button reports failure to native code at once, without calling
	 * the SDK.
	 */
	private void pay() {
		mBraroZaApi.reportAction(1.0F, page, "simplePay", actionNo++);
		
		baseUi.showConfirm("提示", "确定要购买吗?", "购买", "取消", 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == DialogInterface.BUTTON_POSITIVE) {
							onlinePay();
						} else {
							PayResponse(payItem.orderId,false,1.0F);
						}
					}
				});
	}
	
	/**
	 * The callbacks read payItem when they fire, so they report whichever item was set last.
	 */
	public void SetPayItem(PayItem _payItem){
		payItem=_payItem;
	}
	
	/**
	 * Implemented in native code; a library defining them must be loaded before any call, or the
	 * JVM throws UnsatisfiedLinkError.
	 */
	public native static void onDirectorExit();
	public native static void PayResponse(String orderid, boolean paySuccess, float remainmoney);
	public native static void LoginResponse(String uid, String session, boolean loginSuccess, String loginmessage);
	
	/**
	 * The item and user id are stored on the calling thread; only the dialog and SDK work are
	 * deferred to mHandle. Iteminfo becomes the goods name.
	 */
	public static void requestPay(String orderid, String Iteminfo, int ItemID, int Price, int ItemCount, int UID) {
		brarozaMM.SkalagameMM.SetPayItem(new PayItem(orderid, Iteminfo, ItemID, Price, ItemCount));
		brarozaMM.UserID=UID;
		Message msg = new Message();
		msg.what = brarozaMM.Pay;
		brarozaMM.SkalagameMM.mHandle.sendMessage(msg);
	}
	
	public static void openMyAccount() {
		Message msg = new Message();
		msg.what = brarozaMM.User_Center;
		brarozaMM.SkalagameMM.mHandle.sendMessage(msg);
	}
	
	public static void requestLogin() {
		Message msg = new Message();
		msg.what = brarozaMM.RequestLogin;
		brarozaMM.SkalagameMM.mHandle.sendMessage(msg);
	}
	
	/**
	 * Raw design coordinates are packed here; scaling to the screen happens in the handler.
	 */
	public static void setFlowMenuPos(int XPos, int YPos) {
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("xPos", XPos);
		bundle.putInt("yPos", YPos);
		msg.what = brarozaMM.SET_FLOWMENU_POS;
		msg.setData(bundle);
		brarozaMM.SkalagameMM.mHandle.sendMessage(msg);
	}
	
	public static void hideFlowMenu() {
		Message msg = new Message();
		msg.what = brarozaMM.HIDE_FLOWMENU;
		brarozaMM.SkalagameMM.mHandle.sendMessage(msg);
	}
}
