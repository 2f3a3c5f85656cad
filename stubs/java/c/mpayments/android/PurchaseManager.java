/*
 * Stand-in for the carrier payment SDK (c.mpayments.android). No carrier is reached: a purchase
 * is reported cancelled to the attached listener, on the calling thread, unless a test has called
 * setPaidForTests(true); then it is reported successful.
 */
package c.mpayments.android;

import android.content.Context;

public class PurchaseManager {
	private static PurchaseListener sListener;
	private static boolean sPaid = false;

	/**
	 * For tests only: true makes every purchase succeed, false (the default) cancels it.
	 */
	public static void setPaidForTests(boolean paid) {
		sPaid = paid;
	}

	public static void attachPurchaseListener(PurchaseListener listener) {
		sListener = listener;
	}

	public static void startPurchase(PurchaseRequest request, Context context) {
		PurchaseResponse response = new PurchaseResponse(request);
		if (sPaid) {
			sListener.onPurchaseSuccess(response);
		} else {
			sListener.onPurchaseCanceled(response);
		}
	}
}
