package com.brinofen.sinldo.ui;

import static org.junit.Assert.assertEquals;

import android.provider.ContactsContract.RawContacts;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.sinldo.Await;
import com.brinofen.sinldo.R;
import com.brinofen.sinldo.core.ContactsCache;
import com.brinofen.sinldo.model.list.SimpleContact;
import com.brinofen.sinldo.stub.StubServer;
import com.brinofen.sinldo.ui.base.CCPPullToRefreshListView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContactUITest {

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		StubServer.stop();
	}

	/** Lays the view out this high (the tab's pager leaves it unmeasured). */
	static void layOut(View v, int height) {
		v.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, height);
	}

	@Test
	public void theContactsTabListsThePhoneContactsThatUseTheAppUnderTheirLetter() throws Exception {
		LauncherUI ui = Robolectric.buildActivity(LauncherUI.class, Registered.login("13800000002", "13800000003")).setup().get();
		ContactUI contacts = (ContactUI) ui.getTabView(2);
		// a touch on the letter bar while the phone book is still loading jumps nowhere
		View bar = contacts.getView().findViewById(R.id.address_scrollbar);
		layOut(bar, 800);
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 800 * 19.5f / 28, 0));
		}
		Await.until(() -> ContactsCache.getInstance().getContacts() != null);
		CCPPullToRefreshListView pull = (CCPPullToRefreshListView) contacts.getView().findViewById(R.id.pull_refresh_list);
		ListView list = pull.getRefreshableView();
		assertEquals(0, list.getCount() - list.getHeaderViewsCount());

		Registered.pull(contacts); // asks the server which phone contacts use the app
		Await.until(() -> list.getCount() - list.getHeaderViewsCount() == 2);

		// 张三 has no account: left out; 钱丽 (Q) and 孙伟 (S) each open their letter, marked as app users
		int first = list.getHeaderViewsCount();
		for (int i = 0; i < 2; i++) {
			View row = list.getAdapter().getView(first + i, null, list);
			assertEquals(i == 0 ? "钱丽" : "孙伟", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
			assertEquals(i == 0 ? "Q" : "S", ((TextView) row.findViewById(R.id.contactitem_catalog)).getText().toString());
			assertEquals(View.VISIBLE, row.findViewById(R.id.ImageView_x_friend).getVisibility());
		}
		assertEquals("13800000002", ((SimpleContact) list.getItemAtPosition(first)).getPhoneList().get(0).getPhoneNum());

		// S on the letter bar puts 孙伟 on top
		layOut(bar, 800);
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 800 * 19.5f / 28, 0));
		layOut(list, 10); // shows one row: a few rows on a phone
		assertEquals(first + 1, list.getFirstVisiblePosition());

		// the phone book emptied: the tab shows nobody
		Registered.startCoreService();
		for (long id = 1; id <= 3; id++) {
			RuntimeEnvironment.getApplication().getContentResolver().delete(RawContacts.CONTENT_URI, "contact_id =?", new String[] { "" + id });
		}
		Await.until(() -> list.getCount() == list.getHeaderViewsCount());
	}
}
