/*
 * Checks password login on LoginUI against the stub server, which is started once for the class. A
 * made account logs in through the shared steps, leaving the user id, a VoIP account, the active
 * flag and the saved mobile in preferences. A second case shows that the login button stays
 * disabled until a password is typed. A wrong password gets the 密码错误 toast, and an unknown number
 * gets 帐号不存在. After both refusals the screen stays open and no client info is set.
 */
package com.brinofen.sinldo.ui.account;

import static com.brinofen.sinldo.ui.account.AccountSteps.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.brinofen.sinldo.Await;
import com.brinofen.sinldo.R;
import com.brinofen.sinldo.stub.StubServer;
import com.brinofen.sinldo.ui.Registered;
import com.brinofen.sinldo.ui.preference.CCPPreferenceSettings;
import com.brinofen.sinldo.ui.preference.CCPPreferences;
import com.brinofen.sinldo.utils.Global;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginUITest {

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		StubServer.stop();
	}

	@Test
	public void passwordLoginStoresTheAccountAndOpensTheMainScreen() throws Exception {
		Registered.account("13900000101", "abcd1234");
		AccountSteps.login("13900000101", "abcd1234");
		assertEquals("13900000101", Global.clientInfo().getUserid());
		// The stub server's VoIP accounts start with 8001.
		assertTrue(Global.clientInfo().getVoipAccount().startsWith("8001"));
		assertTrue(Global.IsActive);
		// The mobile is kept in shared preferences under the registered-mobile setting.
		assertEquals("13900000101", CCPPreferences.getSharedPreferences()
				.getString(CCPPreferenceSettings.SETTINGS_REGIST_MOBILE.getId(), null));
	}

	@Test
	public void wrongPasswordOrUnknownAccountIsRefused() throws Exception {
		Registered.account("13900000102", "abcd1234");
		LoginUI ui = Robolectric.buildActivity(LoginUI.class).setup().get();
		Button login = (Button) ui.findViewById(R.id.login_btn);
		field(ui, R.id.login_account_auto).setText("13900000102");
		// The login button stays disabled while only the number is filled.
		assertFalse(login.isEnabled());
		field(ui, R.id.login_password_et).setText("wrong");
		assertTrue(login.isEnabled());
		login.performClick();
		Await.until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));

		// An unknown number, still with the wrong password, is refused for the account instead.
		field(ui, R.id.login_account_auto).setText("13900000199");
		login.performClick();
		Await.until(() -> "帐号不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ui.isFinishing());
		// After both refusals no client info has been set.
		assertNull(Global.clientInfo());
	}
}
