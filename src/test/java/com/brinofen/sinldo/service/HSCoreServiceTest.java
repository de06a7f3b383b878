/*
 * Robolectric tests of HSCoreService against the local StubServer. Each test logs in through
 * Registered or AccountSteps and asks the app to start the service through CCPAppManager. It then
 * runs the recorded start with ServiceSteps and polls with Await until the database, preferences,
 * broadcasts or notifications show the outcome. Helper methods filter the broadcasts the shadow
 * application recorded, set the active network type, and advance the main looper's clock so
 * delayed handler jobs run. Later starts within a test go to the same controller through
 * startCommand, using the next recorded intent and a rising start id.
 */
package com.brinofen.sinldo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.util.Base64;

import com.brinofen.sinldo.Await;
import com.brinofen.sinldo.CASApplication;
import com.brinofen.sinldo.core.CoreServiceListener;
import com.brinofen.sinldo.model.ClientAuthInfo;
import com.brinofen.sinldo.model.ContactState;
import com.brinofen.sinldo.model.group.IMGroup;
import com.brinofen.sinldo.model.nat.SysPacket;
import com.brinofen.sinldo.sqlite.DeptEmploSQlManager;
import com.brinofen.sinldo.sqlite.SQLiteManager;
import com.brinofen.sinldo.sqlite.UserSipInfoStorage;
import com.brinofen.sinldo.stub.StubServer;
import com.brinofen.sinldo.ui.CCPAppManager;
import com.brinofen.sinldo.ui.Registered;
import com.brinofen.sinldo.ui.account.AccountSteps;
import com.brinofen.sinldo.ui.preference.CCPPreferenceSettings;
import com.brinofen.sinldo.ui.preference.CCPPreferences;
import com.brinofen.sinldo.utils.Global;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HSCoreServiceTest {

	static final String FRIEND = "13800000002";
	/**
	 * The enterprise book load sends this broadcast action, and the tests count it to see each
	 * load finish.
	 */
	static final String INIT = "com.brinofen.sinldo.intent.CASIntent.ACTION_ENTERPRISE_INIT";

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		StubServer.stop();
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Returns, in send order, every broadcast the application has sent so far with this action.
	 * size() therefore counts finished announcements, and get(1) is the second one.
	 */
	static List<Intent> broadcasts(String action) {
		List<Intent> found = new ArrayList<Intent>();
		for (Intent i : shadowOf(app()).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				found.add(i);
			}
		}
		return found;
	}

	/**
	 * Makes a connected network of the given ConnectivityManager type the active one; the
	 * wifi-or-hour test switches between mobile and wifi with it.
	 */
	static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED));
	}

	/** The service waits before some jobs (Handler delays run on the test's clock). */
	static void seconds(int n) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(n));
	}

	@Test
	public void startUploadsTheAddressBookAndStoresTheStatesAndPhotos() throws Exception {
		Registered.login(FRIEND);
		// The server-side profile of FRIEND carries a three-byte photo; the last assertion expects
		// exactly those three bytes to be stored.
		ServiceSteps.app("/SetUserInfo/" + FRIEND, new JSONObject().put("displayname", "钱丽").put("phototag", "png")
				.put("photo", Base64.encodeToString(new byte[] { 1, 2, 3 }, Base64.NO_WRAP)));

		CCPAppManager.startHSCoreService(app());
		ServiceSteps.runAsked();
		Await.until(() -> UserSipInfoStorage.getInstance().queryContactState(FRIEND) != null);
		ContactState.Entry friend = UserSipInfoStorage.getInstance().queryContactState(FRIEND);
		assertEquals(Registered.VOIP.get(FRIEND), friend.getSipaccount());
		assertEquals("钱丽", friend.getDisplayName());
		// in the phone book without an account: left out
		assertNull(UserSipInfoStorage.getInstance().queryContactState("13800000003"));

		// The photo is stored only by a later, delayed job, so three seconds of looper time pass
		// before waiting for it.
		seconds(3);
		Await.until(() -> UserSipInfoStorage.getInstance().queryPhoto(FRIEND) != null);
		assertEquals(3, UserSipInfoStorage.getInstance().queryPhoto(FRIEND).length);
	}

	@Test
	public void startStoresMyGroupsAndUnmarksTheOnesILeft() throws Exception {
		String me = Registered.account(Registered.ME, Registered.PASSWORD);
		AccountSteps.login(Registered.ME, Registered.PASSWORD);
		String groupId = ServiceSteps.group(me, "家人");
		// The group is stored locally as joined but is never created on the server; after the
		// start it must still exist, with joined set to 0.
		IMGroup left = new IMGroup();
		left.setGroupId("g79999999");
		left.setName("旧群");
		left.setJoined(1);
		SQLiteManager.getInstance().insertIMGroupInfo(left);

		CCPAppManager.startHSCoreService(app());
		ServiceSteps.runAsked();
		Await.until(() -> SQLiteManager.getInstance().queryGroupByGroupid(groupId) != null);
		assertEquals("家人", SQLiteManager.getInstance().queryGroupByGroupid(groupId).getName());
		assertEquals(1, SQLiteManager.getInstance().queryGroupByGroupid(groupId).getJoined());
		assertEquals(0, SQLiteManager.getInstance().queryGroupByGroupid("g79999999").getJoined());
	}

	@Test
	public void enterpriseBookIsStoredAndAnnounced() throws Exception {
		// member() has already waited until five employees are stored, so these reads see the
		// complete book.
		ServiceSteps.member();
		assertEquals("总经办", DeptEmploSQlManager.getInstance().queryDepartments(0).get(0).getDepartmentName());
		assertEquals(3, DeptEmploSQlManager.getInstance().queryDepartments(0).size());
		assertEquals("客户端组", DeptEmploSQlManager.getInstance().queryDepartments(2).get(0).getDepartmentName());
		assertEquals("孙伟", DeptEmploSQlManager.getInstance().queryEmployee(3).getDisplayName());
		// A successful load is one INIT broadcast carrying error_code "000000", with both backup
		// timestamps in the preferences set above zero.
		Await.until(() -> broadcasts(INIT).size() == 1);
		assertEquals("000000", broadcasts(INIT).get(0).getStringExtra("error_code"));
		assertTrue(CCPPreferences.getSharedPreferences().getLong(CCPPreferenceSettings.SETTINGS_ENTERPRISE_BOOK_BAKUP.getId(), 0) > 0);
		assertTrue(CCPPreferences.getSharedPreferences().getLong(CCPPreferenceSettings.SETTINGS_ENTERPRISE_BOOK_BAKUP_REQUEST.getId(), 0) > 0);
	}

	@Test
	public void bookIsKeptWhenTheServerCannotBeReached() throws Exception {
		ServiceController<HSCoreService> service = ServiceSteps.member();
		Await.until(() -> broadcasts(INIT).size() == 1);
		// With the server stopped, the reload cannot connect; finally restarts the server for the
		// tests that follow.
		StubServer.stop();
		try {
			CCPAppManager.startEnterpriseInit(app());
			// Hands the start that startEnterpriseInit recorded to the service that is already
			// running, instead of building a new one.
			service.withIntent(shadowOf(app()).getNextStartedService()).startCommand(0, 3);
			Await.until(() -> broadcasts(INIT).size() == 2);
		} finally {
			StubServer.start();
		}
		// The failed reload is announced without an error_code extra, and the five employees from
		// the first load stay stored.
		assertFalse(broadcasts(INIT).get(1).hasExtra("error_code"));
		assertEquals(5, DeptEmploSQlManager.getInstance().queryEmployees(0).size());
	}

	@Test
	public void startFetchesTheBookOnlyOnWifiOrAfterAnHour() throws Exception {
		String me = Registered.account(Registered.ME, Registered.PASSWORD);
		AccountSteps.login(Registered.ME, Registered.PASSWORD);
		// A request time of now on a mobile network meets neither wifi nor an hour since the last
		// request, so the first start must not fetch the book.
		CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_ENTERPRISE_BOOK_BAKUP_REQUEST, System.currentTimeMillis(), true);
		network(ConnectivityManager.TYPE_MOBILE);
		String first = ServiceSteps.group(me, "一");
		CCPAppManager.startHSCoreService(app());
		ServiceSteps.runAsked();
		Await.until(() -> SQLiteManager.getInstance().queryGroupByGroupid(first) != null);
		// Half a second of real time, then an idle, gives any stray book request the chance to
		// broadcast before the test asserts that none did.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(broadcasts(INIT).isEmpty());

		// Only the network type changes, so the second start fetching the book shows that wifi
		// alone is enough.
		network(ConnectivityManager.TYPE_WIFI);
		CCPAppManager.startHSCoreService(app());
		ServiceSteps.runAsked();
		Await.until(() -> broadcasts(INIT).size() == 1);
	}

	@Test
	public void loginWhileTheServiceRunsUploadsMyOwnNumber() throws Exception {
		// The service is only created, with no start command, so the upload of my own number has
		// to come from the login made while it runs.
		Robolectric.buildService(HSCoreService.class).create();
		Registered.account(Registered.ME, Registered.PASSWORD);
		AccountSteps.login(Registered.ME, Registered.PASSWORD);
		seconds(3);
		Await.until(() -> UserSipInfoStorage.getInstance().queryContactState(Registered.ME) != null);
		assertEquals(Global.clientInfo().getVoipAccount(),
				UserSipInfoStorage.getInstance().queryContactState(Registered.ME).getSipaccount());
	}

	@Test
	public void newVersionIsNotifiedUnlessAScreenListens() throws Exception {
		Registered.account(Registered.ME, Registered.PASSWORD);
		AccountSteps.login(Registered.ME, Registered.PASSWORD);
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// checkClientVersion records a start that runAsked delivers while no listener is set, so
		// the new version shows up as a notification with this ticker text.
		CCPAppManager.checkClientVersion(app());
		ServiceController<HSCoreService> service = ServiceSteps.runAsked();
		Await.until(() -> shadowOf(nm).size() == 1);
		assertEquals("修复了一些问题", shadowOf(nm).getAllNotifications().get(0).tickerText.toString());

		final List<String> told = new ArrayList<String>();
		// The application's listener, bound by the ACTION_BIND_LISTENER start, receives the second
		// version check instead of the notification manager.
		CASApplication.getInstance().setCoreServiceListener(new Listener() {
			@Override
			public void onUpdateVersion(ClientAuthInfo info) {
				told.add(info.getNewVersion());
			}
		});
		// Clearing earlier notifications first means the final count of 0 proves the second check
		// posted nothing.
		nm.cancelAll();
		// Start ids 2 and 3 follow the id 1 that runAsked used on this same controller.
		service.withIntent(new Intent(HSCoreService.ACTION_BIND_LISTENER)).startCommand(0, 2);
		CCPAppManager.checkClientVersion(app());
		service.withIntent(shadowOf(app()).getNextStartedService()).startCommand(0, 3);
		Await.until(() -> told.size() == 1);
		assertEquals("3.6.5", told.get(0));
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void destroyIsAnnouncedUnlessLoggedOut() throws Exception {
		Registered.account(Registered.ME, Registered.PASSWORD);
		AccountSteps.login(Registered.ME, Registered.PASSWORD);
		String destroyed = "com.brinofen.phone.intent.BrinofenIntent.ACTION_SERVICE_DESTORY";
		// A service created and destroyed while logged in sends the destroy action exactly once.
		Robolectric.buildService(HSCoreService.class).create().destroy();
		assertEquals(1, broadcasts(destroyed).size());

		ServiceController<HSCoreService> second = Robolectric.buildService(HSCoreService.class).create();
		CCPAppManager.doSwitchLogout(app());
		shadowOf(Looper.getMainLooper()).idle();
		// After doSwitchLogout, destroying the second service adds no broadcast, so the count
		// stays at 1.
		second.destroy();
		assertEquals(1, broadcasts(destroyed).size());
		// Clearing the recorded starts makes the null below show that startHSCoreService asks for
		// nothing after logout.
		shadowOf(app()).clearStartedServices();
		CCPAppManager.startHSCoreService(app());
		assertNull(shadowOf(app()).getNextStartedService());
	}

	/** A screen listening to the service: does nothing. */
	static class Listener implements CoreServiceListener {
		public void onContactsStateChanged(ArrayList<ContactState.Entry> entries) { }
		public void onError(String requestKey, Exception e) { }
		public void onRequestError(int errorCode, String errorMsg) { }
		public void onShowToast(CharSequence text) { }
		public void onTriggerAction(int action) { }
		public void onUpdateVersion(SysPacket packet) { }
	}
}
