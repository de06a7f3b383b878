/*
 * Tests of the CapabilityMembers picker. friends() logs in with two friends who use the app and
 * caches their VoIP accounts. open() builds the picker from an intent and waits until its list has
 * three rows. tap() finds a row by the mobile number it shows, and actionButton() fills a RoboMenu
 * to reach the confirm button. The type extra decides what confirming does: start a chat room,
 * start a talk room, or return the members as the activity result. The last test drives a second
 * SDK device to carry a chat-room invitation back into ChattingUI.
 */
package com.brinofen.sinldo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.phone.core.voice.CCPCall;
import com.brinofen.phone.core.voice.Device;
import com.brinofen.phone.core.voice.DeviceListener;
import com.brinofen.phone.core.voice.model.im.IMTextMsg;
import com.brinofen.phone.core.voice.model.im.InstanceMsg;
import com.brinofen.sinldo.Await;
import com.brinofen.sinldo.R;
import com.brinofen.sinldo.stub.StubServer;
import com.brinofen.sinldo.ui.chatroom.ChatroomUI;
import com.brinofen.sinldo.ui.im.ChattingUI;
import com.brinofen.sinldo.ui.im.ChattingUITest;
import com.brinofen.sinldo.ui.talkroom.TalkRoomUI;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CapabilityMembersTest {

	/**
	 * These are the VoIP accounts of me, 钱丽 and 孙伟, set by friends() and compared with the extras
	 * the picker sends.
	 */
	private static String me, qian, sun;

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		StubServer.stop();
	}

	/** Logged in, 钱丽 and 孙伟 known as app users; gives the main window. */
	static LauncherUI friends() throws Exception {
		LauncherUI ui = Registered.friends();
		me = Registered.VOIP.get(Registered.ME);
		qian = Registered.VOIP.get("13800000002");
		sun = Registered.VOIP.get("13800000003");
		return ui;
	}

	/** The picker as the app starts it, with its list of app users loaded. */
	static ActivityController<CapabilityMembers> open(Intent it) throws Exception {
		ActivityController<CapabilityMembers> c = Robolectric.buildActivity(CapabilityMembers.class, it).setup();
		ListView list = (ListView) c.get().findViewById(R.id.address_contactlist);
		// The three rows are my own and the two friends'; the group invite test taps all three of
		// them.
		Await.until(() -> list.getCount() == 3);
		return c;
	}

	/** Taps the row of this mobile number. */
	static void tap(CapabilityMembers ui, String mobile) {
		ListView list = (ListView) ui.findViewById(R.id.address_contactlist);
		for (int i = 0; i < list.getCount(); i++) {
			// Each row is built from the adapter at its index, so its mobile number text can be
			// read without a layout pass.
			View row = list.getAdapter().getView(i, null, list);
			if (mobile.equals(((TextView) row.findViewById(R.id.mobile_number)).getText().toString())) {
				list.performItemClick(row, i, i);
				return;
			}
		}
		throw new AssertionError("no row for " + mobile);
	}

	static Button actionButton(CapabilityMembers ui) {
		RoboMenu menu = new RoboMenu(ui);
		ui.onCreateOptionsMenu(menu);
		// The first menu item's action view is the confirm button, and its label counts the
		// choices; one chosen friend reads "确定(1)".
		return (Button) menu.getItem(0).getActionView();
	}

	@Test
	public void aChatRoomStartedFromThePlusMenuWithTheChosenFriend() throws Exception {
		LauncherUI launcher = friends();
		RoboMenu bar = new RoboMenu(launcher);
		launcher.onCreateOptionsMenu(bar);
		bar.findItem(2).getActionView().performClick(); // "+"
		ListView plus = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		plus.performItemClick(null, 2, 2); // 发起聊天室
		Intent it = shadowOf(launcher).getNextStartedActivity();
		assertEquals(CapabilityMembers.CAPABILITY_TYPE_CHAT_ROOM, it.getIntExtra(CapabilityMembers.CAPABILITY_TYPE, 0));

		ActivityController<CapabilityMembers> c = open(it);
		CapabilityMembers ui = c.get();
		assertTrue("a chat room may start with nobody chosen", actionButton(ui).isEnabled());
		tap(ui, "13800000002");
		assertEquals("确定(1)", actionButton(ui).getText().toString());
		actionButton(ui).performClick();
		// Confirming a chat-room pick opens a dialog of ways to start it, and its second switcher
		// child is the chat room.
		ViewGroup ways = (ViewGroup) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.switcher_container);
		assertEquals("聊天室", ((TextView) ways.getChildAt(1)).getText().toString());
		ways.getChildAt(1).performClick();
		Intent room = shadowOf(ui).getNextStartedActivity();
		assertEquals(ChatroomUI.class.getName(), room.getComponent().getClassName());
		// The intent must name me as creator, 钱丽 alone as member and is_auto_close false. Reading
		// it with a default of true makes a missing extra fail.
		assertEquals(me + " " + qian + " false", room.getStringExtra("chatroom_creator") + " "
				+ room.getStringExtra("com.ccp.phone.chatroom.members") + " " + room.getBooleanExtra("is_auto_close", true));
		assertTrue(ui.isFinishing());
		c.destroy();
	}

	@Test
	public void aTalkRoomTakesEveryChosenFriend() throws Exception {
		friends();
		// Two pickers are open at once. 孙伟 is tapped in the newer one before the older one is
		// destroyed, and the result still lists him, so destroying the older screen leaves the
		// newer one's choices in place.
		ActivityController<CapabilityMembers> first = open(new Intent().putExtra(CapabilityMembers.CAPABILITY_TYPE, 1));
		ActivityController<CapabilityMembers> c = open(new Intent().putExtra(CapabilityMembers.CAPABILITY_TYPE, 1));
		CapabilityMembers ui = c.get();
		// Unlike the chat room, type 1 keeps confirm disabled until someone is chosen.
		assertFalse("nobody chosen yet", actionButton(ui).isEnabled());
		tap(ui, "13800000003");
		first.destroy(); // the screen opened before this one goes only now
		tap(ui, "13800000002");
		// This type confirms through the id_confirm view instead of the menu button.
		ui.findViewById(R.id.id_confirm).performClick();
		Intent room = shadowOf(ui).getNextStartedActivity();
		assertEquals(TalkRoomUI.class.getName(), room.getComponent().getClassName());
		// The members are joined with commas in tap order, so 孙伟, tapped first, comes first.
		assertEquals(sun + "," + qian, room.getStringExtra("talkroom_members"));
		assertTrue(ui.isFinishing());
		c.destroy();
	}

	@Test
	public void aGroupInviteGivesBackTheChosenFriendsButNeverMeAndASecondTapUnchooses() throws Exception {
		friends();
		ActivityController<CapabilityMembers> c = open(new Intent().putExtra(CapabilityMembers.CAPABILITY_TYPE, 3));
		CapabilityMembers ui = c.get();
		ListView list = (ListView) ui.findViewById(R.id.address_contactlist);
		// Tapping my own row chooses nothing, so the count stays at 0.
		tap(ui, Registered.ME);
		assertEquals("确定(0)", actionButton(ui).getText().toString());
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			CheckBox box = (CheckBox) row.findViewById(R.id.contactitem_select_cb);
			boolean mine = Registered.ME.equals(((TextView) row.findViewById(R.id.mobile_number)).getText().toString());
			assertEquals("only my own row cannot be chosen", !mine, box.isEnabled());
		}

		tap(ui, "13800000002");
		tap(ui, "13800000003");
		// The second tap on 钱丽 unchooses her, leaving 孙伟 alone, so the result extra is only his
		// account.
		tap(ui, "13800000002");
		assertEquals("确定(1)", actionButton(ui).getText().toString());
		actionButton(ui).performClick();
		assertTrue(ui.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(ui).getResultCode());
		assertEquals(sun, shadowOf(ui).getResultIntent().getStringExtra(CapabilityMembers.EXTRA_MEMBERS));
		c.destroy();
	}

	@Test
	public void aChatRoomInvitesItsMembersAndAnInvitedOneJoinsItFromTheChat() throws Exception {
		LauncherUI launcher = friends();
		List<InstanceMsg> got = new ArrayList<InstanceMsg>();
		// A second SDK device logged in as 钱丽. Its listener is a dynamic proxy that returns null
		// for every callback and records only onReceiveInstanceMessage, under the list's lock,
		// while Await polls the list.
		Device qianPhone = CCPCall.createDevice(RuntimeEnvironment.getApplication(), qian, (DeviceListener) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { DeviceListener.class }, (p, m, a) -> {
					if (m.getName().equals("onReceiveInstanceMessage")) {
						synchronized (got) {
							got.add((InstanceMsg) a[0]);
						}
					}
					return null;
				}));
		// Starts a chat room inviting both friends with no name; the launcher's next started
		// activity is the room screen.
		CCPAppManager.doCreateChatroomAction(launcher, qian + "," + sun, null, false);
		ChatroomUI room = Robolectric.buildActivity(ChatroomUI.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
		// The room info text holds the room number on its first line and the member names on its
		// second; info[0] is matched later against the join intent.
		String[] info = ((TextView) room.findViewById(R.id.room_info_tv)).getText().toString().split("\n");
		assertEquals("我、钱丽、孙伟", info[1]);
		Await.until(() -> got.size() == 1);

		// 钱丽's phone runs this app too: the invitation, as the app wrote it, comes to me from her
		IMTextMsg invite = (IMTextMsg) got.get(0);
		// Sending the invitation's text and user data unchanged from 钱丽 to me reproduces what her
		// copy of the app would send.
		qianPhone.sendInstanceMessage(me, invite.getMessage(), null, invite.getUserData());
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ChattingUI.class).putExtra(ChattingUI.RECIPIENTS, qian)
				.putExtra(ChattingUI.USER_MOBILE, "13800000002").putExtra(ChattingUI.CONTACT_USER, "钱丽");
		ChattingUI chat = Robolectric.buildActivity(ChattingUI.class, it).setup().get();
		// rowView(chat, 5) stays null until the chat has loaded the received invitation, so Await
		// waits for it.
		Await.until(() -> ChattingUITest.rowView(chat, 5) != null);
		assertTrue(((TextView) ChattingUITest.rowView(chat, 5)).getText().toString().startsWith("邀请你加入"));
		ChattingUITest.rowView(chat, 5).performClick();
		// Accepting the dialog starts ChatroomUI with the invitation's room number as confNo, and
		// the joined room shows the same number and members.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent join = shadowOf(chat).getNextStartedActivity();
		assertEquals(info[0], join.getStringExtra("com.ccp.phone.interphone.confNo"));
		ChatroomUI joined = Robolectric.buildActivity(ChatroomUI.class, join).setup().get();
		assertEquals(info[0] + "\n我、钱丽、孙伟", ((TextView) joined.findViewById(R.id.room_info_tv)).getText().toString());
	}
}
