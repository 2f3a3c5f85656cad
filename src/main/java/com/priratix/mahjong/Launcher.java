/*
 * Loading screen for the mahjong game: supplies Update with three image file names, and when
 * loading ends it opens the mahjong activity, records the launch time and finishes itself.
 */
package com.priratix.mahjong;

import android.content.Intent;

import com.calvemex.gameshell.Update;

public class Launcher extends Update {

	public static long m_StartTime;

	// 启动游戏主界面
	@Override
	protected void startGame() {
		Intent intent = new Intent(Launcher.this, mahjong.class);
		m_StartTime = System.currentTimeMillis();
		startActivity(intent);
		finish();
	}

	@Override
	protected String getBackgroundPicName() {
		return "bg_blue.jpg";
	}

	@Override
	protected String getGameAdvPicName() {
		return "loading_girl.png";
	}

	@Override
	protected String getRotatePicName() {
		return "progress_bar_circle.png";
	}
}
