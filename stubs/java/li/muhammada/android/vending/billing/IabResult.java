/*
 * Stand-in for the in-app billing helper SDK (li.muhammada.android.vending.billing): the result
 * of a billing operation, a store response code and a message.
 */
package li.muhammada.android.vending.billing;

public class IabResult {
	private final int mResponse;
	private final String mMessage;

	IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public int getResponse() {
		return mResponse;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		// The library appends the response's description here, not its bare number.
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
