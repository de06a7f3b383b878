/*
 * Tests group creation. The test fills the name and notice, taps the first action item, waits for
 * the screen to finish, and then checks the chat intent it started, the group the server holds and
 * the rows stored locally. The create button stays disabled until both fields have text.
 */
package com.brinofen.sinldo.ui.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.brinofen.sinldo.Await;
import com.brinofen.sinldo.R;
import com.brinofen.sinldo.model.group.IMGroup;
import com.brinofen.sinldo.sqlite.SQLiteManager;
import com.brinofen.sinldo.stub.StubServer;
import com.brinofen.sinldo.ui.im.ChattingUI;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreateGroupActivityTest {

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		StubServer.stop();
	}

	@Test
	public void createsTheGroupOnTheServerStoresItAndOpensItsChat() throws Exception {
		String me = GroupSteps.loginAs("13900000201");
		CreateGroupActivity ui = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
		((EditText) ui.findViewById(R.id.group_name)).setText("家人");
		// clickMenu asserts that the action view is enabled, so the menu is only pressed after the
		// notice is filled in too.
		assertFalse("create needs name and notice", GroupSteps.menuItem(ui, 0).getActionView().isEnabled());
		((EditText) ui.findViewById(R.id.group_notice)).setText("周末聚餐");
		GroupSteps.clickMenu(ui, 0);
		Await.until(ui::isFinishing);

		// Once creation succeeds, the screen starts the new group's chat, and the recipients extra
		// carries the group id.
		Intent chat = shadowOf(ui).getNextStartedActivity();
		assertEquals(ChattingUI.class.getName(), chat.getComponent().getClassName());
		String id = chat.getStringExtra("recipients");
		assertTrue(id, id.startsWith("g"));
		// The freshly logged-in account owns only this group, so entry 0 of the server's query is
		// the group just made. Concatenating the id, name, notice and owner checks all four in one
		// assertion.
		JSONObject onServer = GroupSteps.rest("/Member/QueryGroup", me).getJSONArray("groups").getJSONObject(0);
		assertEquals(id + "家人周末聚餐" + me, onServer.getString("groupId") + onServer.getString("name")
				+ onServer.getString("declared") + onServer.getString("owner"));
		IMGroup stored = SQLiteManager.getInstance().queryGroupByGroupid(id);
		// The creator counts as joined, so the expected string ends in 1 after the name and owner.
		assertEquals("家人" + me + 1, stored.getName() + stored.getOwner() + stored.getJoined());
		// The creator is also the first member stored locally for the group.
		assertEquals(me, SQLiteManager.getInstance().queryGroupMembersByGroupId(id).get(0).getVoipAccount());
	}
}
