/*
 * Robolectric tests of the SDK's pay flow as reached from a game: brarozaMM's game calls, online
 * and offline pay through BraroZaApi, error handling by code, and the game's own pay hooks. Before
 * each test, the mahjong activity is started with user 501 and a token, and its pending starts are
 * cleared, so getNextStartedActivity sees only the test's own launches. Results are read from
 * three places: dialogs and toasts through shadows, orders the AppTest server received, and the
 * callbacks recorded in heard or GameLib.paid. Many results arrive later, so tests idle the main
 * looper and poll with waitFor.
 */
package com.calvemex.braroza;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.braroza.GlobalData;
import com.braroza.R;
import com.braroza.data.BraroZaData;
import com.braroza.openapi.BraroZaApi;
import com.braroza.openapi.BraroZaUtil;
import com.braroza.openapi.OrderInfo;
import com.braroza.openapi.listener.OnPayListener;
import com.braroza.webview.ui.NormalActivity;
import com.calvemex.pay.PayManagement;
import com.priratix.mahjong.mahjong;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import support.AppTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PayTest extends AppTest {
	/** The game library: what PayResponse told the game, "orderId ok" (its loadLibrary in GameFrame is skipped) */
	@Implements(brarozaMM.class)
	public static class GameLib {
		/**
		 * Static and never cleared here, so it collects every PayResponse made while this shadow
		 * is active.
		 */
		static final List<String> paid = new ArrayList<String>();

		@Implementation
		protected static void PayResponse(String orderid, boolean ok, float remain) {
			paid.add(orderid + " " + ok);
		}
	}

	/**
	 * A fresh game activity per test; click() reads the activities it starts.
	 */
	private mahjong game;
	/** what OnPayListener heard: "ok orderId clientParam" or "fail code" */
	private final List<String> heard = new ArrayList<String>();
	private final OnPayListener listener = new OnPayListener() {
		public void onPayFail(int code, String msg) {
			heard.add("fail " + code);
		}

		public void onPaySuccess(String orderId, String clientParam) {
			heard.add("ok " + orderId + " " + clientParam);
		}
	};

	@Before
	public void signedInGame() {
		// Builds the game, then signs in uid 501 with its token, which the pay requests below
		// depend on.
		game = Robolectric.buildActivity(mahjong.class).setup().get();
		BraroZaData.setUid("501");
		BraroZaData.setToken("tk501");
		// Drops whatever the game launched on start-up, so each test's first
		// getNextStartedActivity is its own.
		shadowOf(game).clearNextStartedActivities();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog dialog() {
		// The newest dialog of any kind; a caller expects it to be an AlertDialog.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	private static String message(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	private Intent click(AlertDialog d, int which) {
		// Clicks the button, runs the posted work, then returns the activity that started (or
		// null).
		d.getButton(which).performClick();
		idle();
		return shadowOf(game).getNextStartedActivity();
	}

	@Test
	public void requestPayBuysWithCoinsAndTellsTheGame() throws Exception {
		// Gives user 501 100 coins on the test server, enough for this order.
		server.credit("501", 100);
		// The server receives payItem "3*20*2", which joins the three middle numbers with "*", and
		// appParameter "majiang^G7^501", built from a game tag, the order id and the last
		// argument.
		brarozaMM.requestPay("G7", "Gold", 3, 20, 2, 501);
		idle();
		AlertDialog confirm = dialog();
		assertEquals("确定要购买吗?", message(confirm));
		click(confirm, DialogInterface.BUTTON_POSITIVE);
		// the tip is shown just before the game library's PayResponse("G7", true, 1.0)
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		Map<String, String> sent = server.received("order/sdkOnlinePay").get(0);
		assertEquals("3*20*2", sent.get("payItem"));
		assertEquals("Gold", sent.get("goodsName"));
		assertEquals("majiang^G7^501", sent.get("appParameter"));
		// the last dialog shown is the loading, closed again
		assertFalse(((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
		// The order id is issued by the server, so only its O-and-digits form is matched.
		assertTrue(ShadowToast.getTextOfLatestToast().matches("Success, orderId:O\\d+, clientParam:majiang\\^G7\\^501"));
	}

	@Test
	@Config(shadows = GameLib.class, instrumentedPackages = "com.fenmelia.gameframe.GameFrame")
	public void aCancelledOrFailedPurchaseTellsTheGame() throws Exception {
		// G8 is cancelled at the confirm dialog: no order is sent and the game hears G8 false.
		brarozaMM.requestPay("G8", "Gold", 3, 20, 1, 501);
		idle();
		click(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog().isShowing());
		assertTrue(server.received("order/sdkOnlinePay").isEmpty());
		// no coins: the pay fails
		brarozaMM.requestPay("G9", "Gold", 3, 20, 1, 501);
		idle();
		click(dialog(), DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> GameLib.paid.size() == 2);
		assertEquals("[G8 false, G9 false]", GameLib.paid.toString());
	}

	@Test
	public void shortOfCoinsAsksToRechargeAndTellsTheListener() throws Exception {
		// Without any credit, onlinePay reports -8000 to the listener and then asks to recharge.
		BraroZaApi.getInstance().onlinePay(game, new OrderInfo(3, 20, 1, "Gold", "p"), listener);
		waitFor(() -> !heard.isEmpty());
		assertEquals("[fail -8000]", heard.toString());
		AlertDialog ask = dialog();
		assertEquals(game.getString(R.string.pay_need_recharge), message(ask));
		Intent page = click(ask, DialogInterface.BUTTON_POSITIVE);
		assertEquals(NormalActivity.class.getName(), page.getComponent().getClassName());
		// With the country left as it is, the recharge button opens the oversea recharge page.
		assertEquals("pay-recharge_oversea", page.getStringExtra("page"));
	}

	@Test
	public void payErrorsByCode() {
		// With the country set to "cn", the -8001 error's recharge button opens pay-recharge.
		GlobalData.setCountry("cn");
		BraroZaUtil.handleBraroZaError(game, -8001, "short");
		assertEquals("pay-recharge", click(dialog(), DialogInterface.BUTTON_POSITIVE).getStringExtra("page"));

		BraroZaUtil.handleBraroZaError(game, -201, "bind");
		assertEquals(game.getString(R.string.pay_need_complete_info), message(dialog()));
		assertEquals("user-complete_moreinfo", click(dialog(), DialogInterface.BUTTON_POSITIVE).getStringExtra("page"));

		BraroZaUtil.handleBraroZaError(game, -3, "item sold out");
		// A code not handled specially shows the message it came with.
		assertEquals("item sold out", message(dialog()));
	}

	@Test
	public void userCancelReportsCodeZero() throws Exception {
		ConnectivityManager cm = game.getSystemService(ConnectivityManager.class);
		// Without an active network, the pay first shows a network-broken prompt instead of
		// sending the order.
		shadowOf(cm).setActiveNetworkInfo(null);
		BraroZaApi.getInstance().onlinePay(game, new OrderInfo(3, 20, 1, "Gold", "p"), listener);
		// the network-broken prompt: cancel instead of retry
		click(dialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("[fail 0]", heard.toString());
	}

	@Test
	public void offlinePay() throws Exception {
		// 50 coins cover the offline order of 4*10*5; the listener hears the server's order id and
		// the clientParam "off^1".
		server.credit("501", 50);
		BraroZaApi.getInstance().offlinePay(game, new OrderInfo(4, 10, 5, "Jade", "off^1"), listener);
		waitFor(() -> !heard.isEmpty());
		assertTrue(heard.get(0).matches("ok O\\d+ off\\^1"));
		assertEquals("4*10*5", server.received("order/sdkOfflinePay").get(0).get("payItem"));
	}

	@Test
	public void openPayAndMyAccountPages() {
		// openPay returns the page name and turns the fragment after "#!" into the param with a
		// leading "&": "orderId=O9&amount=40" becomes "&orderId=O9&amount=40".
		assertEquals("pay-purchase", BraroZaApi.getInstance().openPay(game, "http://x/order/pay#!orderId=O9&amount=40"));
		Intent pay = shadowOf(game).getNextStartedActivity();
		assertEquals("pay-purchase", pay.getStringExtra("page"));
		assertEquals("&orderId=O9&amount=40", pay.getStringExtra("param"));

		// Cleared first, so that the assert below proves openMyAccount installs platformListener
		// as the logout listener.
		BraroZaApi.getInstance().mLogoutListener = null;
		brarozaMM.openMyAccount();
		idle();
		assertEquals("pay-myaccount", shadowOf(game).getNextStartedActivity().getStringExtra("page"));
		assertSame(GlobalData.platformListener, BraroZaApi.getInstance().mLogoutListener);
	}

	@Test
	public void gamePayCallsPostToTheGameHandler() {
		mahjong.InitIAPPay();
		// requestIAPPay returns an empty string straight away; its work only goes onto the
		// handler.
		assertEquals("", mahjong.requestIAPPay("code", "ex"));
		mahjong.requestPay("G1", "subject", "body", 6f);
		assertTrue(game.mHandle.hasMessages(mahjong.INIT_IAPPay));
		assertTrue(game.mHandle.hasMessages(mahjong.REQ_IAPPay));
		assertTrue(game.mHandle.hasMessages(mahjong.REQ_ALIXPAY));
		// Drains the three posted messages.
		idle();
	}

	@Test
	public void payManagementKnowsItsSdksAndPostsUnionPay() {
		for (int id : new int[] { PayManagement.MM_Pay, PayManagement.ALI_Pay, PayManagement.JiangSu_Mobile_Pay,
				PayManagement.Union_Pay, PayManagement.KingSoft_Pay }) {
			assertTrue(PayManagement.hasPaySDK(id));
		}
		// 5 is not one of the known pay SDK ids listed above.
		assertFalse(PayManagement.hasPaySDK(5));
		// The looper is drained first, so the isIdle check below sees only what requestUnionPay
		// posts.
		idle();
		PayManagement.requestUnionPay("U1", "tn", "Gold", 6f);
		assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
		idle();
	}
}
