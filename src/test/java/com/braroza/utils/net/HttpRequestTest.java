/*
 * Tests HttpRequestExt against the fake server: the parameters every request carries, the cache
 * types, where the cache file lives, its dialogs, and how errors reach the listener. Recorder
 * turns each callback into a string, so a whole sequence of callbacks can be compared in one
 * assertion. Answers from the server are awaited with waitFor. Outcomes that come straight from
 * the cache, or from having no network, are checked right after the call.
 */
package com.braroza.utils.net;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.WindowManager;
import android.widget.EditText;

import com.braroza.GlobalData;
import com.braroza.R;
import com.braroza.data.BraroZaData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import support.AppTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class HttpRequestTest extends AppTest {

	/** Keeps what reaches the listener: "success <json>", "error <ret> <msg>", "netBreak". */
	static class Recorder extends AbsResponseListener {
		/**
		 * Filled in callback order, so its toString shows the exact sequence a request produced.
		 */
		final List<String> calls = new ArrayList<String>();

		@Override
		public void onSuccess(int requestId, JSONObject objResult) {
			calls.add("success " + objResult);
		}

		@Override
		public void onError(int requestId, int errorCode, String message, JSONObject objResult) {
			calls.add("error " + errorCode + " " + message);
		}

		@Override
		public boolean onNetBreak(int requestId, AbstShortConnect request) {
			calls.add("netBreak");
			return true;
		}
	}

	/**
	 * Every request carries a single key parameter; the cache type decides whether the cache, the
	 * server or both answer.
	 */
	private Recorder send(String url, boolean get, CacheType cache, String key) throws Exception {
		HttpRequestExt request = new HttpRequestExt(url);
		request.setCacheType(cache);
		request.setParam("key", key);
		Recorder recorder = new Recorder();
		if (get) {
			request.get(recorder);
		} else {
			request.post(recorder);
		}
		return recorder;
	}

	@Test
	public void postAndGetSendTheDefaultParameters() throws Exception {
		BraroZaData.setUid("u7");
		BraroZaData.setToken("t7");
		Recorder post = send(ApiUrlDef.getPayApiUrl() + "order/getLeftGolds", false, CacheType.NONE, "a");
		Recorder get = send(ApiUrlDef.getGameApiUrl() + "notice/getNotice", true, CacheType.NONE, "b");
		// Both requests run together, so the test waits for one callback from each.
		waitFor(() -> post.calls.size() == 1 && get.calls.size() == 1);
		assertEquals("success {\"result\":1,\"coinAmount\":0}", post.calls.get(0));
		assertTrue(get.calls.get(0).startsWith("success {\"result\":1,\"serverTime\":"));
		// Besides key, each path must have received the common parameters: os, uid, token, uuid,
		// sdkVersion, country and language.
		for (String path : new String[] { "order/getLeftGolds", "notice/getNotice" }) {
			Map<String, String> p = server.received(path).get(0);
			assertEquals("android", p.get("os"));
			assertEquals("u7", p.get("uid"));
			assertEquals("t7", p.get("token"));
			assertEquals(GlobalData.uuid, p.get("uuid"));
			assertEquals(String.valueOf(GlobalData.sdkVersion), p.get("sdkVersion"));
			assertEquals("hk", p.get("country"));
			assertEquals("en", p.get("__language"));
		}
	}

	@Test
	public void cacheTypes() throws Exception {
		String url = ApiUrlDef.getPayApiUrl() + "order/getLeftGolds";
		// A value unlikely to repeat, used as both uid and key, so the cache starts empty for
		// these requests.
		String key = String.valueOf(System.nanoTime());
		BraroZaData.setUid(key);
		// Answers read from the cache come back with _fromCache set to true.
		String cached = "success {\"result\":1,\"coinAmount\":0,\"_fromCache\":true}";
		// nothing cached yet: only the cache is read, no request
		assertEquals(0, send(url, false, CacheType.ONLY_CACHE, key).calls.size());
		// once a process: the first asks and keeps the answer, later ones read the cache only
		Recorder once = send(url, false, CacheType.ONCE_REQUEST, key);
		waitFor(() -> once.calls.size() == 1);
		assertEquals("success {\"result\":1,\"coinAmount\":0}", once.calls.get(0));
		// The second ONCE_REQUEST is answered from the cache before send returns, and the server
		// still counts a single request.
		assertEquals("[" + cached + "]", send(url, false, CacheType.ONCE_REQUEST, key).calls.toString());
		assertEquals(1, server.received("order/getLeftGolds").size());
		// every request: the cache first, then the server's newer answer, which is kept
		server.credit(key, 5);
		Recorder every = send(url, false, CacheType.EVERY_REQUEST, key);
		waitFor(() -> every.calls.size() == 2);
		assertEquals(cached, every.calls.get(0));
		assertEquals("success {\"result\":1,\"coinAmount\":5}", every.calls.get(1));
		assertEquals("[success {\"result\":1,\"coinAmount\":5,\"_fromCache\":true}]",
				send(url, false, CacheType.ONLY_CACHE, key).calls.toString());
		// Only the ONCE_REQUEST and EVERY_REQUEST sends reached the server; ONLY_CACHE never does.
		assertEquals(2, server.received("order/getLeftGolds").size());
	}

	@Test
	public void cacheStaysOffTheSharedStorageAndIsReadWithoutHoldingIt() throws Exception {
		String url = ApiUrlDef.getPayApiUrl() + "order/getLeftGolds";
		// The cache path is the URL without its scheme, followed by the cache key.
		String name = "BraroZa/" + url.split("://")[1] + "/k";
		new File("/sdcard/" + name).delete(); // a copy the old place may still hold
		HttpRequestExt request = new HttpRequestExt(url);
		request.setCacheKey("k");
		request.setCache(new JSONObject("{\"coinAmount\":3}"));
		// Writing the cache puts nothing under /sdcard.
		assertFalse(new File("/sdcard/" + name).exists());
		assertEquals("{\"coinAmount\":3}", request.getCache());
		// getCache leaves no file under this path open after reading it.
		assertFalse(held("/" + name));
	}

	@Test
	public void dialogsWithoutAnActivityShowAsSystemAlerts() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// With no active network, the post offers a retry dialog instead of sending.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		HttpRequestExt request = new HttpRequestExt(ApiUrlDef.getPayApiUrl() + "order/getLeftGolds");
		// The context is the application, not an activity, so these dialogs have no activity
		// window to attach to.
		request.setContext(app);
		request.setNeedNotice(true);
		request.post(new AbsResponseListener() {
			@Override
			public void onSuccess(int requestId, JSONObject objResult) {
			}
		});
		// the retry offer, then a plain message
		Dialog retry = ShadowDialog.getLatestDialog();
		request.getBaseUi().showDialog("m");
		assertNotSame(retry, ShadowDialog.getLatestDialog());
		for (Dialog dialog : new Dialog[] { retry, ShadowDialog.getLatestDialog() }) {
			assertTrue(dialog.isShowing());
			// Both the retry offer and the plain message open as TYPE_SYSTEM_ALERT windows.
			assertEquals(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, dialog.getWindow().getAttributes().type);
		}
	}

	@Test
	public void serverErrorReachesOnError() throws Exception {
		Recorder recorder = send(ApiUrlDef.getPayApiUrl() + "order/sdkOnlinePay", false, CacheType.NONE, "c");
		waitFor(() -> recorder.calls.size() == 1);
		// The server's error code and message reach onError unchanged.
		assertEquals("error -8000 not enough coins", recorder.calls.get(0));
	}

	@Test
	public void missingPageGivesNoConnectTip() throws Exception {
		// An endpoint that does not exist gives error code 0 with the no-connect tip as the
		// message.
		Recorder recorder = send(ApiUrlDef.getPayApiUrl() + "order/none", false, CacheType.NONE, "d");
		waitFor(() -> recorder.calls.size() == 1);
		String tip = RuntimeEnvironment.getApplication().getString(R.string.request_tip_no_connect);
		assertEquals("error 0 " + tip, recorder.calls.get(0));
	}

	@Test
	public void noNetworkReachesOnNetBreak() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Recorder recorder = send(ApiUrlDef.getPayApiUrl() + "order/getLeftGolds", false, CacheType.NONE, "e");
		// Without a network the listener hears netBreak before send returns, and nothing reaches
		// the server.
		assertEquals("[netBreak]", recorder.calls.toString());
		assertTrue(server.received("order/getLeftGolds").isEmpty());
	}

	@Test
	public void pictureCodeDialogRetriesWithTheCode() throws Exception {
		server.requirePictureCode("4711");
		// The server demands the picture code for createPost, so the request shows the dialog and
		// holds back the callback.
		Recorder recorder = send(ApiUrlDef.getBbsApiUrl() + "forum/createPost", false, CacheType.NONE, "f");
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(recorder.calls.isEmpty());
		waitFor(() -> server.received("vcode.php").size() == 1);
		((EditText) dialog.findViewById(R.id.braroza_id_iv_security_code_edit)).setText("4711");
		dialog.findViewById(R.id.braroza_id_btn_security_code_ok).performClick();
		waitFor(() -> recorder.calls.size() == 1);
		assertFalse(dialog.isShowing());
		assertTrue(recorder.calls.get(0).startsWith("success {\"result\":1,\"postId\":"));
		// The first createPost went without imgVcode; the retry carries the typed code.
		assertEquals("4711", server.received("forum/createPost").get(1).get("imgVcode"));
		assertNull(server.received("forum/createPost").get(0).get("imgVcode"));
	}
}
