/*
 * Stand-in for the carrier payment SDK (c.mpayments.android): what to buy (the service id), for
 * whom (the client id) and in which language the SDK talks.
 */
package c.mpayments.android;

public class PurchaseRequest {
	final String mServiceId;
	String mClientId;
	String mLanguageCode;

	public PurchaseRequest(String serviceId) {
		mServiceId = serviceId;
	}

	public void setClientId(String clientId) {
		mClientId = clientId;
	}

	public void setLanguageCode(String languageCode) {
		mLanguageCode = languageCode;
	}
}
