/*
 * Payment outcome callback: failure details, or the paid order and product ids; CODE_USER_CANCEL
 * is 0.
 */
package com.braroza.openapi.listener;

public interface OnPayListener {
    
    public static final int CODE_USER_CANCEL = 0;
    
    public void onPayFail(int msgId, String errMsg);
    
    public void onPaySuccess(String orderId, String productId);
    
}
