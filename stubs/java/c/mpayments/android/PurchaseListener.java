/*
 * Stand-in for the carrier payment SDK (c.mpayments.android), which this build cannot have:
 * the outcome of a purchase, told by PurchaseManager.
 */
package c.mpayments.android;

public interface PurchaseListener {
	void onPurchaseCanceled(PurchaseResponse response);

	void onPurchaseFailed(PurchaseResponse response);

	void onPurchasePending(PurchaseResponse response);

	void onPurchaseSuccess(PurchaseResponse response);
}
