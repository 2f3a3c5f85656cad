/*
 * Drives the web view's JavaScript bridge the way a page would and checks what comes back to the
 * page. A call goes through exec with a plugin name, a method, a request id and a JSON array of
 * arguments. The answer is loaded as a javascript: URL that calls gc.onPluginResult with the id, a
 * success flag and the result, and the tests read it from the shadow's last loaded URL. Activities
 * send page events to the page as gc.onPageEvent calls in the same way. The config tests check
 * that each page's title and flags follow the set language, or the default locale under "auto",
 * and that redirectPage applies a page's config to the top bar.
 */
package com.braroza.webview;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.braroza.R;
import com.braroza.data.BraroZaData;
import com.braroza.openapi.BraroZaWebView;
import com.braroza.webview.ui.*;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.*;

import support.AppTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class BridgeTest extends AppTest {

	/**
	 * Every answer to the page arrives as a loaded URL, and each one replaces the one before, so
	 * only the latest can be seen.
	 */
	static String last(KLWebView v) {
		return shadowOf(v).getLastLoadedUrl();
	}

	@Test
	public void pageCallsReachThePluginAndResultsGoBack() throws Exception {
		KLWebView wv = new BraroZaWebView(Robolectric.buildActivity(Activity.class).setup().get());
		// The view registers itself as the "KLBridge" interface, the name the page's script calls
		// through.
		assertSame(wv, shadowOf(wv).getJavascriptInterface("KLBridge"));
		// the page's calls come on the bridge's own thread and run on the UI thread
		Thread page = new Thread(() -> wv.exec("BraroZa", "setDefaultData", 3,
				"[{\"uid\":\"9\",\"token\":\"t9\",\"status\":2,\"coinAmount\":40}]"));
		page.start();
		// Only the thread's end is awaited, so exec must not return before setDefaultData has set
		// the fields checked next.
		waitFor(() -> !page.isAlive());
		assertEquals("9", BraroZaData.getUid());
		assertEquals(2, BraroZaData.getStatus());
		assertEquals(40, BraroZaData.getCoinAmount());
		wv.exec("KLCommon", "get", 4, "[\"file:///android_asset/BraroZa/conf/config.properties?v=2\",\"{}\"]");
		// The "?v=2" query is dropped before the asset is read, and the file's text comes back
		// JSON-escaped as "content", with result 1.
		assertEquals("javascript:gc.onPluginResult(4,true,{\"result\":1,\"content\":\"version=1\\n\"})", last(wv));
		// an unknown method or plugin changes nothing
		assertNull(wv.exec("KLCommon", "nothing", 5, "[]"));
		// The latest URL is still the answer to request 4, so the unknown method loaded no result
		// at all.
		assertTrue(last(wv).startsWith("javascript:gc.onPluginResult(4,"));
	}

	@Test
	public void pageEventsReachThePage() {
		var c = Robolectric.buildActivity(BottomBtnActivity.class, new Intent()
				.putExtra("page", "game-faq_list").putExtra("btnText", "Send").putExtra("btnEvent", "send")).setup();
		BottomBtnActivity a = c.get();
		KLWebView wv = a.findViewById(R.id.braroza_webview);
		// Setting up the activity sends "start" with null data before any click.
		assertEquals("javascript:gc.onPageEvent(\"start\",null)", last(wv));
		// A click sends the event named by the "btnEvent" extra.
		a.mBtn.performClick();
		assertEquals("javascript:gc.onPageEvent(\"send\",null)", last(wv));
		wv.execPageEvent("saved", "50% \"done\"");
		assertEquals("javascript:gc.onPageEvent(\"saved\",\"50\\u0025 \\\"done\\\"\")", last(wv));
		c.stop();
		assertEquals("javascript:gc.onPageEvent(\"stop\",null)", last(wv));
	}

	@Test
	public void pageConfigsFollowTheLanguage() {
		// zh_HK gets the English "Forum", so only zh_CN and zh_TW have their own title here.
		String[][] cases = { { "zh_CN", "论坛" }, { "zh_TW", "論壇" }, { "en_GB", "Forum" }, { "zh_HK", "Forum" } };
		for (String[] lang : cases) {
			BraroZaData.setLanguage(lang[0]);
			KLWebView wv = new BraroZaWebView(Robolectric.buildActivity(Activity.class).get());
			// The language is the assertion message, naming the case that fails.
			assertEquals(lang[0], lang[1], wv.mWebPageConfigs.get("game-bbslist").title);
		}
		// The default locale is restored before the asserts, so a failing assert cannot leave it
		// changed for later tests.
		Locale before = Locale.getDefault();
		Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
		BraroZaData.setLanguage("auto");
		WebPageConfig bbs = ((KLWebView) new BraroZaWebView(Robolectric.buildActivity(Activity.class).get())).mWebPageConfigs.get("game-bbslist");
		Locale.setDefault(before);
		assertEquals("论坛", bbs.title);
		assertTrue(bbs.allowGuest && bbs.hasBottomBar);
		// allowHistoryback is a string rather than a boolean because it takes three values
		// ("true", "must", "false").
		assertEquals("true", bbs.allowHistoryback);
		// Keys the config has no field for are kept as strings in otherItems.
		assertEquals("true", bbs.otherItems.get("pullToRefresh"));
	}

	@Test
	public void redirectPageSetsTheBarFromThePageConfig() {
		NormalActivity a = Robolectric.buildActivity(NormalActivity.class, new Intent().putExtra("page", "game-bbslist")).setup().get();
		KLWebView wv = a.findViewById(R.id.braroza_webview);
		TextView title = a.findViewById(R.id.bar_title), edit = a.findViewById(R.id.edit_btn), edit1 = a.findViewById(R.id.edit_btn1);
		View back = a.findViewById(R.id.ll_top_bar_left_back);
		// "true": back once there is a page to go back to; "must": always; "false": never
		String[] steps = { "game-bbslist:Forum:8", "game-bbscontent:Topic:0", "game-bbslist:Forum:8",
				"game-faq_list:Customer service:0", "pay-charge_card_yidong:China Mobile card:8", "pay-myaccount:My account:0" };
		for (String step : steps) {
			String[] s = step.split(":");
			wv.exec("BraroZa", "redirectPage", 1, "[\"" + s[0] + "\"]");
			assertEquals(s[1], title.getText().toString());
			// The whole step is the message, so a failure names the page it failed on.
			assertEquals(step, Integer.parseInt(s[2]), back.getVisibility());
		}
		// None of these pages has an "editBtn" item, so the edit button stays hidden.
		assertEquals(View.GONE, edit.getVisibility());
		WebPageConfig two = new WebPageConfig();
		two.title = "Mine";
		two.allowHistoryback = "true";
		two.otherItems = Collections.singletonMap("editBtn", "Edit#Delete");
		// The configs are swapped for a HashMap copy, and the next line adds a "mine" page to that
		// copy.
		wv.setPageConfigs(new HashMap<String, WebPageConfig>(wv.mWebPageConfigs));
		wv.mWebPageConfigs.put("mine", two);
		wv.exec("BraroZa", "redirectPage", 2, "[\"mine\"]");
		assertEquals(View.VISIBLE, edit1.getVisibility());
		// "Edit#Delete" is split at '#' into the two edit buttons' labels, and the second button
		// is shown only because there is a second label.
		assertEquals("Edit|Delete", edit.getText() + "|" + edit1.getText());
	}
}
