/*
 * Tests MobileFriendUI, the list of phone-book contacts in which app users show as added and the
 * others can be invited by SMS. row renders one list row as "name state": the state is the invite
 * label when the invite view is visible, otherwise the add-state text when that is visible,
 * otherwise empty. The tests check the rows, the SMS invite with its body, the choice of number
 * for a contact with several, opening the detail screen, and the empty tip shown before the phone
 * book is read.
 */
package com.brinofen.sinldo.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.sinldo.Await;
import com.brinofen.sinldo.R;
import com.brinofen.sinldo.core.ContactsCache;
import com.brinofen.sinldo.stub.StubServer;
import com.brinofen.sinldo.ui.Registered;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MobileFriendUITest {

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		StubServer.stop();
	}

	static String row(ListView list, int i) {
		// A fresh view is built from the adapter each time, so the text reflects the row's data
		// rather than a recycled view.
		View v = list.getAdapter().getView(i, null, list);
		TextView state = (TextView) v.findViewById(R.id.mobile_friend_add_state);
		// The invite check comes first, so a visible invite view hides whatever the state view
		// says.
		return ((TextView) v.findViewById(R.id.mobile_friend_name)).getText() + " "
				+ (v.findViewById(R.id.mobile_friend_invite_tv).getVisibility() == View.VISIBLE ? "邀请"
						: state.getVisibility() == View.VISIBLE ? state.getText() : "");
	}

	@Test
	public void friendsUsingTheAppShowAsAddedAndTheOthersAreInvitedBySms() throws Exception {
		Registered.friends();
		MobileFriendUI ui = Robolectric.buildActivity(MobileFriendUI.class).setup().get();
		ListView list = (ListView) ui.findViewById(R.id.mobile_friend_lv);
		// The two app users come first, then the contact without the app, who is invited.
		assertEquals("钱丽 已添加, 孙伟 已添加, 张三 邀请", row(list, 0) + ", " + row(list, 1) + ", " + row(list, 2));

		// This contact has one number, so tapping invite starts the SMS at once without a choice
		// dialog.
		list.getAdapter().getView(2, null, list).findViewById(R.id.mobile_friend_invite_tv).performClick();
		Intent sms = shadowOf(ui).getNextStartedActivity();
		assertEquals("smsto:13900000009 我正在使用Sinldo打免费网络电话、发消息，你也来试试吧！",
				sms.getDataString() + " " + sms.getStringExtra("sms_body"));

		// Row 1 opens the detail screen with raw contact id 2, so list positions and contact ids
		// differ.
		list.performItemClick(null, 1, 1);
		Intent detail = shadowOf(ui).getNextStartedActivity();
		assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(2L, detail.getLongExtra("rawContactId", 0));
	}

	@Test
	public void aContactWithSeveralNumbersIsInvitedAtTheChosenOne() throws Exception {
		Registered.friends();
		Registered.Contacts.add(3L, "张三", Phone.CONTENT_ITEM_TYPE, "data1", "13900000010", "data2", Phone.TYPE_WORK);
		// The list is read from ContactsCache, so the cache is reloaded and polled until contact
		// index 2 has two numbers before the screen is built.
		ContactsCache.getInstance().reload();
		Await.until(() -> ContactsCache.getInstance().getContacts().get(2).getPhoneList().size() == 2);
		MobileFriendUI ui = Robolectric.buildActivity(MobileFriendUI.class).setup().get();
		ListView list = (ListView) ui.findViewById(R.id.mobile_friend_lv);

		list.getAdapter().getView(2, null, list).findViewById(R.id.mobile_friend_invite_tv).performClick();
		// With two numbers the invite shows the same choice dialog as the detail screen, so its
		// helper is reused.
		ContactDetailActivityTest.choose("13900000010");
		Intent sms = shadowOf(ui).getNextStartedActivity();
		assertEquals("smsto:13900000010", sms.getDataString());
		assertEquals("我正在使用Sinldo打免费网络电话、发消息，你也来试试吧！", sms.getStringExtra("sms_body"));
	}

	@Test
	public void beforeThePhoneBookIsReadTheListIsEmptyWithItsTip() throws Exception {
		// Only logged in, without friends: the list has no rows and the empty tip is visible.
		Registered.login();
		MobileFriendUI ui = Robolectric.buildActivity(MobileFriendUI.class).setup().get();
		assertEquals(0, ((ListView) ui.findViewById(R.id.mobile_friend_lv)).getCount());
		assertEquals(View.VISIBLE, ui.findViewById(R.id.mobile_friend_empty_msg_tip_tv).getVisibility());
	}
}
