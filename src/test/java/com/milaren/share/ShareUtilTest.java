/*
 * Opens the logged-in launcher, then reaches the share board through the menu key and the menu's
 * third row. It checks that the board shows and has seven items. It then checks that the back key
 * closes only the board, while the launcher stays open. ShareUtil.isShowing() is static, so it
 * shows the board's state across the whole process.
 */
package com.milaren.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.brinofen.sinldo.stub.StubServer;
import com.brinofen.sinldo.ui.LauncherUI;
import com.brinofen.sinldo.ui.Registered;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilTest {

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		StubServer.stop();
	}

	@Test
	public void shareFromTheMainMenuShowsTheBoardAndBackClosesIt() throws Exception {
		LauncherUI launcher = Registered.launcher();
		assertFalse(ShareUtil.isShowing());
		// The menu opens on the key's ACTION_UP, not on ACTION_DOWN.
		launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView rows = (ListView) menu.getContentView();
		// Position 2 with id 2 is the menu's third row.
		rows.performItemClick(null, 2, 2); // 分享
		assertTrue(ShareUtil.isShowing());
		assertEquals(7, ((android.view.ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView()).getChildCount());

		// Back returns true because the board takes the key, so the launcher is not finished.
		assertTrue(launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(ShareUtil.isShowing());
		assertFalse(launcher.isFinishing());
	}
}
