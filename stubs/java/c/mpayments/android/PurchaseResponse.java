/*
 * Stand-in for the carrier payment SDK (c.mpayments.android): the answer to one purchase request;
 * which listener method receives it tells the outcome.
 */
package c.mpayments.android;

public class PurchaseResponse {
	private final String mClientId;

	PurchaseResponse(PurchaseRequest request) {
		mClientId = request.mClientId;
	}

	public String getClientId() {
		return mClientId;
	}
}
