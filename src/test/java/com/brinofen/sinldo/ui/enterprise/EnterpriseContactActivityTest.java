/*
 * Exercises the enterprise contact list screen under Robolectric, against the server that
 * StubServer starts once for the class and stops after it. The test waits until the activity's
 * static adapter holds five employees. It then types into the static search field and reads the
 * filtered adapter back through names. Finally it taps a row and checks the intent that opens the
 * detail screen.
 */
package com.brinofen.sinldo.ui.enterprise;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.brinofen.sinldo.Await;
import com.brinofen.sinldo.R;
import com.brinofen.sinldo.service.ServiceSteps;
import com.brinofen.sinldo.stub.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EnterpriseContactActivityTest {

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		StubServer.stop();
	}

	/**
	 * Joins each adapter item's display name with commas, in adapter order, and yields an empty
	 * string for an empty adapter. Each assertion therefore checks both which employees pass the
	 * filter and their order.
	 */
	static String names() {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < EnterpriseContactActivity.mEnterpriseApapter.getCount(); i++) {
			s.append(i == 0 ? "" : ",").append(EnterpriseContactActivity.mEnterpriseApapter.getItem(i).getDisplayName());
		}
		return s.toString();
	}

	@Test
	public void employeesAreListedByLetterSearchedByPinyinAndOpened() throws Exception {
		ServiceSteps.member();
		EnterpriseContactActivity ui = Robolectric.buildActivity(EnterpriseContactActivity.class).setup().get();
		// The list fills only after the server replies, so nothing is asserted until all five
		// entries are present.
		Await.until(() -> EnterpriseContactActivity.mEnterpriseApapter.getCount() == 5);
		assertEquals("李娜,钱丽,孙伟,赵明,周强", names());

		EnterpriseContactActivity.et_search.setText("SUN");
		assertEquals("孙伟", names());
		EnterpriseContactActivity.et_search.setText("丽");
		assertEquals("钱丽", names());
		// Two lowercase letters are expected to match two entries; clearing the text afterwards
		// must bring back the full list in its first order.
		EnterpriseContactActivity.et_search.setText("zh");
		assertEquals("赵明,周强", names());
		EnterpriseContactActivity.et_search.setText("");
		assertEquals("李娜,钱丽,孙伟,赵明,周强", names());

		ListView list = ((EnterpriseContactActivity.EnterpriseContactListFragment) ui.getSupportFragmentManager()
				.findFragmentById(R.id.ccp_root_view)).getListView();
		// The position is offset by the header count, so index 2 is the third employee, whose
		// rawContactId extra is expected to be 3.
		list.performItemClick(null, list.getHeaderViewsCount() + 2, 0);
		Intent detail = shadowOf(ui).getNextStartedActivity();
		assertEquals(EnterpriseContactDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(3L, detail.getLongExtra("rawContactId", 0));
	}
}
