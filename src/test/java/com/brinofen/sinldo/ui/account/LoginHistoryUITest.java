/*
 * Checks the login history screen after one successful login with a made account. The screen shows
 * the saved number with a +86 prefix. A wrong password submitted from the keyboard's done action
 * gets the 密码错误 toast and leaves the screen open. The right password through the login button
 * finishes the screen, opens the main screen, and sets the logged-in user id.
 */
package com.brinofen.sinldo.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.brinofen.sinldo.Await;
import com.brinofen.sinldo.R;
import com.brinofen.sinldo.stub.StubServer;
import com.brinofen.sinldo.ui.LauncherUI;
import com.brinofen.sinldo.ui.Registered;
import com.brinofen.sinldo.utils.Global;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginHistoryUITest {

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		StubServer.stop();
	}

	@Test
	public void theSavedNumberLogsInWithItsPasswordOnly() throws Exception {
		Registered.account("13900000601", "abcd1234");
		AccountSteps.login("13900000601", "abcd1234");
		LoginHistoryUI ui = Robolectric.buildActivity(LoginHistoryUI.class).setup().get();
		// The number saved by the earlier login is shown with its country prefix.
		assertEquals("+86 13900000601", ((TextView) ui.findViewById(R.id.login_account_auto)).getText().toString());

		EditText password = (EditText) ui.findViewById(R.id.login_password_et);
		password.setText("abcd9999");
		// The keyboard's done action submits the login like the button does.
		password.onEditorAction(EditorInfo.IME_ACTION_DONE);
		Await.until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ui.isFinishing());

		password.setText("abcd1234");
		ui.findViewById(R.id.login_btn).performClick();
		Await.until(ui::isFinishing);
		assertEquals(LauncherUI.class.getName(), shadowOf(ui).getNextStartedActivity().getComponent().getClassName());
		// The logged-in user is the saved number, without its prefix.
		assertEquals("13900000601", Global.clientInfo().getUserid());
	}
}
