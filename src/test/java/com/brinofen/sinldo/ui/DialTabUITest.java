/*
 * Drives the dial tab of a logged-in main window under Robolectric, against the stub server that
 * is started once for the class. Before each test, a fresh main window is built with accounts for
 * the user and 13800000002, and the core service is run until that number's contact state is
 * stored. The tab's digit field and list are looked up once, and each test works through them. The
 * dial helper types digits and polls until the list holds the expected names in order, or until
 * the no-match view shows. One test covers search and the SMS offer; the other covers calling and
 * deleting a log entry.
 */
package com.brinofen.sinldo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.brinofen.sinldo.Await;
import com.brinofen.sinldo.R;
import com.brinofen.sinldo.sqlite.SQLiteManager;
import com.brinofen.sinldo.sqlite.UserSipInfoStorage;
import com.brinofen.sinldo.stub.StubServer;
import com.brinofen.sinldo.ui.base.CCPPullToRefreshListView;
import com.brinofen.sinldo.ui.base.InputPadView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialTabUITest {

	private LauncherUI ui;
	private DialTabUI dial;
	private EditText digits;
	private ListView list;

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		StubServer.stop();
	}

	@Before
	public void openTheDialTab() throws Exception {
		ui = Registered.launcher("13800000002");
		Registered.startCoreService();
		// Waits for the core service to store 13800000002's state, so both tests start only after
		// contact states have synced.
		Await.until(() -> UserSipInfoStorage.getInstance().queryContactState("13800000002") != null);
		dial = (DialTabUI) ui.getTabView(0);
		digits = ((InputPadView) dial.getView().findViewById(R.id.dialpad_view)).getEditText();
		list = ((CCPPullToRefreshListView) dial.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}

	/** Types the digits and waits until the contacts matching them are listed. */
	private void dial(String text, String... names) throws Exception {
		digits.setText(text);
		Await.until(() -> {
			// With no names given, success means the no-match view is visible rather than any list
			// rows.
			if (names.length == 0) {
				View none = dial.getView().findViewById(R.id.list_item_dial_search_nullview);
				return none != null && none.getVisibility() == View.VISIBLE;
			}
			DialTabUI.ContactSeacherApapter found = dial.mSeacherApapter;
			// The list must be showing the search adapter, not the call log adapter, and hold
			// exactly as many rows as names are given.
			if (list.getAdapter() != found || found.getCount() != names.length) {
				return false;
			}
			// Names are compared in order, so "742" with only 钱丽 passes only when she is the
			// single row.
			for (int i = 0; i < names.length; i++) {
				if (!names[i].equals(found.getItem(i).getName())) {
					return false;
				}
			}
			return true;
		});
	}

	@Test
	public void digitsFindPhoneContactsByNumberOrNameKeysAndNoMatchOffersAnSms() throws Exception {
		dial("742", "钱丽"); // q-i-a: 钱丽 by the keys of her name
		// While digits are typed, the tab bar is hidden.
		assertEquals(View.GONE, ui.mLauncherUITabView.getVisibility());

		dial("97", "张三"); // z-s: by the keys of his name's initials
		dial("0003", "孙伟"); // by number

		// "55555" matches no contact number and no name keys in the phone book.
		dial("55555");
		assertEquals(View.GONE, list.getVisibility());
		dial.getView().findViewById(R.id.search_nullview_send_sms).performClick();
		Intent sms = shadowOf(ui).getNextStartedActivity();
		assertEquals("smsto:55555", sms.getDataString());
		// Sending the SMS also clears the typed digits.
		assertEquals("", digits.getText().toString());
		// Runs the posted main-thread work, so the list can switch back to the call log adapter
		// and the tab bar can show again.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(list.getAdapter() == dial.mAdapter && list.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, ui.mLauncherUITabView.getVisibility());
	}

	@Test
	public void callingAnAppUserLogsTheCallAndDeletingTheEntryRemovesIt() throws Exception {
		// Typing 张三's full number finds him by number, but the arrow then refuses the call with a
		// toast.
		dial("13900000009", "张三"); // 张三 has no account: no call, nothing logged
		dial.mSeacherApapter.getView(0, null, list).findViewById(R.id.ivArrow).performClick();
		assertEquals("对方尚未使用本应用，无法拨打网络电话", ShadowToast.getTextOfLatestToast());

		dial("742", "钱丽");
		dial.mSeacherApapter.getView(0, null, list).findViewById(R.id.ivArrow).performClick();
		AlertDialog wifi = ShadowAlertDialog.getLatestAlertDialog(); // not on Wi-Fi: asked first
		// The dialog may not appear, so its positive button is clicked only when it is showing.
		if (wifi != null && wifi.isShowing() && wifi.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
			wifi.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		// the call log is read again while 钱丽 is listed: she stays listed and opens on a tap
		Await.until(() -> dial.mAdapter.getCount() == 1);
		list.performItemClick(null, 0, 0);
		// The opened screen gets rawContactId 1, which is 钱丽's contact id in the phone book.
		assertEquals(1L, shadowOf(ui).getNextStartedActivity().getLongExtra("rawContactId", 0));
		// Emptying the digits brings back the call log adapter.
		digits.setText("");
		Await.until(() -> dial.mAdapter.getCount() == 1);
		assertEquals("钱丽", dial.mAdapter.getItem(0).getName());
		assertEquals(2, dial.mAdapter.getItem(0).getCallType());

		View row = dial.mAdapter.getView(0, null, list);
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 删除记录
		// Confirms the deletion.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(0, dial.mAdapter.getCount());
		// The entry is gone from the database too, not only from the adapter.
		assertTrue(SQLiteManager.getInstance().queryVoipCalls().isEmpty());
	}
}
