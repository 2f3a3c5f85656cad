/*
 * Tests the notice dialogs the game shows after entering. The test server answers
 * notice/getNotice, and the tests click dialog buttons and check the intents the game starts. For
 * a pushed install package, they also check the download: it follows the network state, resumes
 * from a partial file, is offered for install, and is deleted once the package is installed.
 */
package com.braroza.data;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.braroza.GlobalData;
import com.braroza.openapi.BraroZaApi;
import com.braroza.utils.MD5;
import com.priratix.mahjong.mahjong;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import support.AppTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test builds a game activity first and calls onExitGame on it afterward.
 */
public class NoticeHelperTest extends AppTest {
	private mahjong game;
	private Application app;

	@Before
	public void enterGame() {
		app = RuntimeEnvironment.getApplication();
		game = Robolectric.buildActivity(mahjong.class).setup().get();
		// Drains the activities the game started on creation, so later getNextStartedActivity
		// calls return only what the notices start.
		while (shadowOf(game).getNextStartedActivity() != null) {
		}
	}

	@After
	public void exitGame() {
		BraroZaApi.getInstance().onExitGame(game);
	}

	/** The game enters as after a login; the first time the welcome dialog comes before the notice. */
	private void onEnterGame() {
		BraroZaApi.getInstance().onEnterGame(game);
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private AlertDialog noticeDialog(int requests) throws Exception {
		// requests counts all notice requests so far, so each call waits for one more: 1, then 2,
		// then 3.
		waitFor(() -> server.received("notice/getNotice").size() == requests);
		// the answer is on its way back to the main thread
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE);
		// Sets an active network of the given type and sends the connectivity broadcast, so the
		// app's receivers react at once.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
				true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void normalNoticeOpensItsTargetAndKeepsTheServerTime() throws Exception {
		long before = System.currentTimeMillis();
		// Notice fields are key and value pairs. btnName "Go|Later" gives a positive and a
		// negative button, and page, param, action and intentUrl make up the target intent.
		server.addNotice("GAME_MAIN", "type", 0, "title", "News", "content", "A new table", "btnName", "Go|Later",
				"page", "com.braroza.ui.UrlActivity", "param", "{\"url\":\"http://x/\",\"n\":3}",
				"action", "com.example.SHOW", "intentUrl", "http://example.com/news");
		onEnterGame();
		AlertDialog dialog = noticeDialog(1);
		assertEquals("A new table", shadowOf(dialog).getMessage().toString());
		assertEquals("Later", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent target = shadowOf(game).getNextStartedActivity();
		assertEquals("com.braroza.ui.UrlActivity", target.getComponent().getClassName());
		assertEquals(game.getPackageName(), target.getComponent().getPackageName());
		// The param JSON becomes extras with their JSON types: url as a string, and n as the int
		// 3.
		assertEquals("http://x/", target.getStringExtra("url"));
		assertEquals(3, target.getIntExtra("n", 0));
		assertEquals("com.example.SHOW", target.getAction());
		assertEquals(Uri.parse("http://example.com/news"), target.getData());

		server.addNotice("game-faq_list", "type", 0, "content", "Ask us", "btnName", "OK");
		NoticeHelper.getNoticeUi(game, "game-faq_list");
		dialog = noticeDialog(2);
		assertEquals("Ask us", shadowOf(dialog).getMessage().toString());
		// A single button name gives no negative button.
		assertFalse(dialog.getButton(DialogInterface.BUTTON_NEGATIVE).isShown());

		NoticeHelper.getNoticeUi(game, "GAME_MAIN");
		// The third request brings no new dialog, so the latest one is still the FAQ notice.
		assertSame(dialog, noticeDialog(3));
		List<Map<String, String>> asked = server.received("notice/getNotice");
		// The third request carries lastTime, a time kept from an earlier answer and therefore no
		// earlier than the start of the test.
		assertTrue(Long.parseLong(asked.get(2).get("lastTime")) >= before);
	}

	@Test
	public void pushedApkDownloadsOnWifiIsOfferedAndDeletedOnceInstalled() throws Exception {
		// 4,000,000 bytes in a pattern that repeats every 251 bytes, so a wrong offset on resume
		// would change the content.
		byte[] apk = new byte[4000000];
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) (i % 251);
		}
		String url = server.addFile("push/game.apk", apk);
		// The download is stored in the download directory under the MD5 of its URL; writing its
		// first 30000 bytes sets up a partial download.
		File file = new File(GlobalData.getDownloadDir() + MD5.toMd5(url) + ".apk");
		Files.write(file.toPath(), Arrays.copyOf(apk, 30000));
		Object[] notice = { "type", 1, "content", "Install?", "btnName", "Install", "packageName", "com.example.pushed",
				"downloadUrl", url, "fileSize", apk.length };
		server.addNotice("GAME_MAIN", notice);
		onEnterGame();
		noticeDialog(1);
		// Without Wi-Fi, nothing is fetched yet.
		assertEquals(30000, file.length());
		// wifi comes and goes at once: the download starts and pauses
		network(ConnectivityManager.TYPE_WIFI);
		network(ConnectivityManager.TYPE_MOBILE);
		Thread.sleep(300);
		assertTrue(file.length() < apk.length);
		// When Wi-Fi returns, the download resumes from the bytes already on disk.
		network(ConnectivityManager.TYPE_WIFI);
		waitFor(() -> file.length() == apk.length);
		// Byte-for-byte equality shows the resumed part was appended at the right offset.
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));

		Thread.sleep(5);
		server.addNotice("GAME_MAIN", notice);
		NoticeHelper.getNoticeUi(game, "GAME_MAIN");
		AlertDialog offer = noticeDialog(2);
		assertEquals("Install?", shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent install = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The offer installs the downloaded file through an ACTION_VIEW intent with the
		// package-archive MIME type.
		assertEquals(Uri.fromFile(file), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());

		PackageInfo pushed = new PackageInfo();
		pushed.packageName = "com.example.pushed";
		shadowOf(app.getPackageManager()).installPackage(pushed);
		// The package-added broadcast for the notice's packageName makes the app delete the file.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.pushed")));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(file.exists());
		Thread.sleep(5);
		server.addNotice("GAME_MAIN", notice);
		NoticeHelper.getNoticeUi(game, "GAME_MAIN");
		// The same notice no longer brings a dialog, and the file is not downloaded again.
		assertSame(offer, noticeDialog(3));
		assertFalse(file.exists());
	}
}
