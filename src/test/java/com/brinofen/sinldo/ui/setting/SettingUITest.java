/*
 * Checks the settings screen: which rows it shows, what each opens, the update badge on the about
 * row, and logout. A stub server is started once for the class. Rows reads and taps the screen's
 * preference list by key.
 */
package com.brinofen.sinldo.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.brinofen.sinldo.Await;
import com.brinofen.sinldo.R;
import com.brinofen.sinldo.sqlite.SQLiteManager;
import com.brinofen.sinldo.stub.StubServer;
import com.brinofen.sinldo.ui.Registered;
import com.brinofen.sinldo.ui.account.AccountSteps;
import com.brinofen.sinldo.ui.preference.CCPPreferenceSettings;
import com.brinofen.sinldo.ui.preference.CCPPreferences;
import com.brinofen.sinldo.ui.preference.SystemConfigPrefs;
import com.brinofen.sinldo.utils.Global;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class SettingUITest {

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		StubServer.stop();
	}

	@Test
	public void logoutForgetsTheAccountAndTheNextStartAsksForTheLogin() throws Exception {
		// Creates the account on the stub and logs it in before the screen opens.
		Registered.account("13900000501", "abcd1234");
		AccountSteps.login("13900000501", "abcd1234");
		SettingUI ui = Robolectric.buildActivity(SettingUI.class).setup().get();
		Rows.tap(ui, "settings_logout");
		// Logout is confirmed through the menu_logout view in the dialog. The process being killed
		// is the sign that logout finished, after which the account must be gone from memory and
		// the database, and the active flag must be cleared.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.menu_logout).performClick();
		Await.until(() -> ShadowProcess.wasKilled(Process.myPid()));
		assertNull(Global.clientInfo());
		assertNull(SQLiteManager.getInstance().queryClientAuthInfo());
		assertFalse(Global.IsActive);
		// what LauncherUI reads on the next start to send the user to the login
		assertFalse(CCPPreferences.getSharedPreferences().getBoolean(CCPPreferenceSettings.SETTINGS_REGIST_ISACTIVE.getId(), true));
	}

	@Test
	public void theSettingsShowTheirRowsAndEachRowOpensItsScreen() {
		SettingUI ui = Robolectric.buildActivity(SettingUI.class).setup().get();
		// The five keys in list order, joined with spaces as Rows.keys joins them.
		assertEquals("settings_account_info settings_notification_preference settings_about_system settings_about_ccp settings_logout",
				Rows.keys(ui));
		// the account row (HeadImgNewPreference) without a head image shows the tip, not the image mask
		View account = Rows.view(ui, "settings_account_info");
		assertEquals("账号信息", ((TextView) account.findViewById(android.R.id.title)).getText().toString());
		assertEquals(View.VISIBLE, account.findViewById(R.id.no_header_icon_tip).getVisibility());
		assertEquals(View.GONE, account.findViewById(R.id.mask_header_icon).getVisibility());

		// Each tap must start its paired activity. getNextStartedActivity takes the started
		// intents one at a time, so each check sees only its own tap.
		String[][] opens = { { "settings_account_info", SettingsAccountInfoUI.class.getName() },
				{ "settings_notification_preference", SettingsNotificationUI.class.getName() },
				{ "settings_about_system", SettingsAboutSystemUI.class.getName() },
				{ "settings_about_ccp", SettingsAboutCCPUI.class.getName() } };
		for (String[] row : opens) {
			Rows.tap(ui, row[0]);
			assertEquals(row[1], shadowOf(ui).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void theAboutRowCarriesTheNewBadgeOnlyWhileAnUpdateIsFlagged() {
		SettingUI plain = Robolectric.buildActivity(SettingUI.class).setup().get();
		// Without the version_update flag, the badge on the about row is hidden.
		assertEquals(View.GONE, Rows.view(plain, "settings_about_ccp").findViewById(R.id.preference_newly).getVisibility());

		// With the flag set, a newly built screen must show the badge with the text NEW.
		SystemConfigPrefs.getSystemConfigPrefsEdit().putBoolean("version_update", true).commit();
		SettingUI flagged = Robolectric.buildActivity(SettingUI.class).setup().get();
		TextView badge = (TextView) Rows.view(flagged, "settings_about_ccp").findViewById(R.id.preference_newly);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("NEW", badge.getText().toString());
	}
}
