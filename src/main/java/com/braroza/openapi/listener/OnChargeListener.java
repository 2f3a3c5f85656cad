/*
 * Callback with one hook, fired when a charge succeeds.
 */
package com.braroza.openapi.listener;

public interface OnChargeListener {

	void onChargeSuccess();

}
