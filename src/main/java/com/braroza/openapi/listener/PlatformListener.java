/*
 * Merges the login/exit, logout and charge callbacks and adds no methods of its own.
 */
package com.braroza.openapi.listener;

public interface PlatformListener extends OnLoadingListener, OnLogoutListener, OnChargeListener {
	
}
