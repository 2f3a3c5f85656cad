package com.priratix.mahjong;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
