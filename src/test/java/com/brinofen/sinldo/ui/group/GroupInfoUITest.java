/*
 * Tests the group info screen against the server from StubServer: owner renames and notice edits,
 * removing and inviting through the member grid, and quitting, dismissing and refused groups. open
 * waits until the local member table reaches the expected size, because members arrive from the
 * server after setup. Dialog steps act on the latest AlertDialog that Robolectric recorded.
 * Screens started for a result are built from their recorded intents, and their results are passed
 * back with receiveResult.
 */
package com.brinofen.sinldo.ui.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.brinofen.sinldo.Await;
import com.brinofen.sinldo.R;
import com.brinofen.sinldo.sqlite.SQLiteManager;
import com.brinofen.sinldo.stub.StubServer;
import com.brinofen.sinldo.ui.CapabilityMembers;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GroupInfoUITest {

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		StubServer.stop();
	}

	/** Opens the group's info screen and waits until it has the members from the server. */
	private static GroupInfoUI open(String id, int members) throws Exception {
		// The name extra is fixed whatever the group; the rename test puts the server name back to
		// this value.
		Intent it = new Intent().putExtra("group_id", id).putExtra("group_name", "家人");
		GroupInfoUI ui = Robolectric.buildActivity(GroupInfoUI.class, it).setup().get();
		// Callers pass the member count the server holds, owner included, since the wait compares
		// it against the rows stored locally.
		Await.until(() -> SQLiteManager.getInstance().queryGroupMembersByGroupId(id).size() == members);
		return ui;
	}

	/**
	 * If a click opened no dialog, this returns an older one, so a false isShowing there means no
	 * new dialog came up.
	 */
	private static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Entry 0 identifies the group only while the asker belongs to a single group, as with each
	 * asker in the rename test.
	 */
	private static JSONObject serverGroup(String asker) throws Exception {
		return GroupSteps.rest("/Member/QueryGroup", asker).getJSONArray("groups").getJSONObject(0);
	}

	@Test
	public void ownerRenamesTheGroupAndChangesItsNotice() throws Exception {
		String member = GroupSteps.loginAs("13900000501");
		String me = GroupSteps.loginAs("13900000502");
		// The current account is the owner, so the group is stored locally as joined, and the
		// invited member makes two server members for open to wait on.
		String id = GroupSteps.serverGroup(me, "家人", "0", member);
		GroupInfoUI ui = open(id, 2);

		GroupSteps.clickPref(ui, "room_name");
		// The dialog's custom view is the name editor, and the same positive button is pressed for
		// both attempts.
		EditText name = (EditText) shadowOf(dialog()).getView();
		Button ok = dialog().getButton(DialogInterface.BUTTON_POSITIVE);
		// A name of only spaces must be refused with the dialog left open; the next valid name is
		// accepted.
		name.setText("   ");
		ok.performClick();
		assertTrue("a blank name keeps the dialog open", dialog().isShowing());
		name.setText("亲人");
		ok.performClick();
		// The local name changes only after the server confirms, so the test waits for it before
		// reading the server copy.
		Await.until(() -> "亲人".equals(SQLiteManager.getInstance().queryGroupByGroupid(id).getName()));
		assertEquals("亲人", serverGroup(me).getString("name"));
		assertEquals("群组名称修改成功", ShadowToast.getTextOfLatestToast());
		GroupSteps.clickPref(ui, "room_name"); // back to the name it had when the screen opened
		((EditText) shadowOf(dialog()).getView()).setText("家人");
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waiting for the server to hold the original name again matters: the final assertion
		// reads the name as the member sees it and expects that original name.
		Await.until(() -> "家人".equals(serverGroup(me).getString("name")));

		GroupSteps.clickPref(ui, "room_notice");
		Intent edit = shadowOf(ui).getNextStartedActivity();
		// The notice editor is built from the intent the info screen started, and it opens filled
		// with the notice that serverGroup set.
		ModifyGroupNoticeUI notice = Robolectric.buildActivity(ModifyGroupNoticeUI.class, edit).setup().get();
		EditText text = (EditText) notice.findViewById(R.id.group_notice_et);
		assertEquals("公告", text.getText().toString());
		text.setText("明天开会");
		GroupSteps.clickMenu(notice, 0);
		assertTrue(notice.isFinishing());
		// Saving finishes the editor at once; its result code and intent are handed back so the
		// info screen can send the new notice.
		shadowOf(ui).receiveResult(edit, shadowOf(notice).getResultCode(), shadowOf(notice).getResultIntent());
		Await.until(() -> "明天开会".equals(SQLiteManager.getInstance().queryGroupByGroupid(id).getDeclared()));
		// The owner's view of the server must show the new notice, and the member's view must show
		// the restored name.
		assertEquals("明天开会家人", serverGroup(me).getString("declared") + serverGroup(member).getString("name"));
		assertEquals("群组公告修改成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ownerRemovesAMemberAndInvitesOthers() throws Exception {
		String asked = GroupSteps.loginAs("13900000511");
		String member = GroupSteps.loginAs("13900000512");
		String me = GroupSteps.loginAs("13900000513");
		// The asked account is registered but not in the group; only the member is invited at
		// creation.
		String id = GroupSteps.serverGroup(me, "家人", "0", member);
		GroupInfoUI ui = open(id, 2);

		// The first row is inflated afresh for each click. After the removal, index 1 is therefore
		// the invite cell, which the loop below relies on.
		ListView cells = (ListView) ui.findViewById(android.R.id.list);
		((ViewGroup) cells.getAdapter().getView(0, null, cells)).getChildAt(3).performClick(); // −
		((ViewGroup) cells.getAdapter().getView(0, null, cells)).getChildAt(1).performClick(); // the member, in no book
		// The local table drops to one row only after the server removes the member, and then the
		// server lists just the owner.
		Await.until(() -> SQLiteManager.getInstance().queryGroupMembersByGroupId(id).size() == 1);
		assertEquals(me, GroupSteps.members(me, id));

		// The first round invites the asked account with the checkbox checked; the second
		// re-invites the removed member with it unchecked. Only the second is expected to join at
		// once.
		for (boolean askFirst : new boolean[] { true, false }) {
			ListView list = (ListView) ui.findViewById(android.R.id.list);
			((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(1).performClick(); // the cell after me: invite
			// The invite cell starts CapabilityMembers to pick people; the pick is simulated by an
			// extra_members extra holding one VoIP account.
			Intent pick = shadowOf(ui).getNextStartedActivity();
			assertEquals(CapabilityMembers.class.getName(), pick.getComponent().getClassName());
			shadowOf(ui).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("extra_members", askFirst ? asked : member));
			// Receiving the pick makes the info screen start GroupInviteMembers, which is built
			// here from that recorded intent.
			Intent it = shadowOf(ui).getNextStartedActivity();
			GroupInviteMembers invite = Robolectric.buildActivity(GroupInviteMembers.class, it).setup().get();
			((CheckBox) invite.findViewById(R.id.checkbox)).setChecked(askFirst);
			GroupSteps.clickMenu(invite, 0);
			Await.until(invite::isFinishing);
			shadowOf(ui).receiveResult(it, Activity.RESULT_OK, shadowOf(invite).getResultIntent());
		}
		// Two members means the owner and the re-invited member; the account still asked to accept
		// is not counted.
		Await.until(() -> SQLiteManager.getInstance().queryGroupMembersByGroupId(id).size() == 2);
		assertEquals("invited who must accept is not in yet", me + "," + member, GroupSteps.members(me, id));
	}

	@Test
	public void memberQuitsOwnerDismissesAndADismissedGroupIsRefused() throws Exception {
		String owner = GroupSteps.loginAs("13900000521");
		String me = GroupSteps.loginAs("13900000522");
		// The current account is invited, so this group is stored locally as joined even though
		// the server deletes it next.
		String gone = GroupSteps.serverGroup(owner, "旧群", "0", me);
		String id = GroupSteps.serverGroup(owner, "家人", "0", me);
		GroupSteps.rest("/Group/DeleteGroup", owner, "groupId", gone);

		// a group that the app has not stored yet opens with its members from the server
		String fresh = GroupSteps.rest("/Group/CreateGroup", owner, "name", "新群", "permission", "0", "declared", "", "type", "0")
				.getString("groupId");
		// Confirm 1 adds the member directly, so open can wait for two members although the app
		// never stored this group.
		GroupSteps.rest("/Group/InviteJoinGroup", owner, "groupId", fresh, "declared", "", "confirm", "1", "members", me);
		open(fresh, 2);

		Intent it = new Intent().putExtra("group_id", gone).putExtra("group_name", "旧群");
		GroupInfoUI refused = Robolectric.buildActivity(GroupInfoUI.class, it).setup().get();
		Await.until(() -> "群组不存在".equals(ShadowToast.getTextOfLatestToast())); // its members
		// The first refusal toast comes from fetching members on open; clearing it lets the next
		// wait see only the quit attempt's toast.
		ShadowToast.reset();
		GroupSteps.clickPref(refused, "room_del_quit");
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Await.until(() -> "群组不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(refused.isFinishing());
		// The refused quit leaves the local joined flag at 1 and the screen open.
		assertEquals(1, SQLiteManager.getInstance().queryGroupByGroupid(gone).getJoined());

		// Here the current account is a member, not the owner, which changes both the allowed
		// actions and the quit dialog.
		GroupInfoUI ui = open(id, 2);
		GroupSteps.clickPref(ui, "room_name");
		assertFalse("only the owner renames", dialog().isShowing());
		ListView list = (ListView) ui.findViewById(android.R.id.list);
		assertEquals("no invite or remove cells for a member", 2, ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildCount());
		GroupSteps.clickPref(ui, "room_del_quit");
		// The positive button's label depends on the role: a member gets the quit label, and the
		// owner gets the dismiss label further down.
		assertEquals("退出群组", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Await.until(ui::isFinishing);
		assertEquals(owner, GroupSteps.members(owner, id));
		assertEquals(0, SQLiteManager.getInstance().queryGroupByGroupid(id).getJoined());
		// The result intent carries EXTRA_QUEIT as true for whichever screen opened the info
		// screen.
		assertTrue(shadowOf(ui).getResultIntent().getBooleanExtra(GroupInfoUI.EXTRA_QUEIT, false));

		// Logging in as the owner's number again makes the owner the current account, so the next
		// group is stored with joined 1 and shows owner actions.
		GroupSteps.loginAs("13900000521");
		String mine = GroupSteps.serverGroup(owner, "同事", "0", me);
		GroupInfoUI own = open(mine, 2);
		GroupSteps.clickPref(own, "room_del_quit");
		assertEquals("解散群组", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Await.until(own::isFinishing);
		// After the dismissal, the members query returns the server's non-success status code
		// instead of a list, and the local group row is gone.
		assertEquals("100006", GroupSteps.members(owner, mine));
		assertNull(SQLiteManager.getInstance().queryGroupByGroupid(mine));
	}
}
