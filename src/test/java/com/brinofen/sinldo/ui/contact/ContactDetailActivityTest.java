/*
 * Tests ContactDetailActivity, which takes a contact id from the rawContactId extra. It is opened
 * both from the contacts tab and directly through open, after Registered.friends has seeded the
 * phone book and the server accounts. Registered.Contacts.add appends data rows to contact 3. rows
 * flattens the detail rows into text, and choose taps a number in the choice dialog shown when a
 * contact has more than one. The tests cover the SMS, chat, network call and video actions,
 * contacts without the app, bad ids, and the options menu that edits or deletes the phone-book
 * entry.
 */
package com.brinofen.sinldo.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinofen.sinldo.Await;
import com.brinofen.sinldo.R;
import com.brinofen.sinldo.sqlite.SQLiteManager;
import com.brinofen.sinldo.stub.StubServer;
import com.brinofen.sinldo.ui.ContactUI;
import com.brinofen.sinldo.ui.LauncherUI;
import com.brinofen.sinldo.ui.Registered;
import com.brinofen.sinldo.ui.base.CCPPullToRefreshListView;
import com.brinofen.sinldo.ui.im.ChattingUI;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactDetailActivityTest {

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		StubServer.stop();
	}

	/**
	 * A Long is put as a long extra and an Integer as an int extra, and with null no extra is put
	 * at all. Any other type fails the cast.
	 */
	static ContactDetailActivity open(Object id) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ContactDetailActivity.class);
		if (id instanceof Long) {
			it.putExtra("rawContactId", (Long) id);
		} else if (id != null) {
			it.putExtra("rawContactId", (Integer) id);
		}
		return Robolectric.buildActivity(ContactDetailActivity.class, it).setup().get();
	}

	/** The rows under the name: "type content" each. */
	static String rows(ContactDetailActivity ui) {
		// Each child of contact_info is one row with a type view and a content view.
		ViewGroup info = (ViewGroup) ui.findViewById(R.id.contact_info);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < info.getChildCount(); i++) {
			View row = info.getChildAt(i);
			// A comma separates rows after the first, so two rows read "type content, type
			// content".
			b.append(i == 0 ? "" : ", ").append(((TextView) row.findViewById(R.id.contact_detail_typeTv)).getText())
					.append(" ").append(((TextView) row.findViewById(R.id.contact_detail_contentTV)).getText());
		}
		return b.toString();
	}

	/** Taps the row of a number in the choice dialog that is showing. */
	static void choose(String number) {
		// Only the latest alert dialog is searched, so the choice dialog must be the last one
		// shown.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		ViewGroup box = (ViewGroup) d.findViewById(R.id.switcher_container);
		for (int i = 0; i < box.getChildCount(); i++) {
			// The match is on exact text, and only the first matching row is clicked.
			if (number.equals(((TextView) box.getChildAt(i)).getText().toString())) {
				box.getChildAt(i).performClick();
				return;
			}
		}
		// With no matching row the test fails here, not later on a missing intent.
		throw new AssertionError("no " + number + " to choose");
	}

	@Test
	public void anAppUserOpenedFromTheContactsTabOffersSmsChatAndANetCall() throws Exception {
		LauncherUI launcher = Registered.friends();
		// Tab 2 of the launcher holds the contacts tab; the cast fails if another view is there.
		ContactUI tab = (ContactUI) launcher.getTabView(2);
		ListView list = ((CCPPullToRefreshListView) tab.getView().findViewById(R.id.pull_refresh_list)).getRefreshableView();
		Registered.pull(tab);
		// Loading runs after the pull, so the test polls until two rows beyond the list headers
		// are shown.
		Await.until(() -> list.getCount() - list.getHeaderViewsCount() == 2);
		int first = list.getHeaderViewsCount();
		// List positions include headers, so the first contact sits at the header count; its view
		// is taken from the adapter for the click.
		list.performItemClick(list.getAdapter().getView(first, null, list), first, 0);
		Intent it = shadowOf(launcher).getNextStartedActivity();
		// The detail intent carries contact 1 as a long extra.
		assertEquals(1L, it.getLongExtra("rawContactId", 0));

		ContactDetailActivity ui = Robolectric.buildActivity(ContactDetailActivity.class, it).setup().get();
		assertEquals("钱丽", ((TextView) ui.findViewById(R.id.contact_nameTv)).getText().toString());
		assertEquals("手机 13800000002", rows(ui));
		assertEquals(View.VISIBLE, ui.findViewById(R.id.active_capacity).getVisibility());

		ui.findViewById(R.id.sms_chat).performClick();
		// The SMS action starts an intent whose data is smsto: followed by the contact's one
		// number.
		assertEquals("smsto:13800000002", shadowOf(ui).getNextStartedActivity().getDataString());

		ui.findViewById(R.id.im_chat).performClick();
		Intent chat = shadowOf(ui).getNextStartedActivity();
		assertEquals(ChattingUI.class.getName(), chat.getComponent().getClassName());
		// Recipients is the VoIP account registered for the number, and contact_user is the
		// contact's display name.
		assertEquals(Registered.VOIP.get("13800000002") + " 钱丽",
				chat.getStringExtra("recipients") + " " + chat.getStringExtra("contact_user"));

		ui.findViewById(R.id.net_phone_chat).performClick();
		// The Wi-Fi prompt is accepted only when it is showing and has a positive button, so the
		// test passes with or without it.
		AlertDialog wifi = ShadowAlertDialog.getLatestAlertDialog(); // not on Wi-Fi: asked first
		if (wifi != null && wifi.isShowing() && wifi.getButton(DialogInterface.BUTTON_POSITIVE) != null) {
			wifi.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		}
		// Exactly one network call is recorded, with the contact's number.
		assertEquals(1, SQLiteManager.getInstance().queryVoipCalls().size());
		assertEquals("13800000002", SQLiteManager.getInstance().queryVoipCalls().get(0).getPhoneNum());
		ui.findViewById(R.id.video_chat).performClick();
		// Video chat opens a dialog; the expected title is the literal shown.
		assertEquals("视频通话", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void everyNumberEmailAndImIsListedByTypeAndSeveralNumbersAreChosenFrom() throws Exception {
		Registered.friends();
		// In each data row, data1 is the value and data2 the type. For IM rows data5 is the
		// protocol, and with PROTOCOL_CUSTOM, data6 gives the label shown as the row's type.
		Registered.Contacts.add(3L, "张三", Phone.CONTENT_ITEM_TYPE, "data1", "13800000003", "data2", Phone.TYPE_WORK);
		Registered.Contacts.add(3L, "张三", Email.CONTENT_ITEM_TYPE, "data1", "zs@abc.cn", "data2", Email.TYPE_WORK);
		Registered.Contacts.add(3L, "张三", Im.CONTENT_ITEM_TYPE, "data1", "10001", "data2", Im.TYPE_HOME,
				"data5", Im.PROTOCOL_QQ);
		Registered.Contacts.add(3L, "张三", Im.CONTENT_ITEM_TYPE, "data1", "zs99", "data2", Im.TYPE_WORK,
				"data5", Im.PROTOCOL_CUSTOM, "data6", "飞信");
		ContactDetailActivity ui = open(3L);
		// The seeded mobile number comes first, then the added rows in the order they were added,
		// each labelled by its type or protocol.
		assertEquals("手机 13900000009, 单位 13800000003, 工作 zs@abc.cn, QQ 10001, 飞信 zs99", rows(ui));

		ui.findViewById(R.id.sms_chat).performClick();
		// The contact has two numbers, so SMS asks which one before starting the intent.
		choose("13800000003");
		assertEquals("smsto:13800000003", shadowOf(ui).getNextStartedActivity().getDataString());

		// the chosen number has no account: no call
		ui.findViewById(R.id.net_phone_chat).performClick();
		// The chosen number has no account, so a toast is shown and no call is recorded.
		choose("13900000009");
		assertEquals("对方尚未使用本应用，无法拨打网络电话", ShadowToast.getTextOfLatestToast());
		assertTrue(SQLiteManager.getInstance().queryVoipCalls().isEmpty());
	}

	@Test
	public void aContactWithoutTheAppHasNoChatAndAnUnknownOrIntIdClosesTheScreen() throws Exception {
		Registered.friends();
		ContactDetailActivity ui = open(3L);
		// Contact 3 does not use the app, so its capacity section is hidden and the chat button
		// starts nothing.
		assertEquals(View.GONE, ui.findViewById(R.id.active_capacity).getVisibility());
		ui.findViewById(R.id.im_chat).performClick();
		assertNull(shadowOf(ui).getNextStartedActivity());

		// An id with no contact closes the screen with the not-found toast.
		ContactDetailActivity gone = open(99L);
		assertTrue(gone.isFinishing());
		assertEquals("联系人不存在", ShadowToast.getTextOfLatestToast());
		// Contact 1 exists, but as an int extra, or with no extra at all, the screen still closes.
		assertTrue(open(1).isFinishing());
		assertTrue(open(null).isFinishing());
	}

	@Test
	public void theMoreMenuEditsOrDeletesTheContactInThePhoneBook() throws Exception {
		Registered.friends();
		// The friends list is kept open so the test can check that deleting the contact closes it
		// as well.
		MobileFriendUI friendsList = Robolectric.buildActivity(MobileFriendUI.class).setup().get();
		ContactDetailActivity ui = open(2L);
		// Each pass builds a fresh menu, clicks item 0 to show the popup, checks the row's title
		// and clicks it. Pass 0 edits and pass 1 deletes.
		for (int item = 0; item < 2; item++) {
			RoboMenu menu = new RoboMenu(ui);
			ui.onCreateOptionsMenu(menu);
			((RoboMenuItem) menu.getItem(0)).click();
			PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			ListView rows = (ListView) more.getContentView();
			assertEquals(item == 0 ? "编辑联系人" : "删除联系人",
					((TextView) rows.getAdapter().getView(item, null, rows).findViewById(R.id.title)).getText().toString());
			rows.performItemClick(null, item, item);
		}
		Intent edit = shadowOf(ui).getNextStartedActivity();
		// Editing starts ACTION_EDIT on the contacts URI of id 2.
		assertEquals(Intent.ACTION_EDIT + " content://com.android.contacts/contacts/2", edit.getAction() + " " + edit.getDataString());

		// Deleting asks for confirmation first; the positive button confirms.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Await.until(() -> ui.isFinishing() && friendsList.isFinishing()); // the friends list closes on the deletion too
		// No phone rows remain for contact 2 in the content provider.
		assertEquals(0, RuntimeEnvironment.getApplication().getContentResolver()
				.query(Phone.CONTENT_URI, new String[] { Phone.NUMBER }, "contact_id=?", new String[] { "2" }, null).getCount());
	}
}
