/*
 * Exercises the KLCommon, BraroZaUi and BraroZa plugins on a NormalActivity showing
 * "game-bbslist", with AppTest's server answering network calls. call gives each request the next
 * id and sends its arguments as a JSON array. The helpers read what the page got (the last loaded
 * URL), the next started activity and the newest broadcast. Answers that arrive later are awaited
 * with waitFor or by idling the main looper before the checks.
 */
package com.braroza.webview.plugins;

import android.app.AlertDialog;
import android.content.*;
import android.database.MatrixCursor;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.braroza.*;
import com.braroza.data.BraroZaData;
import com.braroza.openapi.*;
import com.braroza.ui.ImageScaleActivity;
import com.braroza.utils.ImageRequest;
import com.braroza.utils.ui.SecurityDialog;
import com.braroza.webview.*;
import com.braroza.webview.ui.*;

import org.json.JSONArray;
import org.junit.*;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import support.AppTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PluginsTest extends AppTest {
	private final android.app.Application app = RuntimeEnvironment.getApplication();
	private NormalActivity a;
	private KLWebView wv;
	/**
	 * Starts at 0 and is raised before use, so a test's first call gets id 1; the image test
	 * relies on its ten calls getting ids 1 to 10.
	 */
	private int requestId;

	@Before
	public void openPage() {
		a = Robolectric.buildActivity(NormalActivity.class, new Intent().putExtra("page", "game-bbslist")).setup().get();
		wv = a.findViewById(R.id.braroza_webview);
	}

	/** The page's call: plugin, method and arguments; returns the request id. */
	private int call(String plugin, String method, Object... args) {
		// Each argument becomes one array element, so strings are sent quoted and a call with no
		// arguments sends "[]".
		wv.exec(plugin, method, ++requestId, new JSONArray(Arrays.asList(args)).toString());
		return requestId;
	}

	private String last() {
		return shadowOf(wv).getLastLoadedUrl();
	}

	/** The start of the result the page gets for the request. */
	private static String result(int id, boolean ok) {
		// Ends at the comma before the result, so a test can append the JSON it expects and the
		// closing ")".
		return "javascript:gc.onPluginResult(" + id + "," + ok + ",";
	}

	private Intent started() {
		// Takes the intent off the shadow's queue, so two calls in a row return different
		// activities.
		return shadowOf(a).getNextStartedActivity();
	}

	private Intent broadcast() {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The newest broadcast; it throws when nothing has been broadcast yet.
		return sent.get(sent.size() - 1);
	}

	private static void idle() {
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void klCommonRequestsWithThePageOptionsAndReadsLocalFiles() throws Exception {
		server.setUnread("bbs", 2);
		String url = "http://bbs.api.gamesvc.example/question/getMessageCountSdk";
		// The nanoTime field makes each run's request unique, so the "must" cache cannot answer
		// from an earlier run.
		String data = "{\"category\":\"bbs\",\"n\":\"" + System.nanoTime() + "\"}";
		// The third argument holds the page options; with noLoading false, a loading dialog shows
		// until the answer arrives.
		int first = call("KLCommon", "post", url, data, "{\"cache\":\"must\",\"noLoading\":false}");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> last().startsWith(result(first, true) + "{\"result\":1,\"data\":{\"question\":0,\"bbs\":2}"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// "must": once answered, the same request is answered from the cache alone
		int again = call("KLCommon", "post", url, data, "{\"cache\":\"must\"}");
		assertTrue(last(), last().startsWith(result(again, true)) && last().contains("\"_fromCache\":true"));
		// The server saw only the first request, so the second answer came from the cache alone.
		assertEquals(1, server.received("question/getMessageCountSdk").size());
		assertEquals("bbs", server.received("question/getMessageCountSdk").get(0).get("category"));

		int missing = call("KLCommon", "get", "http://bbs.api.gamesvc.example/question/none", "{}");
		// A path the server lacks is answered with success false, result 0 and a message.
		waitFor(() -> last().startsWith(result(missing, false) + "{\"result\":0,\"msg\":"));
		File notes = new File(GlobalData.getPackageDir(), "notes.txt");
		Files.writeString(notes.toPath(), "up 100%");
		int local = call("KLCommon", "get", "file://" + notes + "?v=1", "{}");
		assertEquals(result(local, true) + "{\"result\":1,\"content\":\"up 100\\u0025\"})", last());
		// a file outside the app's files folder is not read
		Files.writeString(new File(GlobalData.getCacheDir(), "notes.txt").toPath(), "private");
		call("KLCommon", "get", "file://" + GlobalData.getCacheDir() + "notes.txt", "{}");
		assertFalse(last().contains("private"));
		// a character split across the 1,024-byte reads arrives whole
		String text = "a".repeat(1023) + "中發財白板";
		Files.writeString(notes.toPath(), text);
		int longer = call("KLCommon", "get", "file://" + notes, "{}");
		assertEquals(result(longer, true) + "{\"result\":1,\"content\":\"" + text + "\"})", last());
		// The request stays open until the view is scrolled, and is then answered with success and
		// null.
		int bottom = call("KLCommon", "onScrollToBottom");
		wv.scrollTo(0, 10);
		assertEquals(result(bottom, true) + "null)", last());
	}

	@Test
	public void klCommonLoadsAtMostEightImagesAtOnce() throws Exception {
		List<String> loaded = new ArrayList<String>();
		// wv is replaced by a view that only records loadUrl, so answers from several downloads
		// are all kept instead of each overwriting the last.
		wv = new BraroZaWebView(a) {
			@Override
			public void loadUrl(String url) {
				loaded.add(url);
			}
		};
		String[] urls = new String[10];
		for (int i = 0; i < 10; i++) {
			// Nine images are put on the server with two bytes each; the tenth URL is not served,
			// so that download fails.
			urls[i] = i == 9 ? "http://files.api.gamesvc.example/img/none.png" : server.addFile("img/" + i + ".png", new byte[] { 1, (byte) i });
			call("KLCommon", "loadImage", urls[i]);
		}
		// the ninth starts only when one of the first eight has come back on the UI thread
		long end = System.currentTimeMillis() + 10000;
		// i moves on only when image i's file exists, so the loop waits up to ten seconds for the
		// first eight downloads.
		for (int i = 0; i < 8 && System.currentTimeMillis() < end; i += new File(ImageRequest.getFileName(urls[i])).exists() ? 1 : 0) {
			Thread.sleep(20);
		}
		Thread.sleep(200);
		// Nothing has run the main looper yet, so none of the eight finished loads has freed a
		// place and the ninth has not started.
		assertFalse(new File(ImageRequest.getFileName(urls[8])).exists());
		waitFor(() -> loaded.size() == 10);
		for (int i = 0; i < 9; i++) {
			// Request i+1 is answered with the local file name of image i in single quotes.
			assertTrue(loaded.contains(result(i + 1, true) + "'" + ImageRequest.getFileName(urls[i]) + "')"));
		}
		// The missing image is answered with false and null.
		assertTrue(loaded.contains(result(10, false) + "null)"));
	}

	@Test
	public void selectDialogsAnswerTheChosenItem() {
		String items = "\"data\":[{\"text\":\"New\",\"name\":\"n\"},{\"text\":\"Hot\",\"name\":\"h\"}]";
		int normal = call("BraroZaUi", "showSelectDialog", "{\"title\":\"Sort\"," + items + "}");
		// The plain dialog answers with the chosen item's name, then its text.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(result(normal, true) + "[\"h\",\"Hot\"])", last());
		int single = call("BraroZaUi", "showSelectDialog", "{\"optMenuType\":\"single\",\"value\":\"h\"," + items + "}");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// In "single" mode the item whose name matches "value" ("h") starts checked, here position
		// 1.
		assertEquals(1, d.getListView().getCheckedItemPosition());
		shadowOf(d).clickOnItem(0);
		assertEquals(result(single, true) + "[\"n\",\"New\"])", last());
		// Choosing an item also closes the dialog.
		assertFalse(d.isShowing());
	}

	@Test
	public void braroZaUiOpensScreens() {
		call("BraroZaUi", "startBigImgActivity", "{\"index\":2,\"list\":[{\"normal\":\"a.jpg\"},{\"normal\":\"b.jpg\"}]}");
		Intent big = started();
		assertEquals(ImageScaleActivity.class.getName(), big.getComponent().getClassName());
		assertArrayEquals(new String[] { "a.jpg", "b.jpg" }, big.getStringArrayExtra("imgs"));
		// The one-based "index" 2 becomes the zero-based target 1.
		assertEquals(1, big.getIntExtra("target", -1));
		call("BraroZaUi", "openActivity", "pay-myaccount", "&from=bbs");
		Intent page = started();
		assertEquals(NormalActivity.class.getName(), page.getComponent().getClassName());
		// openActivity passes its two arguments on as the "page" and "param" extras.
		assertEquals("pay-myaccount|&from=bbs", page.getStringExtra("page") + "|" + page.getStringExtra("param"));
		call("BraroZaUi", "openCardCharge");
		// openCardCharge starts its activity for a result, so it is read from that queue instead.
		assertEquals(CardChargeTabActivity.class.getName(), shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void confirmTitleOrientationAndSoftInput() {
		for (int button : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE }) {
			// The arguments are the message, the function to call back, the title and the
			// comma-separated button labels.
			call("BraroZaUi", "confirm", "Delete?", "gc.onDeleted", "Tip", "Yes,No");
			ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
			idle();
			// The positive button calls the named function with 1 and the negative with 2; the
			// main looper is idled first so the call is loaded.
			assertEquals("javascript:gc.onDeleted(" + (button == DialogInterface.BUTTON_POSITIVE ? 1 : 2) + ")", last());
		}
		// the page's title is set only while the bar has none
		call("BraroZaUi", "setBarTitle", "Board");
		call("BraroZaUi", "setBarTitle", "Other");
		assertEquals("Board", ((android.widget.TextView) a.findViewById(R.id.bar_title)).getText().toString());
		String[] methods = { "setLandscape", "setPortrait", "setSensor" };
		for (int i = 0; i < 3; i++) {
			call("BraroZaUi", methods[i]);
			// 0, 1 and 4 are the Android orientation constants for landscape, portrait and sensor.
			assertEquals(new int[] { 0, 1, 4 }[i], a.getRequestedOrientation());
		}
		InputMethodManager im = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
		shadowOf(a).setCurrentFocus(wv); // an input field of the page has the focus
		call("BraroZaUi", "showInput");
		assertTrue(shadowOf(im).isSoftInputVisible());
		shadowOf(a).setCurrentFocus(null); // the field lost the focus: the keyboard still hides
		call("BraroZaUi", "hideInput");
		assertFalse(shadowOf(im).isSoftInputVisible());
		// openSoftInput shows the keyboard only while an input is served, which none is here
		call("BraroZaUi", "openSoftInput");
		assertFalse(shadowOf(im).isSoftInputVisible());
	}

	@Test
	public void loadingTipsBroadcastPagesAndClose() {
		call("BraroZa", "showLoading", "Wait");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		call("BraroZa", "hideLoading");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		call("BraroZa", "showTip", "Saved");
		idle();
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		// The optional second argument is a duration, passed as a string.
		call("BraroZa", "showTip", "Later", "2000");
		idle();
		assertEquals("Later", ShadowToast.getTextOfLatestToast());
		call("BraroZa", "sendBroadcast", "game-bbslist", "refresh", "{\"id\":1}");
		Intent b = broadcast();
		assertEquals("action_braroza_web", b.getAction());
		// The page, method and param arguments travel as extras of the same names.
		assertEquals("game-bbslist|refresh|{\"id\":1}", b.getStringExtra("page") + "|" + b.getStringExtra("method") + "|" + b.getStringExtra("param"));
		call("BraroZa", "openUrl", "http://files.api.gamesvc.example/help.html");
		// openUrl loads the address in this same view.
		assertEquals("http://files.api.gamesvc.example/help.html", last());
		call("BraroZa", "score");
		// score opens the store's details page for the app.
		assertEquals("market://details?id=com.priratix.mahjong", started().getDataString());
		// With history to go back to, historyBack goes back in the view instead of closing the
		// page.
		shadowOf(wv).setCanGoBack(true);
		call("BraroZa", "historyBack");
		assertEquals(1, shadowOf(wv).getGoBackInvocations());
		assertFalse(a.isFinishing());
		call("BraroZa", "closeWebView");
		assertTrue(a.isFinishing());
	}

	@Test
	public void telNumberAndSmsVerifyCode() {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("+8613912345678");
		call("BraroZa", "getTelNum");
		// The "+86" prefix is dropped, and the number goes to gc.getTelNum instead of to a plugin
		// result.
		assertEquals("javascript:gc.getTelNum('13912345678')", last());
		Robolectric.setupContentProvider(DeviceMedia.class, "sms");
		// a message older than 48 hours is passed over
		String[] expected = { last(), "javascript:gc.checkRegister('482913')" };
		for (int i = 0; i < 2; i++) {
			// A new cursor each round, since the code under test may already have read or closed
			// the last one.
			DeviceMedia.rows = new MatrixCursor(new String[] { "_id", "address", "body", "date" });
			DeviceMedia.rows.addRow(new Object[] { 1, "10690999123188", "Your code is 482913.", System.currentTimeMillis() - (1 - i) * 3 * 86400000L });
			call("BraroZa", "checkSmsInbox");
			assertEquals(expected[i], last());
		}
	}

	@Test
	public void checkLoginDataAndLogout() {
		BraroZaData.setUid("9");
		app.getSharedPreferences("bbs_order", 0).edit().putBoolean("order", true).commit();
		// setCheckLogin updates the token and coin amount while the uid set above stays.
		call("BraroZa", "setCheckLogin", "{\"token\":\"t2\",\"coinAmount\":30}");
		assertEquals("t2", BraroZaData.getToken());
		assertEquals(30, BraroZaData.getCoinAmount());
		boolean[] told = { false };
		BraroZaApi.getInstance().mLogoutListener = () -> told[0] = true;
		call("BraroZa", "logout");
		// The listener is cleared right after the call, so later tests do not report into this
		// array.
		BraroZaApi.getInstance().mLogoutListener = null;
		assertTrue(told[0]);
		assertNull(BraroZaData.getUid());
		assertNull(BraroZaData.getToken());
		// Logout also removes the "order" key from the "bbs_order" preferences.
		assertFalse(app.getSharedPreferences("bbs_order", 0).contains("order"));
		assertEquals("action_braroza_logout", broadcast().getAction());
		// Logout opens UserGuideActivity and finishes the current page.
		assertEquals(UserGuideActivity.class.getName(), started().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	private File png() throws Exception {
		// A few bytes written to shot.png in the cache folder, replaced on each call.
		return Files.write(new File(GlobalData.getCacheDir(), "shot.png").toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G', 1 }).toFile();
	}

	@Test
	public void postAsksForThePictureCodeAndResends() throws Exception {
		server.requirePictureCode("4821");
		call("BraroZa", "createPost", "{\"appId\":\"0\",\"uid\":\"9\",\"token\":\"t\",\"subject\":\"Hi\","
				+ "\"content\":\"Hello 你好\",\"images\":[\"" + Uri.fromFile(png()) + "\"]}");
		// The server wants the picture code "4821", so the first post ends in a SecurityDialog
		// asking for it.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof SecurityDialog);
		SecurityDialog code = (SecurityDialog) ShadowDialog.getLatestDialog();
		((EditText) code.findViewById(R.id.braroza_id_iv_security_code_edit)).setText("4821");
		code.findViewById(R.id.braroza_id_btn_security_code_ok).performClick();
		waitFor(() -> last().startsWith("javascript:gc.msgCallback({\"result\":1,\"postId\":\"P"));
		GlobalData.vCode = null; // createPost keeps the code for the app's next request
		List<Map<String, String>> posts = server.received("forum/createPost");
		// Two posts were received: the first without the code and the second resent with the
		// entered code.
		assertEquals(2, posts.size());
		Map<String, String> p = posts.get(1);
		// The image is sent under its file name, and the Chinese content arrives unchanged.
		assertEquals("4821|Hi|Hello 你好|shot.png", p.get("imgVcode") + "|" + p.get("subject") + "|" + p.get("content") + "|" + p.get("image0"));

		call("BraroZa", "createReply", "{\"postId\":\"P7\",\"boardId\":\"2\",\"content\":\"Re\",\"imgVcode\":\"4821\"}");
		waitFor(() -> last().contains("\"postId\":\"P7\",\"replyId\":\"R"));
		// The reply passes boardId on to the server.
		assertEquals("2", server.received("forum/replyPost").get(0).get("boardId"));
	}

	@Test
	public void avatarUploadAndPicturePaths() throws Exception {
		call("BraroZa", "uploadAvatar", "{\"image\":\"" + png() + "\",\"uid\":\"9\",\"token\":\"t\",\"index\":\"1\"}");
		// The answer carries the icon URL, which is built from the uid and the uploaded file name.
		waitFor(() -> last().startsWith("javascript:gc.msgCallback({\"result\":1,\"icon\":\"http://files.api.gamesvc.example/icon/9/shot.png\""));
		assertEquals("shot.png", server.received("detail/uploadIcon").get(0).get("icon"));

		// A file uri gives its path directly, with no query.
		assertEquals("/d/x.png", BraroZa.getPicPathByUri(a, Uri.parse("file:///d/x.png")));
		Robolectric.setupContentProvider(DeviceMedia.class, "media");
		DeviceMedia.rows = new MatrixCursor(new String[] { "_data" });
		// A content uri is resolved through the provider's "_data" column.
		DeviceMedia.rows.addRow(new Object[] { "/sdcard/DCIM/y.jpg" });
		assertEquals("/sdcard/DCIM/y.jpg", BraroZa.getPicPathByUri(a, Uri.parse("content://media/external/images/media/5")));
	}
}
