/*
 * Tests EnterpriseActivity, the company directory shown as fragments in sub_fragmen under a
 * CCPNavigationView breadcrumb whose child count follows the depth opened. For an invited user,
 * the invite state in Global.clientInfo becomes "2" after confirming and "3" after retrying. A
 * company member drills down through departments into an employee list, goes back with the key or
 * the breadcrumb, and keeps the path across recreation. Other tests check that a list answer
 * arriving after back or destroy is dropped, and that a user outside any company sees the
 * contact-admin view. shown, tap, button and back are the shared helpers.
 */
package com.brinofen.sinldo.ui.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.sinldo.Await;
import com.brinofen.sinldo.R;
import com.brinofen.sinldo.core.ContactService;
import com.brinofen.sinldo.model.enterprise.Department;
import com.brinofen.sinldo.model.enterprise.Employee;
import com.brinofen.sinldo.service.ServiceSteps;
import com.brinofen.sinldo.stub.StubServer;
import com.brinofen.sinldo.ui.Registered;
import com.brinofen.sinldo.ui.account.AccountSteps;
import com.brinofen.sinldo.ui.base.CCPNavigationView;
import com.brinofen.sinldo.ui.plugin.webview.ui.tools.WebViewUI;
import com.brinofen.sinldo.utils.Global;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EnterpriseActivityTest {

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		StubServer.stop();
	}

	static Fragment shown(EnterpriseActivity ui) {
		return ui.getSupportFragmentManager().findFragmentById(R.id.sub_fragmen);
	}

	static void tap(ListView list, int adapterPosition) {
		// The header count is added so that callers pass positions within the adapter.
		list.performItemClick(null, list.getHeaderViewsCount() + adapterPosition, 0);
	}

	/** A visible button with this text anywhere in the window (the action bar's buttons too). */
	static Button button(View v, String text) {
		// Only the button's own visibility is checked. The search is depth first and returns the
		// first match, or null when there is none.
		if (v instanceof Button && text.equals(((Button) v).getText().toString()) && v.getVisibility() == View.VISIBLE) {
			return (Button) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Button b = button(((ViewGroup) v).getChildAt(i), text);
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	@Test
	public void invitedEmployeeConfirmsRetriesAndPullsTheBook() throws Exception {
		Registered.account("13800000004", "pw4");
		AccountSteps.login("13800000004", "pw4");
		ActivityController<EnterpriseActivity> c = Robolectric.buildActivity(EnterpriseActivity.class).setup();
		EnterpriseActivity ui = c.get();
		assertEquals("示例科技有限公司", ((TextView) ui.findViewById(R.id.company_name)).getText().toString());
		assertEquals(ui.getString(R.string.enterprise_invite_tips), ((TextView) ui.findViewById(R.id.confim_tips)).getText().toString());
		// Before confirming, the retry link is hidden and the tip asks to confirm the invite.
		assertEquals(View.GONE, ui.findViewById(R.id.enterprise_retry_invite).getVisibility());

		ui.findViewById(R.id.confim_btn).performClick();
		// Confirming is asynchronous; the test polls the invite state rather than the view.
		Await.until(() -> "2".equals(Global.clientInfo().getCompanyInvite()));
		assertEquals(ui.getString(R.string.examine_verify_in_enterprise), ((TextView) ui.findViewById(R.id.confim_tips)).getText().toString());
		assertEquals(View.GONE, ui.findViewById(R.id.confim_btn).getVisibility());
		ui.findViewById(R.id.enterprise_retry_invite).performClick(); // 了解企业通讯录
		WebViewUI web = Robolectric.buildActivity(WebViewUI.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		assertEquals("企业详情", web.getSupportActionBar().getTitle().toString());
		assertEquals(ui.getString(R.string.enterprise_ieasycall_url), shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

		// Pausing and resuming, then draining the looper, brings up the retry button. The whole
		// window is searched because the button may sit in the action bar.
		c.pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
		button(ui.getWindow().getDecorView(), ui.getString(R.string.retry)).performClick();
		Await.until(() -> shown(ui) instanceof EnterpriseActivity.EnterpriseListFragment);
		// After retrying, the list fragment replaces the invite view and the state is "3".
		assertEquals("3", Global.clientInfo().getCompanyInvite());

		EnterpriseActivity.EnterpriseListFragment list = (EnterpriseActivity.EnterpriseListFragment) shown(ui);
		list.doRefreshPullDownListView();
		// ServiceSteps.runAsked runs the service work the refresh requested, after which the
		// adapter holds four items.
		ServiceSteps.runAsked();
		Await.until(() -> list.mEnterpriseApapter.getCount() == 4);
		assertEquals("总经办", list.mEnterpriseApapter.getItem(1).getDepartmentName());
		tap(list.getListView(), 2); // 研发部
		Await.until(() -> shown(ui) != list);
		// Opening a department adds a second breadcrumb entry.
		assertEquals(2, ((CCPNavigationView) ui.findViewById(R.id.navigation_view)).getChildCount());
	}

	@Test
	public void departmentsOpenLevelByLevelAndTheBreadcrumbGoesBack() throws Exception {
		ServiceSteps.member();
		ActivityController<EnterpriseActivity> c = Robolectric.buildActivity(EnterpriseActivity.class).setup();
		EnterpriseActivity ui = c.get();
		CCPNavigationView tabs = (CCPNavigationView) ui.findViewById(R.id.navigation_view);
		Await.until(() -> ((EnterpriseActivity.EnterpriseListFragment) shown(ui)).mEnterpriseApapter.getCount() == 4);
		EnterpriseActivity.EnterpriseListFragment root = (EnterpriseActivity.EnterpriseListFragment) shown(ui);
		Department rd = root.mEnterpriseApapter.getItem(2);
		assertEquals("研发部", rd.getDepartmentName());
		// The department has one sub department, so opening it shows a list of two items.
		assertEquals(1, rd.getSubDeptCount());

		tap(root.getListView(), 2);
		Await.until(() -> shown(ui) != root && ((EnterpriseActivity.EnterpriseListFragment) shown(ui)).mEnterpriseApapter.getCount() == 2);
		assertEquals(2, tabs.getChildCount());
		EnterpriseActivity.EnterpriseListFragment rdList = (EnterpriseActivity.EnterpriseListFragment) shown(ui);
		assertEquals("客户端组", rdList.mEnterpriseApapter.getItem(1).getDepartmentName());

		// a department without sub departments opens its employees; left with back before they come
		tap(rdList.getListView(), 1);
		// Executing the pending transaction makes the employee list open and start its load now.
		ui.getSupportFragmentManager().executePendingTransactions(); // the list opens and starts loading
		// The test spins until a message is queued on the main looper, so back is pressed after
		// the answer arrives but before it is handled.
		while (shadowOf(Looper.getMainLooper()).isIdle()) {
			Thread.sleep(10); // the answer is waiting on the main thread
		}
		back(ui);
		shadowOf(Looper.getMainLooper()).idle();
		// The late answer is dropped: no toast shows and the breadcrumb stays at two.
		assertNull(ShadowToast.getLatestToast());
		assertEquals(2, tabs.getChildCount());

		tap(rdList.getListView(), 1);
		// The employee list's adapter is a static field of EnterpriseContactActivity and is
		// reached through the class.
		Await.until(() -> shown(ui) instanceof EnterpriseContactActivity.EnterpriseContactListFragment
				&& EnterpriseContactActivity.mEnterpriseApapter.getCount() == 3);
		assertEquals(3, tabs.getChildCount());
		Employee first = EnterpriseContactActivity.mEnterpriseApapter.getItem(0);
		assertEquals("李娜", first.getDisplayName());
		assertEquals("钱丽", EnterpriseContactActivity.mEnterpriseApapter.getItem(1).getDisplayName());

		// After recreation the breadcrumb keeps three entries, the last named after the sub
		// department.
		EnterpriseActivity turned = c.recreate().get();
		CCPNavigationView turnedTabs = (CCPNavigationView) turned.findViewById(R.id.navigation_view);
		assertEquals(3, turnedTabs.getChildCount());
		assertEquals("客户端组", ((TextView) turnedTabs.getChildAt(2)).getText().toString());
		back(turned);
		Await.until(() -> shown(turned) instanceof EnterpriseActivity.EnterpriseListFragment);
		assertEquals(2, turnedTabs.getChildCount());

		turnedTabs.getChildAt(0).performClick();
		// Tapping the root crumb returns to index 0 and leaves one breadcrumb entry holding the
		// company name.
		Await.until(() -> ((EnterpriseActivity.EnterpriseListFragment) shown(turned)).mIndex == 0 && turnedTabs.getChildCount() == 1);
		assertTrue(((TextView) turnedTabs.getChildAt(0)).getText().toString().contains("示例科技有限公司"));
	}

	static void back(EnterpriseActivity ui) {
		// The key down is sent first and onBackPressed follows, so the screen sees both halves of
		// a back press.
		ui.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ui.onBackPressed(); // as the key's release does
	}

	@Test
	public void aListLoadAnsweringAfterTheScreenIsGoneIsDropped() throws Exception {
		ServiceSteps.member();
		ActivityController<EnterpriseActivity> c = Robolectric.buildActivity(EnterpriseActivity.class).setup();
		Await.until(() -> ((EnterpriseActivity.EnterpriseListFragment) shown(c.get())).mEnterpriseApapter.getCount() == 4);
		EnterpriseActivity.EnterpriseListFragment root = (EnterpriseActivity.EnterpriseListFragment) shown(c.get());
		// The reload is asked directly, and the test waits until its answer is queued; destroying
		// the screen before idling must not throw.
		ContactService.getInstance().loadEnterpriseGroups(root, 0); // as the fragment reloads
		while (shadowOf(Looper.getMainLooper()).isIdle()) {
			Thread.sleep(10); // the answer is waiting on the main thread
		}
		c.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void userOutsideAnyCompanyIsToldToAskTheAdministrator() throws Exception {
		Registered.account("13900000031", "pw31");
		AccountSteps.login("13900000031", "pw31");
		ActivityController<EnterpriseActivity> c = Robolectric.buildActivity(EnterpriseActivity.class).setup();
		// The screen is recreated right after setup; only one fragment must exist afterwards, the
		// contact-admin view.
		EnterpriseActivity ui = c.recreate().get(); // turned
		assertEquals(1, ui.getSupportFragmentManager().getFragments().size());
		assertEquals(View.VISIBLE, ui.findViewById(R.id.contact_admin).getVisibility());
		assertEquals(View.GONE, ui.findViewById(R.id.company_content).getVisibility());
		assertEquals(View.GONE, ui.findViewById(R.id.navigation_scroll_view).getVisibility());

		// The enterprise invite broadcast makes the screen switch to the permission fragment.
		ui.sendBroadcast(new Intent("com.brinofen.sinldo.intent.CASIntent.INTENT_ENTERPRISE_INVITE"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown(ui) instanceof EnterprisePemissionActivity.EnterprisePemissionFragment);
	}
}
