/*
 * Tests the SMS flows of MobileInputUI and MobileVerifyUI for the two mobile_input_purpose values:
 * 1 logs in by SMS and 2 sets a new password. submit builds the input screen, types the number and
 * clicks menu item 0. verifyScreen waits for the started activity and builds the verify screen
 * from it, where the code issued by the stub server is typed. When verification leads to
 * RegByMobileSetPwdUI, setPassword drives that screen and hands its result back to the verify
 * screen by hand. The flows end with the launcher started, and the tests check this through
 * Global.clientInfo or a fresh login.
 */
package com.brinofen.sinldo.ui.account.mobile;

import static com.brinofen.sinldo.ui.account.AccountSteps.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.brinofen.sinldo.Await;
import com.brinofen.sinldo.R;
import com.brinofen.sinldo.stub.StubServer;
import com.brinofen.sinldo.ui.LauncherUI;
import com.brinofen.sinldo.ui.Registered;
import com.brinofen.sinldo.ui.account.AccountSteps;
import com.brinofen.sinldo.ui.account.RegByMobileSetPwdUI;
import com.brinofen.sinldo.ui.base.CCPFormMobileInputView;
import com.brinofen.sinldo.utils.Global;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MobileInputUITest {

	/**
	 * Shared by all tests to read issued codes; set once before the class runs.
	 */
	private static StubServer server;

	@BeforeClass
	public static void startServer() {
		server = StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		StubServer.stop();
	}

	/** MobileInputUI for the purpose (1 log in by SMS, 2 new password) with the number typed and "next" tapped. */
	private static MobileInputUI submit(int purpose, String mobile) {
		// The purpose extra decides whether a verified code logs in or leads to setting a new
		// password.
		MobileInputUI ui = Robolectric.buildActivity(MobileInputUI.class,
				new Intent().putExtra("mobile_input_purpose", purpose)).setup().get();
		EditText number = ((CCPFormMobileInputView) ui.findViewById(R.id.regbymobilereg_mobile_input_view)).getMobileNumberView();
		number.setText(mobile);
		((RoboMenuItem) AccountSteps.menuItem(ui, 0)).click();
		return ui;
	}

	/** The verification screen that MobileInputUI opens once the server has sent the code. */
	private static MobileVerifyUI verifyScreen(MobileInputUI input) throws Exception {
		// The code request is asynchronous. peek waits without taking the intent, so the get below
		// still receives it.
		Await.until(() -> shadowOf(input).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(MobileVerifyUI.class, shadowOf(input).getNextStartedActivity()).setup().get();
	}

	private static String startedBy(Activity ui) {
		// Taking the intent consumes it, so each call answers for the next started activity only.
		return shadowOf(ui).getNextStartedActivity().getComponent().getClassName();
	}

	/** The password screen that the verification screen opened: the password typed, and its answer handed back. */
	private static void setPassword(MobileVerifyUI verify, String password) {
		Intent toSetPwd = shadowOf(verify).getNextStartedActivity();
		assertEquals(RegByMobileSetPwdUI.class.getName(), toSetPwd.getComponent().getClassName());
		RegByMobileSetPwdUI setPwd = Robolectric.buildActivity(RegByMobileSetPwdUI.class, toSetPwd).setup().get();
		((EditText) setPwd.findViewById(R.id.regbymobilereg_pass_et)).setText(password);
		((EditText) setPwd.findViewById(R.id.regbymobilereg_pass_again_et)).setText(password);
		AccountSteps.menuItem(setPwd, 0).getActionView().performClick();
		// Checked right after the click with no wait, so a valid password finishes the screen
		// synchronously.
		assertTrue(setPwd.isFinishing());
		// Robolectric does not pass results between separately built activities, so the result
		// intent is delivered to the verify screen with its request intent.
		shadowOf(verify).receiveResult(toSetPwd, Activity.RESULT_OK, shadowOf(setPwd).getResultIntent());
	}

	@Test
	public void logsInWithTheSmsCode() throws Exception {
		// The number must already be registered for purpose 1 to log straight in rather than ask
		// to register.
		Registered.account("13900000301", "abcd1234");
		MobileVerifyUI verify = verifyScreen(submit(1, "13900000301"));
		field(verify, R.id.bind_mcontact_verify_num).setText(server.smsCode("13900000301"));
		verify.findViewById(R.id.next_btn).performClick();
		Await.until(verify::isFinishing);
		assertEquals(LauncherUI.class.getName(), startedBy(verify));
		assertEquals("13900000301", Global.clientInfo().getUserid());

		// the country code typed without its plus, in a number that holds its digits
		Registered.account("13986000305", "abcd1234");
		MobileInputUI input = Robolectric.buildActivity(MobileInputUI.class,
				new Intent().putExtra("mobile_input_purpose", 1)).setup().get();
		CCPFormMobileInputView row = (CCPFormMobileInputView) input.findViewById(R.id.regbymobilereg_mobile_input_view);
		// The country code is typed as "86" without a plus. The number itself holds "86" after its
		// first four digits, and the user id must still come out as the full eleven digits.
		row.getCountryCodeView().setText("86");
		row.getMobileNumberView().setText("13986000305");
		((RoboMenuItem) AccountSteps.menuItem(input, 0)).click();
		verify = verifyScreen(input);
		field(verify, R.id.bind_mcontact_verify_num).setText(server.smsCode("13986000305"));
		verify.findViewById(R.id.next_btn).performClick();
		Await.until(verify::isFinishing);
		assertEquals("13986000305", Global.clientInfo().getUserid());
	}

	@Test
	public void theCountdownRunsOnceAndEndsWithTheScreen() throws Exception {
		Registered.account("13900000306", "abcd1234");
		MobileInputUI input = submit(1, "13900000306");
		Await.until(() -> shadowOf(input).peekNextStartedActivity() != null);
		ActivityController<MobileVerifyUI> screen = Robolectric.buildActivity(MobileVerifyUI.class,
				shadowOf(input).getNextStartedActivity()).setup();
		TextView counting = (TextView) screen.get().findViewById(R.id.mobileverify_counting_tv);
		// a code sent again at once: the count goes on one second a second
		screen.newIntent(new Intent().putExtra("notification_type", "no_reg_notification"));
		// The sleep is real time before the main looper is drained. The digits of the countdown
		// text must then still read 28 or more, so a resend must not make the count fall faster
		// than one a second.
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(counting.getText().toString(), Integer.parseInt(counting.getText().toString().replaceAll("\\D", "")) >= 28);

		// Once the screen is destroyed, the text must not change over the next 1.5 seconds, so the
		// countdown stops with the screen.
		screen.pause().stop().destroy();
		String left = counting.getText().toString();
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(left, counting.getText().toString());
	}

	@Test
	public void smsLoginOfANewNumberRegistersItWithAPassword() throws Exception {
		// This number was never registered, so an SMS login has to offer registration.
		MobileVerifyUI verify = verifyScreen(submit(1, "13900000304"));
		field(verify, R.id.bind_mcontact_verify_num).setText(server.smsCode("13900000304"));
		verify.findViewById(R.id.next_btn).performClick();
		// Read right after the click with no wait; the dialog's message is the resource asking to
		// register the new number.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(verify.getString(R.string.loginby_new_mobile_need_reg), shadowOf(ask).getMessage().toString());
		// Accepting makes the verify screen start the password screen, and the account is created
		// with that password.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		setPassword(verify, "newpass99");
		Await.until(verify::isFinishing);
		assertEquals(LauncherUI.class.getName(), startedBy(verify));
		AccountSteps.login("13900000304", "newpass99");
	}

	@Test
	public void setsANewPasswordWithTheSmsCode() throws Exception {
		Registered.account("13900000302", "abcd1234");
		MobileVerifyUI verify = verifyScreen(submit(2, "13900000302"));
		field(verify, R.id.bind_mcontact_verify_num).setText(server.smsCode("13900000302"));
		verify.findViewById(R.id.next_btn).performClick();
		setPassword(verify, "newpass99");
		Await.until(verify::isFinishing);
		// The expected success text is a toast, and the launcher is then started.
		assertEquals("重置密码成功", ShadowToast.getTextOfLatestToast());
		assertEquals(LauncherUI.class.getName(), startedBy(verify));
		AccountSteps.login("13900000302", "newpass99");

		// the code typed and sent with the keyboard's Done
		verify = verifyScreen(submit(2, "13900000302"));
		field(verify, R.id.bind_mcontact_verify_num).setText(server.smsCode("13900000302"));
		// The keyboard's Done action on the code field submits the same way as the next button.
		field(verify, R.id.bind_mcontact_verify_num).onEditorAction(EditorInfo.IME_ACTION_DONE);
		// A second new password different from the first, so the login below proves the password
		// changed again.
		setPassword(verify, "newpass88");
		Await.until(verify::isFinishing);
		AccountSteps.login("13900000302", "newpass88");
	}

	@Test
	public void malformedNumberOrWrongCodeIsRefused() throws Exception {
		// Unlike the registration form, this screen reports the ten-digit number with a toast, and
		// it requests no code and starts nothing.
		MobileInputUI input = submit(1, "1390000030");
		assertEquals(input.getString(R.string.regbymobile_reg_mobile_format_err_msg), ShadowToast.getTextOfLatestToast());
		assertNull(server.smsCode("1390000030"));
		assertNull(shadowOf(input).getNextStartedActivity());

		Registered.account("13900000303", "abcd1234");
		MobileVerifyUI verify = verifyScreen(submit(1, "13900000303"));
		String code = server.smsCode("13900000303");
		// Picks a six-digit code that cannot match the issued one: "000001" when the code ends in
		// 0, otherwise "000000"; for example, issued "123450" gives "000001".
		field(verify, R.id.bind_mcontact_verify_num).setText(code.endsWith("0") ? "000001" : "000000");
		verify.findViewById(R.id.next_btn).performClick();
		// The wrong-code toast arrives asynchronously; afterwards the screen stays open and no
		// client info is set.
		Await.until(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(verify.isFinishing());
		assertNull(Global.clientInfo());
	}
}
