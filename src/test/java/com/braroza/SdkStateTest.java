/*
 * Checks state the SDK keeps outside the web pages: the stored user in shared preferences, the
 * locale chosen for resources, and the play-time report. That report is written when the game is
 * left and later uploaded by the core service.
 */
package com.braroza;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;

import com.braroza.data.BraroZaData;
import com.braroza.openapi.BraroZaApi;
import com.braroza.service.CoreService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Locale;

import support.AppTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The SDK's state around the game: stored user, language, leaving the game, the core service. */
public class SdkStateTest extends AppTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void signedInUserIsStoredForTheNextStartAndIsFirstHoldsOncePerKey() throws Exception {
		BraroZaData.setUid("7");
		BraroZaData.setToken("t7");
		// Reads the preferences file straight from disk, so the values must already be written
		// when the setters return.
		String stored = new String(Files.readAllBytes(
				new File(app.getDataDir(), "shared_prefs/braroza_data.xml").toPath()), "UTF-8");
		assertTrue(stored.contains("<string name=\"uid\">7</string>"));
		assertTrue(stored.contains("<string name=\"token\">t7</string>"));

		// getIsFirst answers true once per key and false after that; another key has its own flag.
		assertTrue(BraroZaData.getIsFirst("a"));
		assertFalse(BraroZaData.getIsFirst("a"));
		assertTrue(BraroZaData.getIsFirst("b"));
	}

	@Test
	public void switchLanguageSetsTheResourcesLocaleAndAutoLeavesIt() {
		Resources res = BraroZaApi.switchLanguage(app, "zh_TW");
		assertEquals(Locale.TAIWAN, res.getConfiguration().locale);
		// "auto" keeps the locale set by the previous call here, zh_TW.
		assertEquals(Locale.TAIWAN, BraroZaApi.switchLanguage(app, "auto").getConfiguration().locale);
		assertEquals(new Locale("en"), BraroZaApi.switchLanguage(app, "en").getConfiguration().locale);
	}

	@Test
	public void exitGameReportsThePlayTimeWhichTheCoreServiceUploadsOnItsTimer() throws Exception {
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// a new API object: the singleton and its menu receiver outlive a test in Robolectric's shared class loader
		BraroZaApi api = new BraroZaApi() {};
		api.onEnterGame(game);
		api.showMenu(game);
		// Backdates the enter time by 5000 ms, so the duration report carries content=5, the time
		// in seconds.
		BraroZaData.setEnterTime(System.currentTimeMillis() - 5000);
		api.onExitGame(game);
		assertFalse(GlobalData.hasEnterGame);
		// the menu helper no longer polls for message counts
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("com.braroza.openapi.MenuHerlper.checkMsgCount")));
		// The report is saved to report.txt before any upload.
		String saved = new String(Files.readAllBytes(new File(app.getFilesDir(), "report.txt").toPath()), "UTF-8");
		assertTrue(saved.contains("&action=duration&"));
		assertTrue(saved.contains("&content=5#"));

		CoreService service = Robolectric.buildService(CoreService.class).create().get();
		// The service runs in the foreground, so it must post a notification.
		assertNotNull(shadowOf(service).getLastForegroundNotification());
		// Advances the main looper clock ten seconds, so the service's delayed work runs and
		// starts the upload.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitFor(() -> server.records().stream().anyMatch(r -> r.contains("&action=duration&")));
		// the uploaded batch is deleted
		waitFor(() -> new File(app.getFilesDir(), "ReadyReport").list().length == 0);
	}
}
