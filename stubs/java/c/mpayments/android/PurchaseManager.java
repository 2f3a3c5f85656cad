/*
 * Stand-in for the carrier payment SDK (c.mpayments.android). No carrier is reached: a purchase
 * is logged (tag PurchaseManager: service id, client id, language) and reported cancelled to the
 * attached listener, on the calling thread.
 */
package c.mpayments.android;

import android.content.Context;
import android.util.Log;

public class PurchaseManager {
	private static PurchaseListener sListener;

	public static void attachPurchaseListener(PurchaseListener listener) {
		sListener = listener;
	}

	public static void startPurchase(PurchaseRequest request, Context context) {
		Log.d("PurchaseManager", "purchase " + request.mServiceId + " for " + request.mClientId + " in "
				+ request.mLanguageCode);
		sListener.onPurchaseCanceled(new PurchaseResponse());
	}
}
