/*
 * Starts a payment flow for the page. pay registers this plugin as the purchase listener, builds a
 * request whose client id joins the app id, open id and token with underscores, picks the language
 * code from the saved language and starts the purchase with mContext; the outcome arrives through
 * the listener callbacks.
 */
package com.braroza.webview.plugins;

import c.mpayments.android.PurchaseListener;
import c.mpayments.android.PurchaseManager;
import c.mpayments.android.PurchaseRequest;
import c.mpayments.android.PurchaseResponse;

import com.braroza.GlobalData;
import com.braroza.data.BraroZaData;
import com.braroza.webview.KLPlugin;
import com.braroza.webview.KLWebView;

public class Purchase extends KLPlugin implements PurchaseListener{

	public Purchase(KLWebView webview) {
		super(webview);
	}
	
	public void pay() {
		PurchaseManager.attachPurchaseListener(this);
		PurchaseRequest pr = new PurchaseRequest(
				"YOUR_SERVICE_ID");
		// For example, appId "10", open id "u1" and token "t" give "10_u1_t".
		String name = GlobalData.appId + "_" + BraroZaData.getOpenId()+"_"+BraroZaData.getToken();
		pr.setClientId(name);
		// Only "en" maps to EN; every other language, including an empty one, gets ZH.
		if(BraroZaData.getLanguage().equals("en")){
			pr.setLanguageCode("EN");
		}else{
			pr.setLanguageCode("ZH");
		}
		
		PurchaseManager.startPurchase(pr, mContext);

	}

	@Override
	public void onPurchaseCanceled(PurchaseResponse response) {
	}

	@Override
	public void onPurchaseFailed(PurchaseResponse response) {
	}

	@Override
	public void onPurchasePending(PurchaseResponse response) {
	}

	@Override
	public void onPurchaseSuccess(PurchaseResponse response) {
	}

}
