/*
 * Tells success from error in a plugin answer; SUCCES sends true to the page, and ERROR sends
 * false.
 */
package com.braroza.webview;

/**
 * 插件调用结果的状态
 */
public enum ResultStatus {
	SUCCES, ERROR
}
