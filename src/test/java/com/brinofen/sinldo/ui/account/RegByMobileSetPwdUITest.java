/*
 * Tests RegByMobileSetPwdUI, both when it is reached from the account settings of a logged-in user
 * and when it is opened directly with the set_password extra. The enter helper fills both password
 * fields and clicks the action view of the first menu item, which is how the screen submits. A
 * success is proved by RESULT_OK, by the encrypted password in shared preferences and by a login
 * with the new password. Each refusal is read from the message of the latest alert dialog.
 */
package com.brinofen.sinldo.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.brinofen.sinldo.Await;
import com.brinofen.sinldo.R;
import com.brinofen.sinldo.stub.StubServer;
import com.brinofen.sinldo.ui.Registered;
import com.brinofen.sinldo.ui.preference.CCPPreferenceSettings;
import com.brinofen.sinldo.ui.preference.CCPPreferences;
import com.brinofen.sinldo.ui.setting.SettingsAccountInfoUI;
import com.brinofen.sinldo.utils.GenerateUtils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RegByMobileSetPwdUITest {

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		StubServer.stop();
	}

	private static void enter(RegByMobileSetPwdUI ui, String password, String again) {
		((EditText) ui.findViewById(R.id.regbymobilereg_pass_et)).setText(password);
		((EditText) ui.findViewById(R.id.regbymobilereg_pass_again_et)).setText(again);
		// The submit control is the action view of menu item 0, not a view in the layout, so it is
		// clicked through AccountSteps.menuItem.
		AccountSteps.menuItem(ui, 0).getActionView().performClick();
	}

	@Test
	public void changesThePasswordFromTheAccountSettings() throws Exception {
		// The account must exist and be logged in for the settings screen to show it and to offer
		// the password change.
		Registered.account("13900000401", "abcd1234");
		AccountSteps.login("13900000401", "abcd1234");
		SettingsAccountInfoUI info = Robolectric.buildActivity(SettingsAccountInfoUI.class).setup().get();
		info.findViewById(R.id.account_modify_pwd_btn).performClick();
		Intent toSetPwd = shadowOf(info).getNextStartedActivity();
		assertEquals(RegByMobileSetPwdUI.class.getName(), toSetPwd.getComponent().getClassName());

		RegByMobileSetPwdUI ui = Robolectric.buildActivity(RegByMobileSetPwdUI.class, toSetPwd).setup().get();
		// The screen shows the logged-in mobile number as the user name.
		assertEquals("13900000401", ((TextView) ui.findViewById(R.id.username_tv)).getText().toString());
		enter(ui, "newpass99", "newpass99");
		Await.until(ui::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(ui).getResultCode());
		// The stored value is compared with GenerateUtils.cryptosPass of the new password rather
		// than a literal, so the test follows whatever encoding that method applies.
		assertEquals(GenerateUtils.cryptosPass("newpass99"), CCPPreferences.getSharedPreferences()
				.getString(CCPPreferenceSettings.SETTINGS_CONTACT_BACKUP_VALIDATE.getId(), null));
		AccountSteps.login("13900000401", "newpass99");
	}

	@Test
	public void refusesPasswordsThatBreakTheRules() {
		RegByMobileSetPwdUI ui = Robolectric.buildActivity(RegByMobileSetPwdUI.class,
				new Intent().putExtra("set_password", true)).setup().get();
		// Each row holds password, confirmation and expected message. The rows are a mismatch, 17
		// characters (over 16), all digits, 3 characters, and Chinese characters, whose message
		// comes from a resource.
		String[][] cases = { { "abcd1234", "abcd1235", "两次输入的密码不一致" }, { "abcdefgh123456789", "abcdefgh123456789", "密码长度应为4到16位" },
				{ "12345678", "12345678", "密码不能全为数字" }, { "abc", "abc", "密码至少4位" },
				{ "密码abcd", "密码abcd", ui.getString(R.string.verify_password_using_chinese) } };
		for (String[] c : cases) {
			enter(ui, c[0], c[1]);
			// The password is the assertion message, so a failure names the case; all cases run on
			// the same screen one after another.
			assertEquals(c[0], c[2], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		}
		// No case is accepted, so the screen never finishes.
		assertFalse(ui.isFinishing());
	}
}
