/*
 * Order creation callback: a failure with message id and text, or the new order id.
 */
package com.braroza.openapi.listener;

public interface OnCreateOrderListener {
    
    void onFail(int msgId, String errMsg);
    
    void onSuccess(String orderId);

}
