/*
 * Tests the apply-to-join screen, which opens from group_id and group_permission extras, and its
 * first action-bar item. Each test logs in the owner and then the applicant, so the applicant is
 * the current account when the screen sends its request. For an open group the flow starts at the
 * group detail screen and ends with both screens finishing. For an approval group and for an
 * unknown id, the outcome is read from server membership, the local joined flag and the toast.
 */
package com.brinofen.sinldo.ui.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.brinofen.sinldo.Await;
import com.brinofen.sinldo.R;
import com.brinofen.sinldo.sqlite.SQLiteManager;
import com.brinofen.sinldo.stub.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ApplyWithGroupPermissionTest {

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		StubServer.stop();
	}

	/**
	 * Builds the screen with the extras it reads and taps menu item 0, the apply action. The reply
	 * comes later, so callers wait for the screen to finish or for a toast.
	 */
	private static ApplyWithGroupPermission apply(String groupId, int permission) {
		Intent it = new Intent().putExtra("group_id", groupId).putExtra("group_permission", permission);
		ApplyWithGroupPermission ui = Robolectric.buildActivity(ApplyWithGroupPermission.class, it).setup().get();
		GroupSteps.clickMenu(ui, 0);
		return ui;
	}

	@Test
	public void askingToJoinAnOpenGroupFromItsDetailJoinsAtOnce() throws Exception {
		// The second login makes the applicant the current account for the rest of the test.
		String owner = GroupSteps.loginAs("13900000401");
		String me = GroupSteps.loginAs("13900000402");
		// serverGroup stores this group locally with joined 0, because the current account is
		// neither the owner nor invited (no invited members were passed).
		String id = GroupSteps.serverGroup(owner, "读书会", "0");

		Intent show = new Intent().putExtra("group_id", id).putExtra("group_name", "读书会").putExtra("group_joined", false);
		GroupDetailActivity detail = Robolectric.buildActivity(GroupDetailActivity.class, show).setup().get();
		detail.findViewById(R.id.group_detail_action_btn).performClick();
		// Robolectric only records the intent the join button started, so the apply screen is
		// built from that recorded intent.
		Intent ask = shadowOf(detail).getNextStartedActivity();
		ApplyWithGroupPermission ui = Robolectric.buildActivity(ApplyWithGroupPermission.class, ask).setup().get();
		GroupSteps.clickMenu(ui, 0);
		Await.until(ui::isFinishing);

		// Once the apply succeeds, the server lists the owner first and then the applicant.
		assertEquals(owner + "," + me, GroupSteps.members(owner, id));
		assertEquals(1, SQLiteManager.getInstance().queryGroupByGroupid(id).getJoined());
		assertEquals(Activity.RESULT_OK, shadowOf(ui).getResultCode());
		// Handing the OK result back to the detail screen by hand is what makes it finish as well.
		shadowOf(detail).receiveResult(ask, Activity.RESULT_OK, null);
		assertTrue(detail.isFinishing());
	}

	@Test
	public void anApprovalGroupOnlyRecordsTheAskAndAnUnknownGroupIsRefused() throws Exception {
		String owner = GroupSteps.loginAs("13900000403");
		GroupSteps.loginAs("13900000404");
		String id = GroupSteps.serverGroup(owner, "内部群", "1");
		ApplyWithGroupPermission ui = apply(id, 1);
		Await.until(ui::isFinishing);
		assertEquals(owner, GroupSteps.members(owner, id));
		assertEquals(0, SQLiteManager.getInstance().queryGroupByGroupid(id).getJoined());

		// The server never created this id: the refusal toast appears and the screen stays open.
		ApplyWithGroupPermission unknown = apply("g8999999", 0);
		Await.until(() -> "群组不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(unknown.isFinishing());
	}
}
