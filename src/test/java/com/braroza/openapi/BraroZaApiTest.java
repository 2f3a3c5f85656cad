/*
 * Tests the SDK entry points against the test server: the update check with its asset copy or
 * download, action reports, pay page setup, the coin balance query, and logout. Most work finishes
 * on background threads, so tests record listener callbacks in calls and wait on them.
 */
package com.braroza.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.braroza.GlobalData;
import com.braroza.data.BraroZaData;
import com.braroza.openapi.listener.OnPayListener;
import com.braroza.openapi.listener.OnVersionListener;
import com.braroza.openapi.listener.PlatformListener;
import com.braroza.utils.SystemUtils;
import com.braroza.utils.net.AbsResponseListener;
import com.braroza.webview.KLWebView;
import com.braroza.webview.ui.LoadingActivity;
import com.braroza.webview.ui.UserGuideActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import support.AppTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test gets a freshly set-up plain Activity and an empty call list.
 */
public class BraroZaApiTest extends AppTest {

	private final Activity activity = Robolectric.setupActivity(Activity.class);
	private final List<String> calls = new ArrayList<String>();
	/**
	 * Records "finish" or "netBreak" in call order, so tests can check both the count and the
	 * sequence.
	 */
	private final OnVersionListener versionListener = new OnVersionListener() {
		@Override
		public void onFinishUpdate() {
			calls.add("finish");
		}

		@Override
		public void onNetBreak() {
			calls.add("netBreak");
		}
	};

	/**
	 * Files copied or downloaded for the SDK land under the package dir.
	 */
	private File packageFile(String path) {
		return new File(GlobalData.getPackageDir(), path);
	}

	@Test
	public void noUpdateCopiesTheAssetsOnFirstRun() throws Exception {
		assertFalse(packageFile("BraroZa/conf/config.properties").exists());
		BraroZaApi.getInstance().checkSdkUpdate(activity, versionListener);
		waitFor(() -> calls.size() == 1);
		assertEquals("finish", calls.get(0));
		// With nothing downloaded, the request reports version 1.
		assertEquals("1", server.received("app/checkSdkVersion").get(0).get("version"));
		// copied in the background after a pause
		waitFor(() -> packageFile("BraroZa/www/androidIndex.html").exists());
		waitFor(() -> packageFile("BraroZa/conf/config.properties").exists());
		assertEquals("file:///android_asset", GlobalData.resPath);

		// a newer version that is not a must is left on a 2g network
		assertEquals("2g", SystemUtils.getNetworkSubType());
		server.setNewerSdkVersion(2, false);
		BraroZaApi.getInstance().checkSdkUpdate(activity, versionListener);
		waitFor(() -> calls.size() == 2);
		assertFalse(packageFile("BraroZa/www/index.html").exists());
		assertEquals("file:///android_asset", GlobalData.resPath);
	}

	@Test
	public void updateIsDownloadedAndUnpacked() throws Exception {
		// a must, so it is fetched on the host's 2g network too
		server.setNewerSdkVersion(3, true);
		BraroZaApi.getInstance().checkSdkUpdate(activity, versionListener);
		waitFor(() -> calls.size() == 1);
		assertEquals("finish", calls.get(0));
		assertTrue(packageFile("BraroZa/www/index.html").exists());
		assertTrue(packageFile("BraroZa/www/androidIndex.html").exists());
		// After unpacking, pages load from the package dir, and sdkVersion takes the new version.
		assertEquals("file://" + GlobalData.getPackageDir(), GlobalData.resPath);
		assertEquals(3, GlobalData.sdkVersion);

		// a new start of the app takes the sign-in page and its title from the downloaded copy,
		// here with a lang.js of its own
		String langJs = "BraroZa/www/langs/en/lang.js";
		Path lang = Files.createDirectories(packageFile(langJs).getParentFile().toPath()).resolve("lang.js");
		// Copies the bundled lang.js into the downloaded tree with the sign-in title changed, so
		// the title read later shows which copy was used.
		Files.write(lang, new String(activity.getAssets().open(langJs).readAllBytes(), "UTF-8")
				.replace("\"Sign in\"", "\"Sign in 3\"").getBytes("UTF-8"));
		// the new process has the static defaults and no page configs read yet
		GlobalData.resPath = "file:///android_asset";
		Field configs = BraroZaWebView.class.getDeclaredField("mWebPageConfigs");
		configs.setAccessible(true);
		configs.set(null, null);
		GlobalData.setAppInfo(activity.getApplication(), 0, "YOUR_CLIENT_KEY");
		Intent signIn = new Intent(activity, LoadingActivity.class).putExtra("page", "user-guide")
				.putExtra("needAndroidTopBar", false);
		KLWebView page = Robolectric.buildActivity(LoadingActivity.class, signIn).setup().get()
				.findViewById(com.braroza.R.id.braroza_webview);
		waitFor(() -> shadowOf(page).getLastLoadedUrl() != null);
		// The second version check in this test reports 3, the version now on disk.
		assertEquals("3", server.received("app/checkSdkVersion").get(1).get("version"));
		String url = shadowOf(page).getLastLoadedUrl();
		// The start page comes from the downloaded tree, androidIndex2.html, with the page route
		// after #!.
		assertTrue(url, url.startsWith("file://" + GlobalData.getPackageDir() + "/BraroZa/www/androidIndex2.html#!"));
		// The configs were read again, from the edited lang.js.
		assertEquals("Sign in 3", page.mWebPageConfigs.get("user-guide").title);
	}

