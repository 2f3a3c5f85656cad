/*
 * Follows the sign-in chain from the game's mahjong activity through LoadingActivity. The game
 * starts the loading screen, which checks for an SDK update on the test server before it loads the
 * guide page; the test then plays the page through bridge calls. The screen shows its page, or
 * finishes, no earlier than 2.5 s after it starts, and it hands a session to the game through the
 * loading listener and a broadcast. Back plus confirm, the page's exit and a missing network all
 * end with the game exiting. Each test wraps the platform listener so that calls are recorded and
 * then passed on.
 */
package com.braroza.webview.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.braroza.GlobalData;
import com.braroza.data.BraroZaData;
import com.braroza.openapi.BraroZaApi;
import com.braroza.openapi.listener.OnLoadingListener;
import com.braroza.webview.KLWebView;
import com.calvemex.braroza.brarozaMM;
import com.priratix.mahjong.mahjong;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import support.AppTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sign-in chain: the game opens the loading screen, the page (played by the test through
 * the bridge) reports ready and hands over a session, and the game gets the user.
 */
public class LoadingActivityTest extends AppTest {

	/**
	 * Built before each test; open and the other tests take the LoadingActivity intent it started.
	 */
	private mahjong game;
	/** what the platform listener got, then handed on to brarozaMM's own listener */
	private final List<String> calls = new ArrayList<String>();

	@Before
	public void startGame() {
		game = Robolectric.buildActivity(mahjong.class).setup().get();
		final BraroZaApi api = BraroZaApi.getInstance();
		// The real listener is kept so the game still gets every call after it is recorded.
		final OnLoadingListener real = api.mLoadingListener;
		api.mLoadingListener = new OnLoadingListener() {
			public void onLogin(String openId, String openToken) {
				calls.add("login " + openId + " " + openToken);
				real.onLogin(openId, openToken);
			}

			public void onExit() {
				calls.add("exit");
				real.onExit();
			}
		};
	}

	/** the loading screen the game asked for, once the update check let it load its page */
	private LoadingActivity open() throws Exception {
		// Takes the intent off the queue, so open can be used only once per test.
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(LoadingActivity.class.getName(), intent.getComponent().getClassName());
		var c = Robolectric.buildActivity(LoadingActivity.class, intent).setup();
		// left during the update check, before it has its page, the screen keeps its state
		c.saveInstanceState(new Bundle());
		final LoadingActivity loading = c.get();
		// mWebview is set only after the update check ends, which can be on another thread.
		waitFor(() -> loading.mWebview != null);
		return loading;
	}

	private static String url(NormalActivity a) {
		return shadowOf(a.mWebview).getLastLoadedUrl();
	}

	private static void page(KLWebView view, String method, String args) {
		// The request id is always 1; the looper is idled so work the method posts runs before the
		// checks.
		view.exec("BraroZa", method, 1, args);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean drawn(View view, String asset) throws Exception {
		Bitmap shown = ((BitmapDrawable) view.getBackground()).getBitmap();
		// The shown background must be a BitmapDrawable whose pixels equal the asset decoded from
		// the app's assets.
		return shown.sameAs(BitmapFactory.decodeStream(
				RuntimeEnvironment.getApplication().getAssets().open("BraroZa/www/style/global/img/" + asset)));
	}

	@Test
	public void loadsTheSignInPageAfterTheUpdateCheckAndShowsItWhenReady() throws Exception {
		long start = System.currentTimeMillis();
		LoadingActivity loading = open();
		assertTrue(drawn(loading.findViewById(com.braroza.R.id.braroza_webview_layout), "mainbg.png"));
		// With the default country "hk" the screen uses the logo without the cn variant.
		assertTrue(drawn(loading.findViewById(com.braroza.R.id.braroza_logo), "kalalogo_en.png"));
		// The update check sends the SDK version "1".
		assertEquals("1", server.received("app/checkSdkVersion").get(0).get("version"));
		assertEquals("file:///android_asset/BraroZa/www/androidIndex2.html#!appId=0&channel=&lang=en"
				+ "&clientKey=YOUR_CLIENT_KEY&page=user-guide&&gameVersion=1&sdkVersion=1&country=hk&debug=true"
				+ "&simCountry=&noLoading=true", url(loading));

		page(loading.mWebview, "loadPageReady", "[]");
		// not shown before 2.5 s after the start
		assertTrue(System.currentTimeMillis() - start >= 2500 || loading.mWebview.getVisibility() == View.INVISIBLE);
		// Advancing the looper clock by 2.5 s runs the delayed show.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertEquals(View.VISIBLE, loading.mWebview.getVisibility());
	}

	@Test
	public void onlyCountryCnGetsTheCnLogo() throws Exception {
		GlobalData.setCountry("cn");
		LoadingActivity loading = open();
		assertTrue(drawn(loading.findViewById(com.braroza.R.id.braroza_logo), "kalalogo.png"));
	}

	@Test
	public void urlCarriesTheSignedInUserNeedLogoutOnceAndEnv() throws Exception {
		BraroZaData.setUid("7");
		BraroZaData.setToken("t7");
		BraroZaData.setStatus(1);
		// The "sandbox" value reaches the URL as env=sandbox.
		GlobalData.setEvn("sandbox");
		// the guide page that a logout opens
		BraroZaApi.getInstance().openGuide(game);
		Intent guide = shadowOf(game).getNextStartedActivity();
		UserGuideActivity guideActivity = Robolectric.buildActivity(UserGuideActivity.class, guide).create().get();
		assertTrue(url(guideActivity).contains("androidIndex2.html#!"));
		// needLogout=true is on the URL only for the guide that openGuide opened; getUrl below
		// leaves it out.
		assertTrue(url(guideActivity).endsWith("&uid=7&token=t7&status=1&needLogout=true&env=sandbox"));

		assertTrue(NormalActivity.getUrl("user-guide", null).endsWith("&uid=7&token=t7&status=1&env=sandbox"));
	}

	@Test
	public void sessionHandsTheUserToTheGame() throws Exception {
		server.addNotice("GAME_MAIN", "type", 0, "title", "news", "content", "c", "btnName", "ok");
		BraroZaApi.getInstance().showMenu(game);
		// past the menu's first-time flash
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(BraroZaApi.getInstance().mMenuHelper.isShown(game));
		long start = System.currentTimeMillis();
		LoadingActivity loading = open();
		// another app, which lacks the app's own permission, cannot hand over a session
		PackageInfo app = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName());
		String[] held = app.requestedPermissions;
		app.requestedPermissions = new String[0];
		game.sendBroadcast(new Intent("action_braroza_session").putExtra("openId", "x").putExtra("openToken", "y"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		// The permissions are put back so the sends that follow are accepted.
		app.requestedPermissions = held;
		assertFalse(loading.isFinishing());
		// The session from the app without the permission neither finished the screen nor logged
		// anyone in.
		assertTrue(calls.isEmpty());
		final List<String> broadcast = new ArrayList<String>();
		// Registered only now, so it records just the broadcast the session call sends.
		game.registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context c, Intent i) {
				broadcast.add(i.getStringExtra("openId"));
			}
		}, new IntentFilter("action_braroza_session"));

