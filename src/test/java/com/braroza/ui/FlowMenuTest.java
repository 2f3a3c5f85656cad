/*
 * Tests the floating menu button that brarozaMM puts over a running mahjong activity.
 * setFlowMenuPos places the button, and timers then flash it out to its menu and back. The first
 * click on the button asks a welcome dialog; after that, each menu item opens a web page and
 * reports the click. Delays are simulated by idling the paused main looper, while network results
 * are awaited with waitFor against the shared fake server. The last test checks TimingTask's
 * interval rule on its own.
 */
package com.braroza.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.braroza.GlobalData;
import com.braroza.R;
import com.braroza.data.BraroZaData;
import com.braroza.openapi.BraroZaApi;
import com.braroza.service.TimingTask;
import com.calvemex.braroza.brarozaMM;
import com.priratix.mahjong.mahjong;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import support.AppTest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class FlowMenuTest extends AppTest {
	private mahjong game;

	@Before
	public void startGame() {
		game = Robolectric.buildActivity(mahjong.class).setup().get();
		// Drains every activity the setup started, so later getNextStartedActivity calls return
		// only what the menu opens.
		while (shadowOf(game).getNextStartedActivity() != null) {
		}
	}

	@After
	public void endGame() {
		// Tears down the BraroZaApi instance after every test, so no test starts with a button
		// left by another.
		BraroZaApi.getInstance().destroy();
	}

	private FlowBtn button() {
		// The menu helper keeps one FlowBtn per activity, keyed by the game instance.
		return BraroZaApi.getInstance().mMenuHelper.mFlowBtns.get(game);
	}

	private static void idle(long ms) {
		// Advances the main looper clock by ms and runs every posted task due by then; idle(0)
		// runs only what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void setFlowMenuPosShowsMovesFlashesAndHides() {
		brarozaMM.setFlowMenuPos(480, 320);
		idle(0);
		FlowBtn btn = button();
		DisplayMetrics metric = game.getResources().getDisplayMetrics();
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) btn.mView.getLayoutParams();
		// The margins are half the display width and half the display height, measured from the
		// top-right corner.
		assertEquals(metric.widthPixels / 2, params.rightMargin);
		assertEquals(metric.heightPixels / 2, params.topMargin);
		assertEquals(Gravity.TOP | Gravity.RIGHT, params.gravity);
		assertSame(game.getWindow().getDecorView(), btn.mView.getRootView());
		assertTrue(btn.isShown());
		// the menu, never shown yet
		assertFalse(btn.mMenu.isShown());
		// Timeline: at 1 s the button gives way to the menu, at 2 s the button is back, and by 3 s
		// the menu has closed again.
		idle(1000);
		assertFalse(btn.isShown());
		assertTrue(btn.mMenu.isShown());
		idle(1000);
		assertTrue(btn.isShown());
		idle(1000);
		assertFalse(btn.mMenu.isShown());
		brarozaMM.hideFlowMenu();
		// hideFlowMenu takes effect once the looper runs, leaving neither view shown.
		idle(1000);
		assertFalse(btn.isShown());
		assertFalse(btn.mMenu.isShown());
	}

	private FlowBtn shown() {
		brarozaMM.setFlowMenuPos(480, 320);
		// Three seconds let the opening flash finish, so the button is shown and the menu hidden
		// when the helper returns.
		idle(3000);
		return button();
	}

	private static void click(View v) throws InterruptedException {
		// Sleeps 250 ms of real time before each click, then runs the main-looper tasks that the
		// click posted.
		Thread.sleep(250);
		v.performClick();
		idle(0);
	}

	@Test
	public void clickWelcomesOnceThenOpensTheMenu() throws Exception {
		FlowBtn btn = shown();
		click(btn.mView.findViewById(R.id.msg_btn));
		AlertDialog welcome = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(game.getString(R.string.flowbtn_dialog_msg), shadowOf(welcome).getMessage().toString());
		assertFalse(btn.mMenu.isShown());
		// The menu opens, and the button hides, only after the welcome dialog is accepted.
		welcome.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(btn.mMenu.isShown());
		assertFalse(btn.isShown());
		ViewGroup items = btn.mMenu.mView.findViewById(R.id.container);
		assertEquals(2, items.getChildCount());
		// With the default items only FAQ and recharge are listed; recharge, the last item, hides
		// its divider.
		int[][] expected = { { GlobalData.MENU_FAQ, R.string.flowmenu_text_faq, View.VISIBLE },
				{ GlobalData.MENU_RECHARGE, R.string.flowmenu_text_recharge, View.GONE } };
		for (int i = 0; i < 2; i++) {
			View item = items.getChildAt(i);
			assertEquals(expected[i][0], item.getTag());
			assertNotNull(((ImageView) item.findViewById(R.id.msg_btn)).getDrawable());
			assertEquals(game.getString(expected[i][1]), ((TextView) item.findViewById(R.id.msg_tv)).getText().toString());
			assertEquals(expected[i][2], item.findViewById(R.id.msg_divider).getVisibility());
		}
		// Tapping the menu's outer layout closes it; one second later the button is shown again.
		btn.mMenu.mLayout.performClick();
		idle(1000);
		assertTrue(btn.isShown());
		click(btn.mView.findViewById(R.id.msg_btn));
		// The second click brings no new dialog, because the latest dialog is still the welcome,
		// and it opens the menu directly.
		assertSame(welcome, ShadowAlertDialog.getLatestDialog());
		assertTrue(btn.mMenu.isShown());
	}

	/** Clicks the item of the flag in a freshly opened menu; returns the page opened (null: none). */
	private String open(FlowBtn btn, int flag) throws Exception {
		click(btn.mView.findViewById(R.id.msg_btn));
		click(btn.mMenu.mView.findViewWithTag(flag));
		Intent next = shadowOf(game).getNextStartedActivity();
		return next == null ? null : next.getStringExtra("page");
	}

	private void assertReportedWithNotice(String page) throws Exception {
		// Each opened page must both request notice/getNotice with that page as noticeTrigger and
		// send a click_<page> action record.
		waitFor(() -> server.received("notice/getNotice").stream().anyMatch(p -> page.equals(p.get("noticeTrigger")))
				&& server.records().stream().anyMatch(r -> r.contains("action=click_" + page + "&")));
	}

	@Test
	public void eachItemOpensItsPage() throws Exception {
		// Sets the item set used below and a balance of 5 coins before the menu is first built.
		GlobalData.setFlowMenuItem(0x7f);
		BraroZaData.setCoinAmount(5);
		FlowBtn btn = shown();
		click(btn.mView.findViewById(R.id.msg_btn));
		// The welcome is cancelled here rather than accepted.
		ShadowAlertDialog.getLatestDialog().cancel();
		idle(1000);
		assertEquals(View.VISIBLE, btn.mMenu.mView.findViewWithTag(GlobalData.MENU_WELFARE).getVisibility());
		View rechargeDot = btn.mMenu.mView.findViewWithTag(GlobalData.MENU_RECHARGE).findViewById(R.id.msg_tip);
		assertEquals(View.VISIBLE, rechargeDot.getVisibility());
		Object[][] pages = { { GlobalData.MENU_BBS, "game-bbslist" }, { GlobalData.MENU_RECHARGE, "pay-recharge_oversea" },
				{ GlobalData.MENU_FAQ, "game-faq_list" }, { GlobalData.MENU_ACCOUNT, "pay-myaccount" },
				{ GlobalData.MENU_WELFARE, "user-welfare" } };
		for (Object[] item : pages) {
			assertEquals(item[1], open(btn, (Integer) item[0]));
			assertReportedWithNotice((String) item[1]);
		}
		// Opening recharge stores flowMenu_recharge, and on the next button click the recharge dot
		// is gone.
		assertTrue(BraroZaData.getBooleanValue("flowMenu_recharge"));
		click(btn.mView.findViewById(R.id.msg_btn));
		assertEquals(View.GONE, rechargeDot.getVisibility());
		// While the status is unset, achievement and rank open no page; each shows the
		// need-more-info prompt, whose positive button opens user-complete_moreinfo.
		for (int flag : new int[] { GlobalData.MENU_ACHIEVEMENT, GlobalData.MENU_RANK }) {
			assertNull(open(btn, flag));
			AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			assertEquals(game.getString(R.string.pay_need_complete_info), shadowOf(prompt).getMessage().toString());
			prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle(0);
			assertEquals("user-complete_moreinfo", shadowOf(game).getNextStartedActivity().getStringExtra("page"));
		}
		// With status 1, both items open their own pages directly.
		BraroZaData.setStatus(1);
		assertEquals("achievement-myinfo", open(btn, GlobalData.MENU_ACHIEVEMENT));
		assertEquals("rank-myrank", open(btn, GlobalData.MENU_RANK));
		assertReportedWithNotice("rank-myrank");
	}

	@Test
	public void messageCountsShowRedDotsAndOpeningClearsThem() throws Exception {
		// Marks recharge as already seen, as opening it does above, so the unread question count
		// drives the button's dot.
		BraroZaData.setValue("flowMenu_recharge", true);
		server.setUnread("question", 2);
		FlowBtn btn = shown();
		View dot = btn.mView.findViewById(R.id.msg_tip);
		waitFor(() -> dot.getVisibility() == View.VISIBLE);
		open(btn, GlobalData.MENU_FAQ);
		// Opening FAQ asks the server to clear the question count, and the dot hides.
		waitFor(() -> server.received("question/cleanMessageCountSdk").size() == 1);
		assertEquals("question", server.received("question/cleanMessageCountSdk").get(0).get("category"));
		assertEquals(View.GONE, dot.getVisibility());
		server.setUnread("question", 1);
		// Idling one minute triggers the next count poll; exactly two getMessageCountSdk requests
		// show it repeated once.
		idle(60000);
		waitFor(() -> dot.getVisibility() == View.VISIBLE);
		assertEquals(2, server.received("question/getMessageCountSdk").size());
	}

	@Test
	public void timingTaskRunsOnceAnIntervalHasPassed() {
		int[] runs = { 0 };
		// The first doTask, at 1000000, runs the task. The call at 1600000 is exactly 600000 later
		// and does not. One unit more does, so the gap must be strictly greater than 600 × 1000.
		TimingTask task = new TimingTask(() -> runs[0]++, 600);
		task.doTask(1000000);
		task.doTask(1600000);
		assertEquals(1, runs[0]);
		task.doTask(1600001);
		assertEquals(2, runs[0]);
	}
}
