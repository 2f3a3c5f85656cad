/*
 * Follows the app's start from the launcher to the game. Launcher shows a loading screen while
 * Update runs, then starts mahjong and finishes. An update dialog from Update.setDialogMessage can
 * hold that start back or let it through. The game opens the SDK's loading page and starts its
 * services, and the application fills GlobalData. Launcher is built from a launcher intent and
 * kept in a field so that @After can destroy it. The tests step the main looper by hand to run UI
 * work posted from other threads.
 */
package com.priratix.mahjong;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.braroza.GlobalData;
import com.braroza.openapi.BraroZaApi;
import com.braroza.service.CoreService;
import com.braroza.webview.ui.LoadingActivity;
import com.calvemex.gameshell.R;
import com.calvemex.gameshell.Update;
import com.calvemex.service.GameService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Locale;

import support.AppTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

	private ActivityController<Launcher> controller;

	@After
	public void destroyLauncher() {
		// Update keeps its "initialized" flag until the loading screen is destroyed
		if (controller != null) {
			controller.destroy();
		}
	}

	/**
	 * The controller is only built, not created; each test calls create() itself, so it can time
	 * the call or inspect the screen before later lifecycle steps.
	 */
	private ActivityController<Launcher> launch() {
		// A MAIN/LAUNCHER intent naming Launcher starts the activity as the home screen would.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), Launcher.class.getName());
		controller = Robolectric.buildActivity(Launcher.class, main);
		return controller;
	}

	@Test
	public void launcherShowsLoadingThenStartsTheGame() throws Exception {
		launch();
		// Taken before create() because create() itself runs until the game is started, so the
		// elapsed time measures that call.
		long start = System.currentTimeMillis();
		Launcher launcher = controller.create().get();
		TextView progress = launcher.findViewById(R.id.progressChange);
		ImageView circle = launcher.findViewById(R.id.ivloadingCircle);
		assertNotNull(launcher.findViewById(R.id.bg).getBackground());
		assertNotNull(((ImageView) launcher.findViewById(R.id.imageView1)).getDrawable());
		assertNotNull(circle.getDrawable());
		assertNotNull(circle.getAnimation());
		// the update library reported and finished; the game started after at least one second
		assertTrue(System.currentTimeMillis() - start >= 1000);
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(mahjong.class.getName(), next.getComponent().getClassName());
		assertTrue(launcher.isFinishing());
		// Idling runs the progress updates still posted to the main looper; the last one sets
		// "100%".
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("100%", progress.getText().toString());
	}

	@Test
	public void firstProgressTextIsTheExtractMessage() {
		launch();
		Launcher launcher = controller.create().get();
		TextView progress = launcher.findViewById(R.id.progressChange);
		// the first message shown is the resource's text, before the library's steps
		while (progress.getText().length() == 0) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertEquals(launcher.getString(R.string.extract_apk_progress), progress.getText().toString());
	}

	@Test
	public void updateChoiceDialog() {
		launch();
		Launcher launcher = controller.create().get();
		// The game start from create() is drained, so the null check below sees only what the
		// dialog button caused.
		shadowOf(launcher).getNextStartedActivity();
		shadowOf(Looper.getMainLooper()).idle();

		Update.setDialogMessage("tip", "new version", "no", "yes");
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Not cancelable, so back or an outside touch cannot close the dialog without a choice.
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals("new version", shadowOf(dialog).getMessage().toString());
		// The positive button closes the dialog and starts nothing; the negative button, pressed
		// on the second dialog below, starts mahjong.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(launcher).getNextStartedActivity());

		Update.setDialogMessage("tip", "new version", "no", "yes");
		shadowOf(Looper.getMainLooper()).idle();
		dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(mahjong.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void gameStartsTheSdk() {
		// Built without launch(), so the controller field stays null and @After does nothing for
		// this activity.
		ActivityController<mahjong> controller = Robolectric.buildActivity(mahjong.class).setup();
		mahjong game = controller.get();
		assertEquals("en", game.getResources().getConfiguration().locale.getLanguage());
		assertNotNull(GlobalData.platformListener);
		// The first activity started is the SDK's LoadingActivity on its "user-guide" page,
		// without the Android top bar.
		Intent loading = shadowOf(game).getNextStartedActivity();
		assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
		assertEquals("user-guide", loading.getStringExtra("page"));
		assertFalse(loading.getBooleanExtra("needAndroidTopBar", true));
		Intent service;
		// Other services may start first, so they are skipped until GameService; if it never
		// starts, service becomes null and the loop throws NullPointerException.
		do {
			service = shadowOf(game).getNextStartedService();
		} while (!GameService.class.getName().equals(service.getComponent().getClassName()));
		assertSame(game, BraroZaApi.getInstance().mCurActivity);
		assertEquals(game.getString(com.priratix.mahjong.R.string.app_id), game.GetAppID());
	}

	@Test
	public void networkAvailability() {
		launch();
		Launcher launcher = controller.create().get();
		ConnectivityManager cm = (ConnectivityManager) launcher.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Robolectric's default connectivity reports an active, connected network.
		assertTrue(launcher.isNetworkAvailable(launcher));
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(launcher.isNetworkAvailable(launcher));
		// The network info exists but is disconnected and still gives false, so isNetworkAvailable
		// checks the connection state, not just whether info exists.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		assertFalse(launcher.isNetworkAvailable(launcher));
	}

	@Test
	public void applicationSetsUpTheSdk() throws Exception {
		// Robolectric has already created the application before this test body runs, so these
		// values show what its onCreate left in GlobalData.
		assertEquals(0, GlobalData.appId);
		assertEquals("YOUR_CLIENT_KEY", GlobalData.clientKey);
		assertTrue(GlobalData.DEBUG);
		assertEquals(GlobalData.MENU_FAQ | GlobalData.MENU_RECHARGE, GlobalData.menuItems);
		assertEquals(Gravity.TOP | Gravity.RIGHT, GlobalData.flowMenuGravity);
		assertEquals("en", GlobalData.getLanguage());
		assertEquals("hk", GlobalData.getCountry());
		// peek leaves the started-service queue untouched while waitFor keeps running the main
		// looper until CoreService appears.
		waitFor(() -> {
			Intent service = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
			return service != null && service.getComponent().getClassName().equals(CoreService.class.getName());
		});
	}
}
