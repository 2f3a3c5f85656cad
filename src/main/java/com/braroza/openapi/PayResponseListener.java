/*
 * Adapts pay request callbacks to an OnPayListener: success passes the response's orderId and
 * clientParam, an error first shows the matching dialog and then reports failure, and cancel
 * reports failure with the user-cancel code.
 */
package com.braroza.openapi;

import android.content.Context;

import com.braroza.openapi.listener.OnPayListener;
import com.braroza.utils.net.AbsResponseListener;

import org.json.JSONObject;

public class PayResponseListener extends AbsResponseListener {
	private Context mContext;
	private OnPayListener mListener;
	
	public PayResponseListener(Context ctx, OnPayListener listener){
		mContext = ctx;
		mListener = listener;
		setNeedNotice(true);
	}
	
	@Override
	public void onSuccess(int requestId, JSONObject objResult) {
		// optString yields "" for absent keys, so the listener gets empty strings rather than
		// null.
		String clientParam = objResult.optString("clientParam");
		String orderId = objResult.optString("orderId");
		if(mListener != null){
			mListener.onPaySuccess(orderId, clientParam);
		}
	}
	@Override
	public void onError(int requestId, int errorCode, String message, JSONObject objResult) {
		BraroZaUtil.handleBraroZaError(mContext, errorCode, message);
		if(mListener != null){
			mListener.onPayFail(errorCode, message);
		}
	}
	
	@Override
	public void onCancel(int requestId) {
		super.onCancel(requestId);
		if(mListener != null){
			mListener.onPayFail(OnPayListener.CODE_USER_CANCEL, "User Cancel.");
		}
	}
}