	@Test
	public void updateCheckWithoutNetwork() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the listener gets netBreak before checkSdkUpdate returns, so no
		// wait is needed.
		shadowOf(cm).setActiveNetworkInfo(null);
		BraroZaApi.getInstance().checkSdkUpdate(activity, versionListener);
		assertEquals("[netBreak]", calls.toString());
	}

	@Test
	public void reportActionNumbersTheActionsOfTheTask() throws Exception {
		// Clears the stored instance, so getInstance builds a new one and action numbering starts
		// at 0.
		BraroZaApi.m_obj = null;
		BraroZaApi api = BraroZaApi.getInstance();
		api.mCurActivity = activity;
		api.reportAction("shop", "open");
		api.reportAction("shop", "close");
		// Each action is one record, and actionNo counts up: open is 0, close is 1.
		waitFor(() -> server.records().size() == 2);
		String records = server.records().toString();
		assertTrue(records, records.contains("&page=shop&action=open&actionNo=0&"));
		assertTrue(records, records.contains("&page=shop&action=close&actionNo=1&"));
	}

	@Test
	public void payPageKeepsItsListenerAndParamsTheirValues() throws Exception {
		OnPayListener listener = new OnPayListener() {
			public void onPayFail(int msgId, String errMsg) {
			}

			public void onPaySuccess(String orderId, String productId) {
			}
		};
		// openPay answers with the page it opens and keeps the listener for the result.
		assertEquals("pay-purchase", BraroZaApi.getInstance().openPay(activity, "http://x/pay#!orderId=O9", listener));
		assertSame(listener, BraroZaApi.getInstance().mPayListener);
		// getParam returns "" for an empty value and keeps everything after the first =, so k=x=y
		// gives x=y. It reads both ? queries and #! parts.
		assertEquals("", BraroZaUtil.getParam("p?a=&b=1", "a"));
		assertEquals("x=y", BraroZaUtil.getParam("p#!k=x=y", "k"));
	}

	@Test
	public void leftCoin() throws Exception {
		BraroZaData.setUid("u9");
		// Gives the user 30 coins on the test server; the balance reply carries them as
		// coinAmount.
		server.credit("u9", 30);
		List<JSONObject> answers = new ArrayList<JSONObject>();
		BraroZaApi.getInstance().getLeftCoin(new AbsResponseListener() {
			@Override
			public void onSuccess(int requestId, JSONObject objResult) {
				answers.add(objResult);
			}
		});
		waitFor(() -> answers.size() == 1);
		assertEquals(30, answers.get(0).getInt("coinAmount"));
		// The request sends the configured coin type.
		assertEquals(String.valueOf(GlobalData.coinType), server.received("order/getLeftGolds").get(0).get("coinType"));
	}

	@Test
	public void logoutSignsOutAndOpensTheGuide() throws Exception {
		BraroZaData.setUid("u5");
		BraroZaData.setToken("t5");
		GlobalData.setPlatformListener(new PlatformListener() {
			public void onLogin(String userId, String token) {
			}

			public void onExit() {
			}

			public void onChargeSuccess() {
			}

			public void onLogout() {
				// Records the uid seen inside onLogout; "logout null" shows the user is cleared
				// before the listener runs.
				calls.add("logout " + BraroZaData.getUid());
			}
		});
		BraroZaApi.getInstance().logout(activity);
		waitFor(() -> calls.size() == 1);
		assertEquals("logout null", calls.get(0));
		// The server receives the old token, while the local token is cleared.
		assertEquals("t5", server.received("account/logout").get(0).get("token"));
		assertNull(BraroZaData.getToken());
		// Logging out opens UserGuideActivity on the user-guide page.
		Intent guide = shadowOf(activity).getNextStartedActivity();
		assertEquals(UserGuideActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals("user-guide", guide.getStringExtra("page"));
	}
}
