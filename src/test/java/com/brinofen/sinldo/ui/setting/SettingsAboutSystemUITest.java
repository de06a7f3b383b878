/*
 * Three independent tests of the system settings screen: clearing local data, backing up contacts,
 * and the earpiece playback mode. Only the backup test needs the StubServer; it starts and logs in
 * inside the test and stops the server in a finally block. The other two run against local state
 * only: the SQLite store, broadcasts, and default shared preferences.
 */
package com.brinofen.sinldo.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import com.brinofen.sinldo.Await;
import com.brinofen.sinldo.R;
import com.brinofen.sinldo.model.im.IMessageDetail;
import com.brinofen.sinldo.sqlite.SQLiteManager;
import com.brinofen.sinldo.stub.StubServer;
import com.brinofen.sinldo.ui.Registered;
import com.brinofen.sinldo.ui.base.preference.CheckBoxPreference;
import com.brinofen.sinldo.ui.plugin.bakup.ui.ContactSync;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsAboutSystemUITest {

	@Test
	public void clearingAllMessagesEmptiesTheConversationsAndTellsTheMessageViews() throws Exception {
		// The same timestamp fills both time fields of the seeded message.
		long now = System.currentTimeMillis();
		// Seeds one message for contact 80010000002, so a conversation exists to be cleared.
		SQLiteManager.getInstance().insertIMessage(new IMessageDetail(0, "m1", 0, 1, 1, 0, 0, "13800000002",
				"80010000002", "钱丽", "你好", now, now, null, null, null, null, 0), 1);
		long thread = SQLiteManager.getInstance().querySessionIdForByContactId("80010000002");
		// Checks the precondition: exactly one message in that conversation before the reset.
		assertEquals(1, SQLiteManager.getInstance().qureyIMCountForSession(thread));

		SettingsAboutSystemUI ui = Robolectric.buildActivity(SettingsAboutSystemUI.class).setup().get();
		Rows.tap(ui, "settings_reset");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定清空本地缓存数据吗？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Clearing finishes asynchronously; the broadcast to the message views marks its end.
		Await.until(() -> !shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
		assertEquals("com.brinofen.sinldo.intent.CASIntent.INTENT_IM_RECIVE",
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
		// A session id of 0 means no conversation is left for the contact.
		assertEquals(0, SQLiteManager.getInstance().querySessionIdForByContactId("80010000002"));
		// The old thread id is queried too, since the conversation's messages must be gone and not
		// merely unlinked.
		assertEquals(0, SQLiteManager.getInstance().qureyIMCountForSession(thread));
	}

	@Test
	public void theContactsBackupUploadsThePhoneBook() throws Exception {
		// The returned server is kept so the test can read the contacts it received.
		StubServer server = StubServer.start();
		try {
			Registered.login();
			SettingsAboutSystemUI ui = Robolectric.buildActivity(SettingsAboutSystemUI.class).setup().get();
			Rows.tap(ui, "settings_bak_cbook");
			// ContactSync is built from the intent the settings screen started, so it gets the
			// same extras.
			ContactSync sync = Robolectric.buildActivity(ContactSync.class, shadowOf(ui).getNextStartedActivity()).setup().get();
			sync.findViewById(R.id.contact_sync_btn).performClick();
			// contacts() stays null until an upload for this account arrives.
			Await.until(() -> server.contacts(Registered.ME) != null);
			// Three entries, each a name with its list of phones, compared in this order.
			assertEquals("[{name=钱丽, phones=[13800000002]}, {name=孙伟, phones=[13800000003]}, {name=张三, phones=[13900000009]}]",
					server.contacts(Registered.ME).toString());
		} finally {
			StubServer.stop();
		}
	}

	@Test
	public void theEarpieceModeIsKeptAndShownCheckedWhenTheScreenOpensAgain() {
		SettingsAboutSystemUI ui = Robolectric.buildActivity(SettingsAboutSystemUI.class).setup().get();
		// A fresh screen starts unchecked, so the later checked state can only come from the saved
		// preference.
		assertEquals(false, ((CheckBoxPreference) ui.getIPreferenceScreen().getBasePreference("settings_voice_play_mode")).isChecked());
		Rows.tap(ui, "settings_voice_play_mode");
		assertTrue(PreferenceManager.getDefaultSharedPreferences(ui).getBoolean("settings_voice_play_mode", false));

		// A second, separate activity proves the value is read back from storage, not held in the
		// first one's views.
		SettingsAboutSystemUI again = Robolectric.buildActivity(SettingsAboutSystemUI.class).setup().get();
		assertTrue(((CheckBoxPreference) again.getIPreferenceScreen().getBasePreference("settings_voice_play_mode")).isChecked());
	}
}
