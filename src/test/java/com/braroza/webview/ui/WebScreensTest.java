/*
 * Robolectric tests that drive the SDK's web screens through their page bridge and native buttons,
 * then check what the WebView loaded last, which views are shown and which activity was started
 * next. Each screen is built from an intent whose "page" extra names the web page. A page call is
 * simulated with exec, passing the bridge object name, the method, a callback id and a JSON array
 * of arguments. Results are read back through Robolectric shadows. started() pops one intent per
 * call, so the order of the asserts follows the order of the launches. Report lines are polled
 * from AppTest's server with waitFor.
 */
package com.braroza.webview.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.*;
import android.webkit.*;
import android.widget.ListView;
import android.widget.TextView;

import com.braroza.*;
import com.braroza.data.BraroZaData;
import com.braroza.openapi.BraroZaApi;
import com.braroza.ui.*;
import com.braroza.utils.ui.RefreshableLinearLayout;
import com.braroza.webview.*;

import org.junit.Test;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.util.Locale;

import javax.imageio.ImageIO;

import support.AppTest;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class WebScreensTest extends AppTest {
	/**
	 * Script loaded for a back step: it calls gc.historyBack() when the page defines window.gc,
	 * otherwise the browser's history.back().
	 */
	private static final String BACK = "javascript:window.gc ? gc.historyBack() : history.back()";
	/**
	 * Used to build intents and as the starter that started(null) reads when an API call launches
	 * from the application.
	 */
	private final android.app.Application app = RuntimeEnvironment.getApplication();

	/**
	 * javascript: URLs count as loads, so page callbacks show up here as script strings.
	 */
	static String last(WebView v) {
		return shadowOf(v).getLastLoadedUrl();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Returns one of VISIBLE, INVISIBLE or GONE for the view with that id.
	 */
	static int shown(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	/**
	 * Callers chain further extras onto this intent, such as "param", "title" or the top bar and
	 * full screen flags.
	 */
	private Intent page(String page) {
		return new Intent(app, NormalActivity.class).putExtra("page", page);
	}

	/** The intent the app's call started (from the application when null). */
	private Intent started(Activity from) {
		// getNextStartedActivity removes the intent it returns, so a second call yields the next
		// launch or null.
		return shadowOf(from == null ? app : from).getNextStartedActivity();
	}

	private <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup() runs the whole lifecycle up to visible, so the screen is ready for clicks and
		// bridge calls.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static boolean fullScreen(Activity a) {
		// True only when the FLAG_FULLSCREEN bit is set in the window attributes.
		return (a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	@Test
	public void normalActivityTopBarBackAndEditButtons() {
		// Only create() runs at first, so the loaded URL and the bar can be checked before start;
		// "param" is appended right after the page name, which gives "&page=game-faq_sub&&qid=4"
		// with a doubled ampersand.
		var c = Robolectric.buildActivity(NormalActivity.class, page("game-faq_sub").putExtra("param", "&qid=4")
				.putExtra("needBackBtn", true)).create();
		NormalActivity a = c.get();
		String url = last(a.mWebview);
		assertTrue(url, url.startsWith("file:///android_asset/BraroZa/www/androidIndex.html#!appId=0&"));
		assertTrue(url, url.contains("&lang=en&") && url.contains("&page=game-faq_sub&&qid=4&gameVersion=1&"));
		assertTrue(fullScreen(a));
		assertEquals(VISIBLE, shown(a, R.id.ll_top_bar_left_back));
		// Finishes the lifecycle before the bridge and button calls below.
		c.start().resume().visible();
		// A redirect to game-faq_sub sets the native bar title to "Ask a question".
		a.mWebview.exec("BraroZa", "redirectPage", 1, "[\"game-faq_sub\"]");
		assertEquals("Ask a question", text(a, R.id.bar_title));
		a.findViewById(R.id.edit_btn).performClick();
		assertEquals("javascript:gc['editBtnCallback'](0);", last(a.mWebview));
		// a second tap within 300 ms is dropped
		a.findViewById(R.id.back_btn).performClick();
		assertEquals(BACK, last(a.mWebview));
		// If the second back tap were acted on, it would load BACK again; last() staying at
		// about:blank shows that the tap was dropped.
		a.mWebview.loadUrl("about:blank");
		a.findViewById(R.id.back_btn).performClick();
		assertEquals("about:blank", last(a.mWebview));
		// the back key goes to the page too; the page's history back closes the screen
		assertTrue(a.mWebview.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertEquals(BACK, last(a.mWebview));
		// historyBack reached with callback id 2 finishes the activity instead of stepping back in
		// the page.
		a.mWebview.exec("BraroZa", "historyBack", 2, "[]");
		assertTrue(a.isFinishing());

		// With the top bar and full screen turned off, the page loads androidIndex2.html, the bar
		// is GONE and the window stays windowed, while the "title" extra still fills bar_title.
		NormalActivity plain = Robolectric.buildActivity(NormalActivity.class, page("user-guide").putExtra("title", "Guide")
				.putExtra("needAndroidTopBar", false).putExtra("needFullScreen", false)).create().get();
		assertEquals("Guide", text(plain, R.id.bar_title));
		assertTrue(last(plain.mWebview).contains("/androidIndex2.html#!"));
		assertEquals(GONE, shown(plain, R.id.main_top_bar));
		assertFalse(fullScreen(plain));
	}

	private File image(String format, int w, int h) throws Exception {
		// Writes an all-black RGB image of w by h pixels, as picked.<format>, to the SDK cache
		// dir.
		File f = new File(GlobalData.getCacheDir(), "picked." + format);
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), format, f);
		return f;
	}

	@Test
	public void pickedImagesGoToThePageScaledOrAsTheyAre() throws Exception {
		NormalActivity a = open(NormalActivity.class, page("game-subpost"));
		// null stands for a cancelled pick and is last, because that branch ends the loop.
		String[] files = { "png", "gif", null };
		for (String format : files) {
			// A "false" third argument goes straight to the picker; the cropping test below passes
			// "true" and gets a choice dialog first.
			a.mWebview.exec("BraroZa", "getPicture", 1, "[\"onPicked\",\"onNoPicture\",\"false\"]");
			Intent pick = started(a);
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			if (format == null) {
				shadowOf(a).receiveResult(pick, Activity.RESULT_CANCELED, null);
				assertEquals("javascript:gc.onNoPicture();", last(a.mWebview));
				break;
			}
			File f = image(format, 1600, 1200);
			shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
			String js = last(a.mWebview), path = js.substring(31, js.length() - 3);
			assertTrue(js, js.startsWith("javascript:gc.onPicked('file://"));
			if (format.equals("gif")) {
				// A GIF is handed to the page at its own path, unchanged.
				assertEquals(f.getPath(), path);
			} else {
				// saved anew as a JPEG of at most 480x800 on its sides
				assertTrue(path, path.startsWith(GlobalData.getDownloadDir()) && path.endsWith(".jpg"));
				BufferedImage jpg = ImageIO.read(new File(path));
				// The 1600x1200 source comes back at 800x600: half on each side, with its 4:3
				// ratio kept.
				assertEquals(800 + "x" + 600, jpg.getWidth() + "x" + jpg.getHeight());
			}
		}
	}

	@Test
	public void croppedImageFromCameraOrAlbumGoesToThePage() {
		// Registers DeviceMedia for the "media" authority, which the album URI given below points
		// to.
		Robolectric.setupContentProvider(DeviceMedia.class, "media");
		NormalActivity a = open(NormalActivity.class, page("user-complete_moreinfo"));
		for (int choice = 0; choice < 2; choice++) {
			a.mWebview.exec("BraroZa", "getPicture", 1, "[\"onAvatar\",\"onNoAvatar\",\"true\"]");
			// Item 0 of the dialog picks from the album (ACTION_PICK); item 1 opens the camera
			// (ACTION_IMAGE_CAPTURE).
			ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, choice, 0);
			Intent source = started(a), result = new Intent();
			if (choice == 0) {
				assertEquals(Intent.ACTION_PICK, source.getAction());
				result.setData(Uri.parse("content://media/external/images/media/5"));
			} else {
				assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, source.getAction());
				// The camera's target file "tmep.jpg" already exists in the download dir when the
				// camera starts; the camera result carries no data.
				assertTrue(new File(GlobalData.getDownloadDir() + "tmep.jpg").exists());
			}
			shadowOf(a).receiveResult(source, Activity.RESULT_OK, result);
			Intent crop = started(a);
			assertEquals(SelectImageActivity.class.getName(), crop.getComponent().getClassName());
			// SelectImageActivity gets action 2 for an album image and 1 for a camera shot, and
			// the source URI is passed on (null for the camera).
			assertEquals(choice == 0 ? 2 : 1, crop.getIntExtra("action", 0));
			assertEquals(result.getData(), crop.getData());
			shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("image_path", "/d/avatar.jpg"));
			assertEquals("javascript:gc.onAvatar('/d/avatar.jpg');", last(a.mWebview));
		}
	}

	@Test
	public void kalaActivitySwitchesLanguageAndReports() throws Exception {
		// Saved so that the language chosen here does not carry into other tests once the check is
		// done.
		Locale before = Locale.getDefault();
		BraroZaData.setLanguage("zh_TW");
		var c = Robolectric.buildActivity(CardChargeTabActivity.class,
				new Intent().putExtra(KalaActivity.EXTRA_KEY_MSG_ID, "m7")).setup();
		// The language code "zh_TW" ends up as Locale.TAIWAN in the activity's resource
		// configuration.
		assertEquals(Locale.TAIWAN, c.get().getResources().getConfiguration().locale);
		Locale.setDefault(before);
		c.stop();
		// Expected reports: a notification record carrying the message id m7 and a null uid, then
		// one action per lifecycle step (onCreate, onStart and onStop).
		String p = "page=" + CardChargeTabActivity.class.getName() + "&action=";
		for (String r : new String[] { "page=braroza&action=notification&actionNo=0&uid=null&content=m7",
				p + "onCreate", p + "onStart", p + "onStop" }) {
			// Each line is waited for separately, so the order in which they reach the server is
			// not checked.
			waitFor(() -> server.records().stream().anyMatch(line -> line.contains(r)));
		}
	}

	@Test
	public void cardChargeTabsAndTheStatusBarThatClosesAllSdkScreens() {
		// The flag is on only while the screens open; the status bar shown at that point stays
		// visible after it is reset.
		GlobalData.hasEnterGame = true;
		NormalActivity n = open(NormalActivity.class, page("game-faq_sub"));
		CardChargeTabActivity a = open(CardChargeTabActivity.class, new Intent());
		GlobalData.hasEnterGame = false;
		assertEquals("充值卡充值", text(a, R.id.bar_title));
		ViewGroup tabs = a.findViewById(R.id.braroza_tab_viewgroup);
		// The tab group's first child holds the tab titles and its second holds one WebView page
		// per tab, both in the same order.
		ViewGroup titles = (ViewGroup) tabs.getChildAt(0), pages = (ViewGroup) tabs.getChildAt(1);
		String[] names = { "yidong", "liantong", "dianxin" };
		for (int i = 0; i < 3; i++) {
			// Each page loads pay-charge_card_<name> with noCheckLogin, and only the first page
			// starts visible.
			assertTrue(last((WebView) pages.getChildAt(i)).contains("&page=pay-charge_card_" + names[i] + "&&noCheckLogin=true&"));
			assertEquals(i == 0 ? VISIBLE : GONE, pages.getChildAt(i).getVisibility());
		}
		titles.getChildAt(2).performClick();
		assertEquals(VISIBLE, pages.getChildAt(2).getVisibility());
		// the charge pages leave the bar alone
		((KLWebView) pages.getChildAt(2)).exec("BraroZa", "redirectPage", 1, "[\"pay-charge_card_dianxin\"]");
		assertEquals("充值卡充值", text(a, R.id.bar_title));
		// the status bar, shown while a game runs, closes every SDK screen
		assertEquals(VISIBLE, shown(n, R.id.status_bar));
		a.findViewById(R.id.status_bar).performClick();
		// Runs the posted work, which finishes the NormalActivity and the tab activity alike.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(n.isFinishing() && a.isFinishing());
	}

	@Test
	public void faqListAndContentButtonsOpenTheQuestionPages() {
		// openFAQ returns the page name and launches from the application, so started(null) reads
		// the intent.
		assertEquals("game-faq_list", BraroZaApi.getInstance().openFAQ(app));
		FaqListActivity list = open(FaqListActivity.class, started(null));
		assertEquals(app.getString(R.string.faq_list_btn), text(list, R.id.braroza_id_tv_bottom_send));
		list.mBtn.performClick();
		Intent ask = started(list);
		// The bottom button opens game-faq_sub with noCheckLogin and gameId=0 as its param.
		assertEquals("game-faq_sub|&noCheckLogin=true&gameId=0", ask.getStringExtra("page") + "|" + ask.getStringExtra("param"));
		// The page side calls the "BraroZaUi" bridge object, passing the page and param of the
		// answer screen to open.
		list.mWebview.exec("BraroZaUi", "openFaqContentActivity", 1, "[\"game-faq_content\",\"&qid=3\"]");
		FaqContentActivity content = open(FaqContentActivity.class, started(list));
		assertEquals("game-faq_content|&qid=3", content.mPage + "|" + content.mParam);
		content.mBtn.performClick();
		Intent more = started(content);
		// The content screen's button opens the reply page with the same qid param it was given.
		assertEquals("game-faq_reply|&qid=3", more.getStringExtra("page") + "|" + more.getStringExtra("param"));
	}

	@Test
	public void bbsListTipPostButtonAndPullToRefresh() throws Exception {
		BraroZaApi.getInstance().openBbs(app);
		BbsListActivity a = open(BbsListActivity.class, started(null));
		// A count of "3" from the page shows the badge with that number.
		a.mWebview.exec("BraroZaUi", "updateNewMsgCount", 1, "[\"3\"]");
		assertEquals(VISIBLE, shown(a, R.id.msg_tv));
		assertEquals("3", text(a, R.id.msg_tv));
		a.findViewById(R.id.msg_btn).performClick();
		// Tapping the message button hides the badge, calls the page's editBtnCallback(0) and
		// sends a msg_tip_btn_click report.
		assertEquals(GONE, shown(a, R.id.msg_tv));
		assertEquals("javascript:gc['editBtnCallback'](0);", last(a.mWebview));
		waitFor(() -> server.records().stream().anyMatch(r -> r.contains("&page=BbsListActivity&action=msg_tip_btn_click&")));
		a.mBtn.performClick();
		Intent post = started(a);
		assertEquals("game-subpost", post.getStringExtra("page"));
		// The default here is true, so a false result proves the extra was set to false.
		assertFalse(post.getBooleanExtra("needFullScreen", true));

		RefreshableLinearLayout refresh = a.findViewById(R.id.braroza_refreshable_layout);
		// Pull to refresh stays off until the page redirects to game-bbslist.
		assertFalse(refresh.isEnableRefresh());
		a.mWebview.exec("BraroZa", "redirectPage", 2, "[\"game-bbslist\"]");
		assertTrue(refresh.isEnableRefresh());
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			// Down at y 0, then move and up at y 400: a 400-pixel pull runs gc.pullToRefresh() on
			// the page.
			refresh.onTouchEvent(MotionEvent.obtain(0, 0, action, 0, action == MotionEvent.ACTION_DOWN ? 0 : 400, 0));
		}
		assertEquals("javascript:gc.pullToRefresh()", last(a.mWebview));
		// The first child is the refresh header, whose top margin of -80 keeps it hidden; the pull
		// moves it down into view.
		var header = (ViewGroup.MarginLayoutParams) refresh.getChildAt(0).getLayoutParams();
		assertTrue(header.topMargin > -80);
		// closeRefresh from the page puts the header back at -80.
		a.mWebview.exec("BraroZaUi", "closeRefresh", 3, "[]");
		assertEquals(-80, header.topMargin);
		// a pull over an empty list is taken as well
		RefreshableLinearLayout list = new RefreshableLinearLayout(a);
		list.addView(new ListView(a));
		list.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// After a down at y 0, a move to y 100 over an empty list is intercepted and taken as a
		// pull.
		assertTrue(list.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 100, 0)));
	}

	@Test
	public void bbsContentOrderToggleAndReplyButton() {
		NormalActivity list = open(NormalActivity.class, page("game-bbslist"));
		// The list page opens a BbsContentActivity, handing it the page and the postId param.
		list.mWebview.exec("BraroZaUi", "openBbsContentActivity", 1, "[\"game-bbscontent\",\"&postId=7\"]");
		BbsContentActivity a = open(BbsContentActivity.class, started(list));
		assertEquals("game-bbscontent|&postId=7", a.mPage + "|" + a.mParam);
		// The redirect to game-bbscontent shows the edit button as an order toggle labelled for
		// reverse order.
		a.mWebview.exec("BraroZa", "redirectPage", 2, "[\"game-bbscontent\"]");
		assertEquals(VISIBLE, shown(a, R.id.edit_btn));
		assertEquals(app.getString(R.string.bbscontent_reverse_order), text(a, R.id.edit_btn));
		a.findViewById(R.id.edit_btn).performClick();
		assertEquals("javascript:gc.reverseReplies(1);", last(a.mWebview));
		// The tap calls reverseReplies(1), stores true under "order" in the "bbs_order"
		// preferences and switches the label.
		assertTrue(app.getSharedPreferences("bbs_order", 0).getBoolean("order", false));
		assertEquals(app.getString(R.string.bbscontent_order), text(a, R.id.edit_btn));
		a.mWebview.exec("BraroZaUi", "updateBbsOrder", 3, "[\"0\"]");
		// The page can set the order too: "0" writes false, proven by the default of true.
		assertFalse(app.getSharedPreferences("bbs_order", 0).getBoolean("order", true));

		a.mWebview.exec("BraroZaUi", "hideReplyBtn", 4, "[]");
		// hideReplyBtn and showReplyBtn toggle the whole bottom box, not only the button.
		assertEquals(GONE, shown(a, R.id.braroza_id_btn_bottom_box));
		a.mWebview.exec("BraroZaUi", "showReplyBtn", 5, "[]");
		assertEquals(VISIBLE, shown(a, R.id.braroza_id_btn_bottom_box));
		a.mBtn.performClick();
		Intent reply = started(a);
		// The reply screen gets game-subreply with the post's own param.
		assertEquals("game-subreply|&postId=7", reply.getStringExtra("page") + "|" + reply.getStringExtra("param"));
	}

	@Test
	public void urlActivityLoadsItsUrlAndThePageClosesIt() throws Exception {
		String url = "http://files.api.gamesvc.example/charge.html";
		UrlActivity u = open(UrlActivity.class, new Intent().putExtra("url", url));
		// The activity's content view is the WebView itself, loaded with the "url" extra as given.
		WebView wv = (WebView) shadowOf(u).getContentView();
		assertEquals(url, last(wv));
		// A loading dialog stays up until the page reports it has finished.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		shadowOf(wv).getWebViewClient().onPageFinished(wv, url);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// the page calls BraroZa.closeWebView(): a page reaches only methods marked for it
		Object bridge = shadowOf(wv).getJavascriptInterface("BraroZa");
		Method close = bridge.getClass().getMethod("closeWebView");
		assertNotNull(close.getAnnotation(JavascriptInterface.class));
		// The bridge's class may not be public, and invoking a public method of a non-public class
		// by reflection needs this call.
		close.setAccessible(true);
		close.invoke(bridge);
		// The close is posted to the main looper, so the activity finishes only after idle.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(u.isFinishing());
	}
}
