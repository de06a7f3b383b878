/*
 * Tests the enterprise contact detail screen, which opens from a rawContactId extra, against the
 * server that StubServer runs for the class. One test reads the name and the detail rows, then
 * follows the SMS and chat buttons to the intents they start. One taps the network call button for
 * a colleague who has a registered account. One opens an id with no employee and expects the
 * screen to close with a toast.
 */
package com.brinofen.sinldo.ui.enterprise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.service.ServiceSteps;
import com.brinofen.sinldo.stub.StubServer;
import com.brinofen.sinldo.ui.Registered;
import com.brinofen.sinldo.ui.im.ChattingUI;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EnterpriseContactDetailActivityTest {

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		StubServer.stop();
	}

	/**
	 * Flattens a view tree into the text of each TextView, taken depth-first in child order, with
	 * "|" after each. Views that are neither a TextView nor a ViewGroup add nothing. A label view
	 * followed by its value view yields "label|value|".
	 */
	static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "|";
		}
		StringBuilder s = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return s.toString();
	}

	/**
	 * Builds the activity with the id as a long extra, as the list screen sends it. setup runs
	 * create, start and resume, so the screen has loaded before the checks.
	 */
	static EnterpriseContactDetailActivity open(long id) {
		Intent it = new Intent().putExtra("rawContactId", id);
		return Robolectric.buildActivity(EnterpriseContactDetailActivity.class, it).setup().get();
	}

	@Test
	public void detailShowsTheEmployeeAndStartsSmsAndChat() throws Exception {
		ServiceSteps.member();
		EnterpriseContactDetailActivity ui = open(3L);
		assertEquals("孙伟", ((TextView) ui.findViewById(R.id.contact_nameTv)).getText().toString());
		String rows = texts(ui.findViewById(R.id.contact_details));
		// Each label and its value must sit next to each other in the flattened text. This checks
		// that the value follows its own label, not only that both texts appear somewhere.
		for (String s : new String[] { "移动电话|13800000003", "职位|工程师", "工作邮箱|sunwei@example.com", "分机号|8003", "IM|10003" }) {
			assertTrue(rows, rows.contains(s));
		}

		ui.findViewById(R.id.sms_chat).performClick();
		// The SMS button must start an intent whose data is an smsto URI built from the employee's
		// mobile number.
		assertEquals("smsto:13800000003", shadowOf(ui).getNextStartedActivity().getData().toString());
		ui.findViewById(R.id.im_chat).performClick();
		Intent chat = shadowOf(ui).getNextStartedActivity();
		assertEquals(ChattingUI.class.getName(), chat.getComponent().getClassName());
		assertEquals("13800000003", chat.getStringExtra("user_mobile"));
	}

	@Test
	public void netCallToAColleagueOutsideThePhoneBookGoesToHisVoipAccount() throws Exception {
		// Registering this mobile on the server gives the colleague a VoIP account, which the net
		// call is expected to use instead of refusing with a toast.
		Registered.account("13800000003", "pw3");
		ServiceSteps.member();
		EnterpriseContactDetailActivity ui = open(3L);
		// Toasts from earlier steps are cleared, so a null latest toast means the tap itself
		// raised none.
		ShadowToast.reset();
		ui.findViewById(R.id.net_phone_chat).performClick();
		assertNull(ShadowToast.getTextOfLatestToast());
		assertTrue("asks before a call off Wi-Fi", ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void unknownEmployeeClosesTheScreen() throws Exception {
		ServiceSteps.member();
		// Id 99 matches no employee after the member step, so the activity is expected to finish
		// during setup.
		EnterpriseContactDetailActivity ui = open(99L);
		assertTrue(ui.isFinishing());
		assertEquals(ui.getString(R.string.contact_is_not_exist), ShadowToast.getTextOfLatestToast());
	}
}
