/*
 * Checks the feedback screen against a stub server that is started once for the class, with a
 * registered account logged in before each test. send() builds the screen, types the text and
 * clicks its first menu item. Each test then reads the latest dialog and the feedback the stub
 * holds for Registered.ME.
 */
package com.brinofen.sinldo.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.brinofen.sinldo.Await;
import com.brinofen.sinldo.R;
import com.brinofen.sinldo.stub.StubServer;
import com.brinofen.sinldo.ui.Registered;
import com.brinofen.sinldo.ui.account.AccountSteps;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SendFeedBackUITest {

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		StubServer.stop();
	}

	@Before
	public void login() throws Exception {
		Registered.login();
	}

	@Test
	public void theFeedbackIsStoredOnTheServerAndTheUserThanked() throws Exception {
		SendFeedBackUI ui = send("很好用，希望增加视频会议");
		Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("感谢你的反馈！", shadowOf(thanks).getMessage().toString());
		// start() gives back the stub, whose stored feedback for the account must be exactly this
		// one text.
		assertEquals("[很好用，希望增加视频会议]", StubServer.start().feedback(Registered.ME).toString());
		thanks.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the thanks dialog must finish the screen.
		assertTrue(ui.isFinishing());
	}

	@Test
	public void emptyFeedbackIsNotSentAndAFailedSendIsReported() throws Exception {
		Dialog before = ShadowDialog.getLatestDialog();
		SendFeedBackUI ui = send("");
		assertSame(before, ShadowDialog.getLatestDialog()); // no progress: nothing sent

		// With the stub stopped, the send must end in the failure dialog. The finally block
		// restarts the stub so that the checks below and the class's later tests find it running.
		StubServer.stop();
		try {
			send("服务器不在");
			Await.until(() -> "反馈提交失败，请稍后重试".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		} finally {
			StubServer.start();
		}
		assertFalse(ui.isFinishing());
		// The screen stays open, and the stub must hold no feedback from either the empty text or
		// the failed send.
		assertEquals("[]", StubServer.start().feedback(Registered.ME).toString());
	}

	private static SendFeedBackUI send(String text) {
		SendFeedBackUI ui = Robolectric.buildActivity(SendFeedBackUI.class).setup().get();
		((EditText) ui.findViewById(R.id.content)).setText(text);
		((RoboMenuItem) AccountSteps.menuItem(ui, 0)).click();
		return ui;
	}
}
