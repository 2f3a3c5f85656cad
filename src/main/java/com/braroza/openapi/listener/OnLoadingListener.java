/*
 * Callback receiving the user id and token on login, plus an exit signal.
 */
package com.braroza.openapi.listener;

public interface OnLoadingListener {

	void onLogin(String userId, String token);

	void onExit();
}
