/*
 * Keeps a set of payment channel ids and relays a UnionPay request from a static call onto
 * mHandle. init must run first: it stores the Activity and this instance in statics that
 * requestUnionPay and hasPaySDK read. init adds all five channel constants, so hasPaySDK is true
 * for exactly those values.
 */
package com.calvemex.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.HashSet;

public class PayManagement{
	private static Activity gmActivity = null;
	private static PayManagement payManagement = null;
	/**
	 * Raw set of boxed Integers; contains(pay) autoboxes the int, so lookups match the added
	 * constants.
	 */
	public HashSet SDKPaySet = new HashSet();
	public static final int MM_Pay = 1;
	public static final int ALI_Pay = 2;
	public static final int JiangSu_Mobile_Pay = 3;
	public static final int Union_Pay = 4;
	public static final int KingSoft_Pay = 6;
	public void init(Activity activity, Bundle savedInstanceState){
		gmActivity = activity;
		payManagement = this;
		SDKPaySet.add(MM_Pay);
		SDKPaySet.add(ALI_Pay);
		SDKPaySet.add(JiangSu_Mobile_Pay);
		SDKPaySet.add(Union_Pay);
		SDKPaySet.add(KingSoft_Pay);
	}
	
	private void OnRequestUnionPay(Activity activity, String orderid, String TN, String ItemName, float price){
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent intent){
	}	
	public static final int REQ_UnionPay = 10;
	public Handler mHandle = new Handler(){
		@Override
	    public void handleMessage(Message msg){
	        switch (msg.what) {
	        case REQ_UnionPay:
	        	{
	        		Bundle data = msg.getData();
	        		// Only the order id and TN travel in the bundle, so the name is passed as null
	        		// and the price as 0.
	        		PayManagement.this.OnRequestUnionPay(gmActivity, data.getString("orderid"), data.getString("TN"), null, 0.0f);
	        	}
	        	
	        	break;
	        default:
	            break;
	        }
	    }
	};
	public static void requestUnionPay(String orderid, String TN, String ItemName, float price){
		// Requests made before init are dropped without notice.
		if(gmActivity != null){
			Bundle data = new Bundle();
			
			data.putString("orderid", orderid);
			data.putString("TN", TN);
			Message msg = new Message();
			msg.what = REQ_UnionPay;
			msg.setData(data);
			payManagement.mHandle.sendMessage(msg);
		}
	}
	
	/**
	 * Throws NullPointerException if init has not run.
	 */
	public static boolean hasPaySDK(int pay){
		return payManagement.SDKPaySet.contains(pay);
	}
}
