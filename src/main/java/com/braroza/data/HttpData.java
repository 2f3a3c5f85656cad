/*
 * Posts a notice request for one trigger to the game API's notice/getNotice endpoint, sending the
 * trigger and the last seen time, and hands the reply to the caller's listener.
 */
package com.braroza.data;

import android.content.Context;

import com.braroza.utils.net.AbsResponseListener;
import com.braroza.utils.net.ApiUrlDef;
import com.braroza.utils.net.HttpRequestExt;

public class HttpData {
	public static void getNotice(Context context, String noticeTrigger,
			String lastTime,
			AbsResponseListener listener) {
		String url = ApiUrlDef.getGameApiUrl() + "notice/getNotice";
		HttpRequestExt httpRequest = new HttpRequestExt(url);
		
		httpRequest.setParam("noticeTrigger", noticeTrigger);
		httpRequest.setParam("lastTime", lastTime);
		
		httpRequest.setContext(context);
		
		httpRequest.post(listener);
	}

}
