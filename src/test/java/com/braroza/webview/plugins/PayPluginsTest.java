/*
 * Checks the payment plugins the recharge page calls through the bridge: GooglePlay with billing
 * off and on, and Purchase. Each test opens NormalActivity on "pay-recharge_oversea" for a
 * signed-in user, calls exec, and idles the main looper before reading the answer. Billing is
 * given a list of SKU details inside a test and switched off after every test, so billing state
 * does not pass from one test to the next.
 */
package com.braroza.webview.plugins;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;

import com.braroza.R;
import com.braroza.data.BraroZaData;
import com.braroza.openapi.BraroZaApi;
import com.braroza.webview.KLWebView;
import com.braroza.webview.ui.NormalActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import li.muhammada.android.vending.billing.IabHelper;
import li.muhammada.android.vending.billing.SkuDetails;
import support.AppTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PayPluginsTest extends AppTest {
	private NormalActivity page;
	private KLWebView view;

	@Before
	public void rechargePage() {
		// The openId and token set here appear in the Purchase log line that the last test
		// expects.
		BraroZaData.setUid("501");
		BraroZaData.setOpenId("op501");
		BraroZaData.setToken("tk501");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NormalActivity.class)
				.putExtra("page", "pay-recharge_oversea").putExtra("param", "&noCheckLogin=true");
		page = Robolectric.buildActivity(NormalActivity.class, intent).setup().get();
		view = page.findViewById(R.id.braroza_webview);
	}

	@After
	public void billingOff() {
		// Runs after every test, so a test that did not turn billing on always starts without it.
		IabHelper.setBillingForTests(null);
	}

	private String lastResult() {
		// Answers are posted to the main looper, so it must be drained before the last URL shows
		// them.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(view).getLastLoadedUrl();
	}

	@Test
	public void googlePlayUnsupportedWithoutBilling() {
		// The only argument is a JSON string that itself holds a JSON array of product ids, which
		// is why it is escaped twice.
		view.exec("GooglePlay", "init", 1, "[\"[\\\"gold\\\"]\"]");
		String result = lastResult();
		assertTrue(result.startsWith("javascript:gc.onPluginResult(1,false,"));
		assertTrue(result.contains(BraroZaApi.getString(R.string.googleplay_unsupported)));
		// The failure closes the loading dialog that init opened.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void googlePlayBuysConsumesAndVerifies() throws Exception {
		IabHelper.setBillingForTests(Arrays.asList(new SkuDetails("{\"productId\":\"gold\",\"title\":\"Gold\"}"),
				new SkuDetails("{\"productId\":\"jade\",\"title\":\"Jade\"}")));
		view.exec("GooglePlay", "init", 1, "[\"[\\\"gold\\\"]\"]");
		// Only the requested "gold" is answered, although billing also offers "jade".
		assertEquals("javascript:gc.onPluginResult(1,true,[{\"productId\":\"gold\",\"title\":\"Gold\"}])",
				lastResult());

		// The server treats GPA.1 as paid, so the verification after the buy succeeds and the
		// answer names that order.
		server.markGooglePurchasePaid("GPA.1");
		view.exec("GooglePlay", "buy", 2, "[\"dev1\",\"gold\"]");
		waitFor(() -> lastResult().startsWith("javascript:gc.onPluginResult(2,true,"));
		assertTrue(lastResult().contains("GPA.1"));
		String sent = server.received("googlePlay/receiveResult").get(0).get("notifyData");
		// The notification sent to the server carries the product and the first buy argument as
		// developerPayload.
		assertTrue(sent.contains("\"productId\":\"gold\"") && sent.contains("\"developerPayload\":\"dev1\""));
		// exec returns this answer directly; the list is empty because the bought item was
		// consumed.
		assertEquals("[]", view.exec("GooglePlay", "getPurchases", 3, "[]"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// a purchase the server does not find paid is refused with its message
		view.exec("GooglePlay", "buy", 4, "[\"dev2\",\"gold\"]");
		// The progress dialog is replaced by the message dialog when verification fails, so the
		// wait ends once the latest dialog is no longer a ProgressDialog.
		waitFor(() -> !(ShadowAlertDialog.getLatestDialog() instanceof ProgressDialog));
		assertEquals("purchase not paid", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());
	}

	@Test
	public void purchaseStartsTheCarrierPayment() {
		view.exec("Purchase", "pay", 5, "[]");
		// The log line holds the openId and token set in rechargePage after a "0_" prefix, and the
		// language as EN.
		assertEquals("purchase YOUR_SERVICE_ID for 0_op501_tk501 in EN",
				ShadowLog.getLogsForTag("PurchaseManager").get(0).msg);
	}
}
