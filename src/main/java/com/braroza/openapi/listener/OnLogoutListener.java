/*
 * Single-method callback signalled on logout; PlatformListener inherits it.
 */
package com.braroza.openapi.listener;

public interface OnLogoutListener {

	void onLogout();

}
