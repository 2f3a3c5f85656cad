/*
 * Stand-in for the in-app billing helper SDK (li.muhammada.android.vending.billing): one purchase
 * as the store reports it, its JSON (orderId, packageName, productId, purchaseTime, purchaseState,
 * developerPayload, purchaseToken) and a signature over it (Base64 SHA-256 here, no store key).
 */
package li.muhammada.android.vending.billing;

import org.json.JSONObject;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

public class Purchase implements Serializable {
	final String mItemType;
	final String mSku;
	final String mToken;
	final String mOriginalJson;
	final String mSignature;

	/**
	 * The library builds a Purchase by parsing the store's JSON and signature; this one composes
	 * the JSON itself, with purchaseState always 0.
	 */
	Purchase(String itemType, String orderId, String packageName, String sku, String token, String developerPayload) {
		mItemType = itemType;
		mSku = sku;
		mToken = token;
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		info.put("orderId", orderId);
		info.put("packageName", packageName);
		info.put("productId", sku);
		info.put("purchaseTime", System.currentTimeMillis());
		info.put("purchaseState", 0);
		info.put("developerPayload", developerPayload);
		info.put("purchaseToken", token);
		mOriginalJson = new JSONObject(info).toString();
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(mOriginalJson.getBytes(StandardCharsets.UTF_8));
			mSignature = Base64.getEncoder().encodeToString(digest);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}

	@Override
	public String toString() {
		return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
	}
}
