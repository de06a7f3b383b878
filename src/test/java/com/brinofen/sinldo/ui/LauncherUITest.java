/*
 * Checks what the launcher activity shows and does. On a first launch it hands off to the guide,
 * and on a later launch it shows the welcome choice. After login it shows three tabs whose bar
 * switches pages. The back key first closes an open menu and then sends the task to the
 * background. A message from a friend's device appears as an unread count on the message tab. The
 * stub server runs once for the class, and the logged-in cases build their window through
 * Registered.
 */
package com.brinofen.sinldo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.brinofen.sinldo.ui.account.WelcomeSelectView;
import com.brinofen.sinldo.ui.plugin.whatsnew.WhatsNewUI;

import com.brinofen.sinldo.Await;
import com.brinofen.sinldo.stub.StubServer;

import android.widget.PopupWindow;
import android.widget.TextView;


import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class LauncherUITest {

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		StubServer.stop();
	}

	@Test
	public void firstStartShowsTheGuideThenTheWelcomeChoice() {
		Application app = RuntimeEnvironment.getApplication();
		// The package's launch intent resolves to LauncherUI itself.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(LauncherUI.class.getName(), launch.getComponent().getClassName());

		LauncherUI first = Robolectric.buildActivity(LauncherUI.class, launch).setup().get();
		// On the first launch the activity finishes at once and starts WhatsNewUI.
		assertTrue(first.isFinishing());
		assertEquals(WhatsNewUI.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());

		// Launching again with the same intent no longer goes to the guide: the content's first
		// child is the welcome choice view.
		LauncherUI second = Robolectric.buildActivity(LauncherUI.class, launch).setup().get();
		ViewGroup content = (ViewGroup) second.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof WelcomeSelectView);
	}

	@Test
	public void afterLoginTheThreeTabsShowAndATabClickSwitchesThePage() throws Exception {
		LauncherUI ui = Registered.launcher();
		// The tab bar's first child is the row of tabs; their content descriptions, in order, are
		// 拨号, 消息 and 通讯录.
		ViewGroup row = (ViewGroup) ui.mLauncherUITabView.getChildAt(0);
		assertEquals("拨号 消息 通讯录", row.getChildAt(0).getContentDescription() + " "
				+ row.getChildAt(1).getContentDescription() + " " + row.getChildAt(2).getContentDescription());
		assertEquals(0, ui.mCustomViewPager.getCurrentItem());
		assertTrue(ui.getTabView(0) instanceof DialTabUI && ui.getTabView(0).isAdded());

		row.getChildAt(2).performClick();
		// Runs the pending main-thread work, so the page switch and the fragment resume finish
		// before the checks.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(2, ui.mCustomViewPager.getCurrentItem());
		assertTrue(ui.getTabView(2) instanceof ContactUI && ui.getTabView(2).isResumed());
	}

	@Test
	public void backFirstClosesAnOpenMenuThenSendsTheAppToTheBackground() throws Exception {
		LauncherUI ui = Registered.launcher();
		RoboMenu bar = new RoboMenu(ui);
		ui.onCreateOptionsMenu(bar);
		// The options menu is built into a RoboMenu, and clicking item 2's action view opens the
		// popup.
		bar.findItem(2).getActionView().performClick(); // "+"
		PopupWindow plus = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(plus.isShowing());
		// The first back press only closes the popup; the second moves the task to the background.
		// Neither press finishes the activity.
		for (int press = 0; press < 2; press++) {
			ui.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			ui.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertFalse(plus.isShowing());
			assertEquals(press == 1, shadowOf(ui).isTaskMovedToBack());
			assertFalse(ui.isFinishing());
		}
	}

	@Test
	public void aMessageFromAFriendShowsAsUnreadOnTheMessageTab() throws Exception {
		// The friend's account is made first, so VOIP holds an account from which to send.
		Registered.account("13800000002", "pw2");
		LauncherUI ui = Registered.launcher();
		// Runs the services the window started, so the VoIP device can receive.
		Registered.startCoreService();
		// The unread badge is the second child of the second tab, the message tab.
		TextView unread = (TextView) ((ViewGroup) ((ViewGroup) ui.mLauncherUITabView.getChildAt(0)).getChildAt(1)).getChildAt(1);
		assertEquals(android.view.View.GONE, unread.getVisibility());

		// The friend's own device sends to the VoIP account made for ME at login.
		Registered.device("13800000002").sendInstanceMessage(Registered.VOIP.get(Registered.ME), "你好", null, null);
		Await.until(() -> unread.getVisibility() == android.view.View.VISIBLE);
		assertEquals("1", unread.getText().toString());
	}
}
