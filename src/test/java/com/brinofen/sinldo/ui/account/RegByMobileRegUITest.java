/*
 * Drives mobile registration end to end against a stub server that is started once for the class
 * and stopped after it. The main path runs from the welcome screen's register button to the
 * RegByMobileRegUI form, then a confirmation dialog, then an SMS wait dialog that times out. It
 * goes on to MobileVerifyUI, where the code the stub server issued is typed in. It then checks the
 * global client state, the nickname stored on the server, and a login with the form's password.
 * The second test shows that form checks stop a short password and a ten-digit number before any
 * code is requested.
 */
package com.brinofen.sinldo.ui.account;

import static com.brinofen.sinldo.ui.account.AccountSteps.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brinofen.sinldo.Await;
import com.brinofen.sinldo.R;
import com.brinofen.sinldo.stub.StubServer;
import com.brinofen.sinldo.ui.LauncherUI;
import com.brinofen.sinldo.ui.account.mobile.MobileVerifyUI;
import com.brinofen.sinldo.ui.base.CCPFormMobileInputView;
import com.brinofen.sinldo.utils.Global;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RegByMobileRegUITest {

	private static StubServer server;

	@BeforeClass
	public static void startServer() {
		server = StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		StubServer.stop();
	}

	/** The form filled in; gives its next button. */
	private static Button fill(RegByMobileRegUI reg, String mobile, String password) {
		// Every call sets all three fields, so calling it again on the same screen replaces the
		// earlier values; the nickname is always the same.
		field(reg, R.id.reg_nick_input_view).setText("张三");
		field(reg, R.id.regbymobile_setpassword_container).setText(password);
		((CCPFormMobileInputView) reg.findViewById(R.id.regbymobilereg_mobile_input_view)).getMobileNumberView().setText(mobile);
		// Returned without a click so a caller can first assert that the form enabled it.
		return (Button) reg.findViewById(R.id.reg_next);
	}

	/** The next dialog with a message (not a progress one). */
	private static AlertDialog dialogAfter(AlertDialog before) throws Exception {
		// The screen may show a progress dialog while it works, so one is skipped, as is the
		// dialog passed in. With null, the first message dialog counts. Passing the previous
		// dialog lets two messages in a row on one screen be told apart.
		Await.until(() -> ShadowAlertDialog.getLatestAlertDialog() != before
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void registersFromTheWelcomeChoiceWithTheSmsCode() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Robolectric.buildActivity(LauncherUI.class, launch).setup();
		LauncherUI welcome = Robolectric.buildActivity(LauncherUI.class, launch).setup().get();
		welcome.findViewById(R.id.welcome_register_btn).performClick();

		// Robolectric records started activities without running them, so the intent is taken here
		// and built into a real activity below.
		Intent toReg = shadowOf(welcome).getNextStartedActivity();
		assertEquals(RegByMobileRegUI.class.getName(), toReg.getComponent().getClassName());
		RegByMobileRegUI reg = Robolectric.buildActivity(RegByMobileRegUI.class, toReg).setup().get();
		// An eleven-digit number with an eight-character password passes the form's checks, so
		// next must be enabled.
		Button next = fill(reg, "13900000201", "abcd1234");
		assertTrue(next.isEnabled());
		next.performClick();
		AlertDialog confirm = dialogAfter(null);
		// The confirmation ends with "+86 " and the number, so the screen adds the default country
		// code when none was typed.
		assertTrue(shadowOf(confirm).getMessage().toString().endsWith("+86 13900000201"));
		// Accepting the confirmation is what sends the code request.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the code is sent: the screen waits for the SMS with the number shown
		Await.until(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.verify_mobile_number) != null);
		assertEquals("+86 13900000201", ((TextView) ShadowAlertDialog.getLatestAlertDialog()
				.findViewById(R.id.verify_mobile_number)).getText().toString());
		// no SMS comes in: the wait runs out and the code is typed on the next screen
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(reg.isFinishing());

		// The verify screen was started by the registration screen, so its intent is read from
		// that screen's shadow.
		Intent toVerify = shadowOf(reg).getNextStartedActivity();
		assertEquals(MobileVerifyUI.class.getName(), toVerify.getComponent().getClassName());
		MobileVerifyUI verify = Robolectric.buildActivity(MobileVerifyUI.class, toVerify).setup().get();
		// during the countdown only its text shows, not the resend link
		assertEquals(View.GONE, verify.findViewById(R.id.mobileverify_resend_bt).getVisibility());
		// No real SMS is sent, so the code is read back from the stub server for the same number.
		field(verify, R.id.bind_mcontact_verify_num).setText(server.smsCode("13900000201"));
		verify.findViewById(R.id.next_btn).performClick();
		// Verification answers asynchronously, so the test polls until the screen finishes instead
		// of checking right after the click.
		Await.until(verify::isFinishing);
		assertEquals(LauncherUI.class.getName(), shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
		// After verifying, the user id is the bare mobile number, without the country code shown
		// on the earlier screens.
		assertEquals("13900000201", Global.clientInfo().getUserid());
		assertTrue(Global.IsActive);
		// the nickname of the form is stored, though no photo was chosen
		Await.until(() -> "张三".equals(server.name("13900000201")));
		// the password of the form went with the code
		AccountSteps.login("13900000201", "abcd1234");
	}

	@Test
	public void shortPasswordAndMalformedNumberSendNoCode() throws Exception {
		// Built without an intent, so the form is reached directly rather than from the welcome
		// screen.
		RegByMobileRegUI reg = Robolectric.buildActivity(RegByMobileRegUI.class).setup().get();
		// The three-character password is rejected before the number is looked at.
		fill(reg, "13900000202", "abc").performClick();
		AlertDialog tip = dialogAfter(null);
		assertEquals(reg.getString(R.string.verify_password_tip), shadowOf(tip).getMessage().toString());

		// The password is now valid and the number has only ten digits, so the format error shows;
		// the tip dialog is passed so it is not matched again.
		fill(reg, "1390000020", "abcd1234").performClick();
		AlertDialog format = dialogAfter(tip);
		assertEquals(reg.getString(R.string.regbymobile_reg_mobile_format_err_msg), shadowOf(format).getMessage().toString());
		// A null code means no request reached the stub server, and the form stays open.
		assertNull(server.smsCode("1390000020"));
		assertFalse(reg.isFinishing());
	}
}
