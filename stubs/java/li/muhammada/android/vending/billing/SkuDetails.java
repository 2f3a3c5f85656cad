/*
 * Stand-in for the in-app billing helper SDK (li.muhammada.android.vending.billing): one product
 * of the store, made from its JSON (productId, title, price, ...), as a test lists it in
 * IabHelper.setBillingForTests.
 */
package li.muhammada.android.vending.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
	private final String mJson;
	private final String mSku;
	private final String mTitle;

	public SkuDetails(String jsonSkuDetails) throws JSONException {
		JSONObject o = new JSONObject(jsonSkuDetails);
		mJson = jsonSkuDetails;
		mSku = o.getString("productId");
		mTitle = o.optString("title");
	}

	/**
	 * Package-private here, unlike the library's public getSku.
	 */
	String getSku() {
		return mSku;
	}

	public String getTitle() {
		return mTitle;
	}

	public JSONObject toJson() throws JSONException {
		return new JSONObject(mJson);
	}
}
