/*
 * Tests for the game's reminder service, its start at boot through BootReceiver, and the SDK's
 * CoreService. The reminder keeps freeCount, money and the time it last reminded in the "user"
 * preferences. getServerMessage decides from those values whether a new reminder is due.
 * CoreService is checked for running in the foreground, for its install and device reports to the
 * AppTest server, and for timer reports going up once the clock is advanced.
 */
package com.calvemex.service;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.braroza.GlobalData;
import com.braroza.service.CoreService;
import com.braroza.service.Reporter;
import com.priratix.mahjong.Launcher;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.Collections;

import support.AppTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The game's reminder service, its start at boot, and the SDK's core service. */
public class GameServiceTest extends AppTest {

	/**
	 * Milliseconds in a day: 24 × 3600 × 1000 = 86,400,000.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	private static SharedPreferences user(Context c) {
		// The preferences GameService fills from the PLAYER_FREE_MONEY_INFO broadcast.
		return c.getSharedPreferences("user", Context.MODE_PRIVATE);
	}

	@Test
	public void freeCoinsReminder() throws Exception {
		GameService service = Robolectric.buildService(GameService.class).create().get();
		long before = System.currentTimeMillis();
		// The receiver stores freeCount, money and the current time; idle delivers the broadcast.
		service.sendBroadcast(new Intent("PLAYER_FREE_MONEY_INFO").putExtra("freeCount", 3).putExtra("money", 1000L));
		shadowOf(Looper.getMainLooper()).idle();
		SharedPreferences user = user(service);
		assertEquals(3, user.getInt("freeCount", 0));
		assertEquals(1000, user.getLong("money", 0));
		assertTrue(user.getLong("time", 0) >= before);

		// told today: nothing until the next day
		assertNull(service.getServerMessage());
		// Moving the stored time back a day makes a reminder due at the next start.
		user.edit().putLong("time", System.currentTimeMillis() - DAY).commit();
		service.onStartCommand(new Intent(service, GameService.class), 0, 1);
		NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		// Polls every 100 ms for up to 20 s until a notification is posted.
		for (long end = System.currentTimeMillis() + 20000; shadowOf(nm).size() == 0; Thread.sleep(100)) {
			assertTrue("no reminder", System.currentTimeMillis() < end);
		}
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("亲你今天的金币准备就绪，快来领取!", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Tapping the reminder opens the game's Launcher.
		assertEquals(Launcher.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// Reminding stamps the time again, so no second reminder is due the same day.
		assertTrue(user.getLong("time", 0) >= before);
		assertNull(service.getServerMessage());

		// enough money: no reminder even on a new day
		user.edit().putLong("money", 2500).putLong("time", System.currentTimeMillis() - DAY).commit();
		assertNull(service.getServerMessage());
	}

	@Test
	public void bootStartsTheGameServiceOnly() {
		Application app = RuntimeEnvironment.getApplication();
		// A direct screen-on intent to BootReceiver comes before the boot broadcast, and the loop
		// below expects GameService to be started last.
		new BootReceiver().onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started;
		// Services started before GameService are skipped; once it is found, no other start may
		// follow.
		while ((started = shadowOf(app).getNextStartedService()) != null) {
			if (started.getComponent().getClassName().equals(GameService.class.getName())) {
				assertNull(shadowOf(app).getNextStartedService());
				return;
			}
		}
		fail("GameService not started");
	}

	@Test
	public void coreServiceRunsInTheForegroundWithTheReportTimer() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Android lists a started service's own record by the time its onCreate runs
		ActivityManager.RunningServiceInfo own = new ActivityManager.RunningServiceInfo();
		// The record carries CoreService's process name from the manifest, as the system would
		// list it.
		own.process = app.getPackageManager().getServiceInfo(new ComponentName(app, CoreService.class), 0).processName;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(own));
		ServiceController<CoreService> first = Robolectric.buildService(CoreService.class).create();
		CoreService core = first.get();
		// The service neither stopped itself nor left the foreground, and it posted a foreground
		// notification.
		assertFalse(shadowOf(core).isStoppedBySelf());
		assertFalse(shadowOf(core).isForegroundStopped());
		assertNotNull(shadowOf(core).getLastForegroundNotification());
		// the first start reports the install and the device
		waitFor(() -> records("__type=install&") == 1 && records("&action=device&") == 1);
		// a record kept for the timer goes up within its 10 seconds
		new Reporter().reportAction(1f, Reporter.MODE_TIMING, 1, "braroza", "timed", "", "");
		// Advances the main looper clock by 10 seconds so the timer fires.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		waitFor(() -> server.records().stream().anyMatch(r -> r.contains("&action=timed&")));

		// a second start of the app sends no install record
		first.destroy();
		GlobalData.setAppInfo(app, 0, "YOUR_CLIENT_KEY");
		Robolectric.buildService(CoreService.class).create();
		waitFor(() -> records("&action=device&") == 2);
		// The second start adds a device record, while the install count stays at 1.
		assertEquals(1, records("__type=install&"));
	}

	private long records(String part) {
		// Counts the server records that contain the given text.
		return server.records().stream().filter(r -> r.contains(part)).count();
	}
}