		// The array holds the session JSON as a single-quoted string, which org.json reads as a
		// string.
		page(loading.mWebview, "session", "['{\"uid\":\"7\",\"token\":\"t7\",\"openId\":\"o7\",\"openToken\":\"ot7\","
				+ "\"userId\":\"u7\",\"status\":1,\"coinAmount\":5}']");
		assertEquals("7", BraroZaData.getUid());
		assertEquals("u7", BraroZaData.getValue("userId"));
		assertEquals(5, BraroZaData.getCoinAmount());
		// The session is broadcast to the game with its openId.
		assertEquals("[o7]", broadcast.toString());
		// not before 2.5 s after the start
		assertTrue(System.currentTimeMillis() - start >= 2500 || !loading.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertTrue(loading.isFinishing());
		// The game's login got the openId and openToken, not the uid and token.
		assertEquals("[login o7 ot7]", calls.toString());
		assertTrue(GlobalData.hasEnterGame);
		// Entering the game hides the menu that was shown before.
		assertFalse(BraroZaApi.getInstance().mMenuHelper.isShown(game));

		AlertDialog welcome = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(shadowOf(welcome).getMessage().toString().contains("u7"));
		// Confirming the welcome dialog, which names the userId, leads to the server's GAME_MAIN
		// notice.
		welcome.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestDialog() != welcome);
		assertEquals("news", shadowOf(ShadowAlertDialog.getLatestDialog()).getTitle().toString());
		assertEquals("GAME_MAIN", server.received("notice/getNotice").get(0).get("noticeTrigger"));
	}

	@Test
	public void backAsksToConfirmAndConfirmingExitsTheGame() throws Exception {
		LoadingActivity loading = open();
		// A full back press, down then up, opens the confirm dialog.
		loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(loading.getString(com.braroza.R.string.userguide_tip_comfirm),
				shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(loading.isFinishing());
		// Confirming exits through the wrapped listener exactly once.
		assertEquals("[exit]", calls.toString());
	}

	@Test
	public void pageExitAlsoExitsTheGame() throws Exception {
		LoadingActivity loading = open();
		page(loading.mWebview, "onExit", "[]");
		assertTrue(loading.isFinishing());
		assertEquals("[exit]", calls.toString());
	}

	@Test
	public void withoutNetworkTheUpdateCheckExitsTheGame() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the update check exits the game, and mWebview stays null because
		// no page is loaded.
		shadowOf(cm).setActiveNetworkInfo(null);
		Intent intent = shadowOf(game).getNextStartedActivity();
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, intent).setup().get();
		waitFor(() -> !calls.isEmpty());
		assertEquals("[exit]", calls.toString());
		assertNull(loading.mWebview);
	}

	@Test
	public void requestLoginOpensTheSignInScreenAgain() {
		// Drops the intent from the game's own start, so the next one read is the one requestLogin
		// starts.
		shadowOf(game).getNextStartedActivity();
		brarozaMM.requestLogin();
		// requestLogin's work runs on the main looper, so it must be idled before the intent
		// exists.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(LoadingActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("user-guide", intent.getStringExtra("page"));
	}
}
