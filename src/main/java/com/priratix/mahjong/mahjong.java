/*
 * Main game activity built on GameFrame. `onCreate` builds and switches the language of
 * `brarozaMM` before `super.onCreate`, then logs signing-certificate digests, initializes payment
 * and `braroza`, and starts `GameService`. Static pay entry points post message codes to the
 * current instance's `mHandle`. Every lifecycle hook forwards to `braroza`'s API after calling
 * super, and activity results go to `payManagement`. Two methods expose the app id and a share
 * name to page script.
 */
package com.priratix.mahjong;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.calvemex.braroza.brarozaMM;
import com.calvemex.pay.PayManagement;
import com.calvemex.service.GameService;
import com.fenmelia.gameframe.GameFrame;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class mahjong extends GameFrame {

	/**
	 * Set in `onCreate`; until then, the static pay methods post nothing.
	 */
	private static mahjong instance = null;

	private PayManagement payManagement = new PayManagement();

	private brarozaMM braroza = null;

	/**
	 * `msg.what` codes used with `mHandle`.
	 */
	public static final int REQ_ALIXPAY = 10;
	public static final int INIT_IAPPay = 11;
	public static final int REQ_IAPPay = 12;
	public static final int Facebook_Login = 13;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Created first: every lifecycle hook below uses braroza without a null check.
		braroza = new brarozaMM(this);

		// Runs before `super.onCreate`, so GameFrame's setup happens after the language switch.
		braroza.switchLanguage();

		super.onCreate(savedInstanceState);

		instance = this;

		// facebook key hash
		try {
			// For each signature of the named package, logs a Base64 SHA digest; a missing package
			// or algorithm is ignored and startup continues.
			PackageInfo info = getPackageManager().getPackageInfo(
					"com.calvemex.mahjong", PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}

		// Receives the saved state, so payment setup sees restored data.
		payManagement.init(this, savedInstanceState);

		braroza.init();
		// Started on every `onCreate`; if the service is already running, it receives another
		// start command.
		Intent gameService = new Intent(this, GameService.class);
		startService(gameService);
	}

	// 以下为支付的调用抽象接口
	// ---------------------------------------------
	public static void InitIAPPay() {
		// Posts an empty message with only its code; does nothing when no instance exists yet.
		if (instance != null) {
			Message msg = new Message();
			msg.what = INIT_IAPPay;
			instance.mHandle.sendMessage(msg);
		}
	}
	/**
	 * Returns the empty string whether or not a message was posted.
	 */
	public static String requestIAPPay(String payCode, String Exdata) {
		if (instance != null) {
			Message msg = new Message();
			msg.what = REQ_IAPPay;
			instance.mHandle.sendMessage(msg);
		}
		return "";
	}

	public static void requestPay(String _id, String _subject, String _body,
			float _price) {
		// Posts `REQ_ALIXPAY` with no data attached.
		if (instance != null) {
			Message msg = new Message();
			msg.what = REQ_ALIXPAY;
			instance.mHandle.sendMessage(msg);
		}
	}

	// ---------------------------------------------
	public Handler mHandle = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Handled on the looper of the thread that created the activity.
			switch (msg.what)// 消息类型
			{

			case REQ_ALIXPAY:
				break;
			case Facebook_Login:
				break;

			}
		}
	};

	@JavascriptInterface
	public String GetAppID() {
		// Callable from page script; reads the app id from the app's string resources.
		return this.getResources().getString(R.string.app_id);
	}

	@JavascriptInterface
	public String GetShareGameName() {

		// Fixed name returned to page script.
		return "爽番2人麻将 xx";
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each hook calls super first, then passes the same event to braroza's API.
		braroza.mBraroZaApi.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		braroza.mBraroZaApi.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		braroza.mBraroZaApi.onStop(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		braroza.mBraroZaApi.onRestart(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		braroza.mBraroZaApi.onStart(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		braroza.mBraroZaApi.onDestroy(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Called after super, so that pay results reach `payManagement`.
		payManagement.onActivityResult(requestCode, resultCode, data);
	}
}
