/*
 * Version.checkSdkUpdate reports through this: when update work ends, or when the network breaks.
 */
package com.braroza.openapi.listener;

public interface OnVersionListener {

	void onFinishUpdate();
	
	void onNetBreak();

}
