/*
 * Stand-in for the in-app billing helper SDK (li.muhammada.android.vending.billing): the products
 * a query asked for and the purchases owned. The purchases are the store's own, so a consumed
 * purchase leaves every inventory at once.
 */
package li.muhammada.android.vending.billing;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Inventory {
	private final Map<String, SkuDetails> mSkuMap;
	private final Map<String, Purchase> mPurchaseMap;

	/**
	 * The library fills its Inventory item by item; this one wraps maps handed in.
	 */
	Inventory(Map<String, SkuDetails> skuMap, Map<String, Purchase> purchaseMap) {
		mSkuMap = skuMap;
		mPurchaseMap = purchaseMap;
	}

	public Purchase getPurchase(String sku) {
		return mPurchaseMap.get(sku);
	}

	public List<String> getAllOwnedSkus() {
		return new ArrayList<String>(mPurchaseMap.keySet());
	}

	public List<SkuDetails> getAllProducts() {
		return new ArrayList<SkuDetails>(mSkuMap.values());
	}
}
