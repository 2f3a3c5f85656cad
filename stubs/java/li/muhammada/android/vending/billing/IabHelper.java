/*
 * Stand-in for the in-app billing helper SDK (li.muhammada.android.vending.billing), which this
 * build cannot have. No store is reached and every listener is called back on the calling thread.
 * Billing is unavailable (setup fails) unless a test calls setBillingForTests with the products
 * the store sells; then purchases are made, listed and consumed in memory.
 */
package li.muhammada.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IabHelper {

	public static final int IABHELPER_USER_CANCELLED = -1005;

	static final int BILLING_RESPONSE_RESULT_OK = 0;
	static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
	static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	static final String ITEM_TYPE_INAPP = "inapp";

	// The store: products on sale by sku (null: billing unavailable) and bought, unconsumed ones.
	private static Map<String, SkuDetails> sProducts = null;
	private static final Map<String, Purchase> sOwned = new HashMap<String, Purchase>();
	private static int sOrderSeq = 0;

	private final Context mContext;
	private boolean mDebugLog = false;
	private boolean mSetupDone = false;
	private int mRequestCode = -1;

	/**
	 * For tests only: null (the default) makes billing unavailable; a list opens a store selling
	 * those products. Either way nothing is owned afterwards, and order numbers start again at
	 * GPA.1.
	 */
	public static void setBillingForTests(List<SkuDetails> products) {
		sOwned.clear();
		sOrderSeq = 0;
		if (products == null) {
			sProducts = null;
			return;
		}
		sProducts = new LinkedHashMap<String, SkuDetails>();
		for (SkuDetails d : products) {
			sProducts.put(d.getSku(), d);
		}
	}

	/**
	 * The key is ignored here; the library's helper keeps it to verify purchase signatures.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			Log.d("IabHelper", msg);
		}
	}

	/**
	 * When not ready, every call below reports billing unavailable to its listener; the library's
	 * helper instead throws IllegalStateException when called before setup.
	 */
	private boolean ready() {
		return mSetupDone && sProducts != null;
	}

	private static IabResult unavailable() {
		return new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		mSetupDone = sProducts != null;
		logDebug("Billing setup: " + (mSetupDone ? "available" : "unavailable"));
		listener.onIabSetupFinished(mSetupDone ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.") : unavailable());
	}

	public boolean subscriptionsSupported() {
		return ready();
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
		if (!ready()) {
			listener.onQueryInventoryFinished(unavailable(), null);
			return;
		}
		Map<String, SkuDetails> skus = new LinkedHashMap<String, SkuDetails>();
		if (querySkuDetails && moreSkus != null) {
			for (String sku : moreSkus) {
				if (sProducts.containsKey(sku)) {
					skus.put(sku, sProducts.get(sku));
				}
			}
		}
		listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), new Inventory(skus, sOwned));
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
	}

	/**
	 * itemType is only recorded, so subscriptions are bought like in-app items, with no purchase
	 * screen started.
	 */
	public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
		mRequestCode = requestCode;
		IabResult result;
		Purchase purchase = null;
		if (!ready()) {
			result = unavailable();
		} else if (!sProducts.containsKey(sku)) {
			result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, "Item unavailable: " + sku);
		} else if (sOwned.containsKey(sku)) {
			result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned: " + sku);
		} else {
			purchase = new Purchase(itemType, "GPA." + (++sOrderSeq), mContext.getPackageName(), sku,
					UUID.randomUUID().toString(), extraData);
			sOwned.put(sku, purchase);
			result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
		}
		logDebug("Purchase of " + sku + ": " + result);
		listener.onIabPurchaseFinished(result, purchase);
	}

	/**
	 * The purchase flow completes at launch, so a result for its request code needs nothing more.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return requestCode == mRequestCode;
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		IabResult result;
		Purchase owned = sOwned.get(purchase.mSku);
		if (!ready()) {
			result = unavailable();
		} else if (owned == null || !owned.mToken.equals(purchase.mToken)) {
			result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase.mSku);
		} else {
			sOwned.remove(purchase.mSku);
			result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.mSku);
		}
		logDebug("Consume of " + purchase.mSku + ": " + result);
		listener.onConsumeFinished(purchase, result);
	}

	/**
	 * Only clears the setup flag here; the library's dispose also unbinds from the billing
	 * service.
	 */
	public void dispose() {
		mSetupDone = false;
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}
}
