package com.brinofen.sinldo.ui.group;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.widget.ListAdapter;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.stub.StubServer;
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

	private static ListFragment list(int index) {
		Intent it = new Intent().putExtra("com.brinofen.sinldo.GROUP_INDEX", index);
		GroupActivity ui = Robolectric.buildActivity(GroupActivity.class, it).setup().get();
		return (ListFragment) ui.getSupportFragmentManager().findFragmentById(R.id.group_container);
	}

	private static String names(ListFragment f) {
		ListAdapter a = f.getListAdapter();
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < a.getCount(); i++) {
			b.append(a.getItem(i)).append(';');
		}
		return b.toString();
	}

	@Test
	public void ownListShowsJoinedGroupsAllListEveryKnownOneAndATapOpensItsDetail() throws Exception {
		String other = GroupSteps.loginAs("13900000301");
		String me = GroupSteps.loginAs("13900000302");
		String mine = GroupSteps.serverGroup(me, "家人", "0");
		GroupSteps.serverGroup(other, "同事", "0");

		ListFragment own = list(0);
		assertEquals("家人;", names(own));
		assertEquals("同事;家人;", names(list(1)));

		own.getListView().performItemClick(null, 0, 0);
		Intent detail = shadowOf(own.getActivity()).getNextStartedActivity();
		assertEquals(GroupDetailActivity.class.getName(), detail.getComponent().getClassName());
		GroupDetailActivity ui = Robolectric.buildActivity(GroupDetailActivity.class, detail).setup().get();
		ui.findViewById(R.id.group_detail_action_btn).performClick();
		Intent chat = shadowOf(ui).getNextStartedActivity();
		assertEquals(ChattingUI.class.getName() + mine, chat.getComponent().getClassName() + chat.getStringExtra("recipients"));
	}
}
