/*
 * Tests the group list screen. GROUP_INDEX 0 shows the groups stored locally, and GROUP_INDEX 1
 * shows the list fetched from the server. A tap on a group opens its detail screen, whose action
 * button opens the group chat. A message that another registered device sends to the group must
 * then show in that open chat.
 */
package com.brinofen.sinldo.ui.group;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.widget.ListAdapter;

import com.brinofen.sinldo.Await;
import com.brinofen.sinldo.CASApplication;
import com.brinofen.sinldo.R;
import com.brinofen.sinldo.stub.StubServer;
import com.brinofen.sinldo.ui.Registered;
import com.brinofen.sinldo.ui.im.ChattingUI;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupActivityTest {

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		StubServer.stop();
	}

	/**
	 * Builds a GroupActivity on the given tab index and returns the ListFragment it placed in
	 * group_container.
	 */
	private static ListFragment list(int index) {
		Intent it = new Intent().putExtra("com.brinofen.sinldo.GROUP_INDEX", index);
		GroupActivity ui = Robolectric.buildActivity(GroupActivity.class, it).setup().get();
		return (ListFragment) ui.getSupportFragmentManager().findFragmentById(R.id.group_container);
	}

	/**
	 * Appends each adapter item's toString followed by ";", so one group gives its name plus a
	 * single semicolon and an empty list gives "".
	 */
	private static String names(ListFragment f) {
		ListAdapter a = f.getListAdapter();
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < a.getCount(); i++) {
			b.append(a.getItem(i)).append(';');
		}
		return b.toString();
	}

	@Test
	public void ownListShowsJoinedGroupsPublicListComesFromTheServerAndATapOpensItsChat() throws Exception {
		String other = Registered.account("13900000301", "abcd1234");
		String me = GroupSteps.loginAs("13900000302");
		// The current account owns this group, so serverGroup stores it locally with joined 1 and
		// invites the other account on the server.
		String mine = GroupSteps.serverGroup(me, "家人", "0", other);
		// made on the server only: this phone never saw it
		GroupSteps.rest("/Group/CreateGroup", other, "name", "同事", "permission", "0", "declared", "", "type", "0");

		ListFragment own = list(0);
		// The own list shows only the group stored locally; the group that exists only on the
		// server is absent.
		assertEquals("家人;", names(own));
		ListFragment all = list(1);
		// The server list arrives asynchronously and must include the server-only group as well,
		// in the expected order.
		Await.until(() -> "同事;家人;".equals(names(all)));

		own.getListView().performItemClick(null, 0, 0);
		Intent detail = shadowOf(own.getActivity()).getNextStartedActivity();
		assertEquals(GroupDetailActivity.class.getName(), detail.getComponent().getClassName());
		GroupDetailActivity ui = Robolectric.buildActivity(GroupDetailActivity.class, detail).setup().get();
		ui.findViewById(R.id.group_detail_action_btn).performClick();
		Intent chat = shadowOf(ui).getNextStartedActivity();
		// The chat intent must target ChattingUI with recipients set to the group id, and one
		// concatenated string compares both.
		assertEquals(ChattingUI.class.getName() + mine, chat.getComponent().getClassName() + chat.getStringExtra("recipients"));

		// another member's message to the group shows in this app's chat of the group
		CASApplication.getInstance().initVoipHelper(); // as the core service does after login
		// The chat is opened only after the VoIP helper is set up, so a group message that arrives
		// later can reach its adapter.
		ChattingUI open = Robolectric.buildActivity(ChattingUI.class, chat).setup().get();
		// The other account's device sends a message addressed to the group id; the test waits
		// until the adapter holds exactly that one message.
		Registered.device("13900000301").sendInstanceMessage(mine, "大家好", null, null);
		Await.until(() -> open.getAdapterForce(false).getCount() == 1);
		assertEquals("大家好", open.getAdapterForce(false).getItem(0).getMessageBody());
	}
}
