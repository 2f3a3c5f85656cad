/*
 * Stand-in for the carrier payment SDK (c.mpayments.android): the answer to one purchase request;
 * which listener method receives it tells the outcome.
 */
package c.mpayments.android;

public class PurchaseResponse {
	PurchaseResponse() {
	}
}
