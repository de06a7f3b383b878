package com.brinofen.sinldo.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;

import com.brinofen.phone.core.voice.CCPCall;
import com.brinofen.phone.core.voice.Device;
import com.brinofen.phone.core.voice.DeviceListener;
import com.brinofen.sinldo.Await;
import com.brinofen.sinldo.R;
import com.brinofen.sinldo.core.ContactService;
import com.brinofen.sinldo.core.ContactsCache;
import com.brinofen.sinldo.core.UICallback;
import com.brinofen.sinldo.model.ClientAuthInfo;
import com.brinofen.sinldo.model.Document;
import com.brinofen.sinldo.service.HSCoreService;
import com.brinofen.sinldo.sqlite.UserSipInfoStorage;
import com.brinofen.sinldo.stub.StubServer;
import com.brinofen.sinldo.ui.account.AccountSteps;
import com.brinofen.sinldo.ui.base.CCPPullToRefreshListView;
import com.brinofen.sinldo.ui.preference.CCPPreferenceSettings;
import com.brinofen.sinldo.ui.preference.CCPPreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test fixture: accounts on the stand-in, a phone book (a registered contacts provider: Robolectric has none),
 * and a user logged in through LoginUI, the way the app gets there.
 */
public final class Registered {

	public static final String ME = "13800000001";
	public static final String PASSWORD = "abc12345";

	/** VoIP accounts the stand-in gave, by mobile. */
	public static final Map<String, String> VOIP = new HashMap<String, String>();

	/** The phone book: contact id, name, number (in the provider's name order, as pinyin sorts them). */
	public static final Object[][] BOOK = {
			{ 1L, "钱丽", "13800000002" }, { 2L, "孙伟", "13800000003" }, { 3L, "张三", "13900000009" } };

	/** Makes the account on the stand-in with an SMS code, as the registration screens do; gives its VoIP account. */
	public static String account(String mobile, String password) throws Exception {
		final List<Document> got = new ArrayList<Document>();
		UICallback cb = new UICallback() {
			public void onProcess(Document doc) { got.add(doc); }
			public void onError(String key, Exception e) { throw new AssertionError(key + " " + e); }
			public void showConnectionProgress(int what, String msg) { }
			public void closeConnectionProgress() { }
			public void notifyProgress(String msg, int progress) { }
		};
		ContactService.getInstance().doRegister(cb, mobile, 0);
		Await.until(() -> got.size() == 1);
		ContactService.getInstance().doRegisterVerify(cb, mobile, StubServer.start().smsCode(mobile), password, 0);
		Await.until(() -> got.size() == 2);
		VOIP.put(mobile, ((ClientAuthInfo) got.get(1)).getVoipAccount());
		return VOIP.get(mobile);
	}

	/** Phone book in place, accounts for me and the given mobiles, logged in: gives the main window's intent. */
	public static Intent login(String... others) throws Exception {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Field loaded = ContactsCache.class.getDeclaredField("mContacts");
		loaded.setAccessible(true);
		loaded.set(ContactsCache.getInstance(), null);
		for (String mobile : others) {
			account(mobile, "pw" + mobile);
		}
		account(ME, PASSWORD);
		CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_SPLASH_SHOW, Boolean.TRUE, true);
		return AccountSteps.login(ME, PASSWORD);
	}

	/** The main window after login, with its tabs built. */
	public static LauncherUI launcher(String... others) throws Exception {
		LauncherUI launcher = Robolectric.buildActivity(LauncherUI.class, login(others)).setup().get();
		Await.until(() -> ContactsCache.getInstance().getContacts() != null);
		return launcher;
	}

	/** The SDK device of an account made here, as that person's own phone (what it gets is not looked at). */
	public static Device device(String mobile) {
		if (devicesApp != RuntimeEnvironment.getApplication()) {
			DEVICES.clear();
			devicesApp = RuntimeEnvironment.getApplication();
		}
		// One phone a friend in each test: one device sends in order, two would race.
		if (!DEVICES.containsKey(mobile)) {
			DeviceListener none = (DeviceListener) Proxy.newProxyInstance(Registered.class.getClassLoader(),
					new Class<?>[] { DeviceListener.class }, (p, m, a) -> null);
			DEVICES.put(mobile, CCPCall.createDevice(RuntimeEnvironment.getApplication(), VOIP.get(mobile), none));
		}
		return DEVICES.get(mobile);
	}

	private static final Map<String, Device> DEVICES = new HashMap<String, Device>();
	private static Object devicesApp;

	/** The main window with 钱丽 and 孙伟 as app users, their states synced by the core service. */
	public static LauncherUI friends() throws Exception {
		LauncherUI ui = launcher("13800000002", "13800000003");
		startCoreService();
		Await.until(() -> UserSipInfoStorage.getInstance().queryContactState("13800000003") != null);
		return ui;
	}

	/** Pulls the contacts tab's list down, as a finger does, which asks the server which phone contacts use the app. */
	public static void pull(ContactUI contacts) {
		CCPPullToRefreshListView pull = (CCPPullToRefreshListView) contacts.getView().findViewById(R.id.pull_refresh_list);
		int[] moves = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		int[] ys = { 0, 100, 1000, 1000 };
		for (int i = 0; i < moves.length; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(0, i, moves[i], 10, ys[i], 0));
		}
	}

	/** Runs the core service as Android would for what the main window started: VoIP device, contact states. */
	public static void startCoreService() {
		Application app = RuntimeEnvironment.getApplication();
		ServiceController<HSCoreService> service = null;
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			if (service == null) {
				service = Robolectric.buildService(HSCoreService.class, i).create();
			}
			service.withIntent(i).startCommand(0, 1);
		}
	}

	/** The phone's contacts provider over {@link #BOOK}: rows of data, each with its own id (as a phone's), by contact id or name. */
	public static class Contacts extends ContentProvider {
		/** contact id, name, mime type, values, data row id */
		static final List<Object[]> rows = new ArrayList<Object[]>();
		private static long lastId;

		/** Adds a data row of another kind (or another number) to a contact: column/value pairs, e.g. "data1", "a@b.cn". */
		public static void add(long id, String name, String mime, Object... columns) {
			ContentValues values = new ContentValues();
			for (int i = 0; i < columns.length; i += 2) {
				values.put((String) columns[i], String.valueOf(columns[i + 1]));
			}
			rows.add(new Object[] { id, name, mime, values, ++lastId });
		}

		@Override
		public boolean onCreate() {
			rows.clear();
			lastId = 100;
			for (Object[] r : BOOK) {
				add((Long) r[0], (String) r[1], Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, r[2], Phone.TYPE, Phone.TYPE_MOBILE);
			}
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(projection);
			for (Object[] r : rows) {
				if (args != null && !String.valueOf(r[0]).equals(args[0]) && !r[1].equals(args[0])
						|| uri.equals(Phone.CONTENT_URI) && !Phone.CONTENT_ITEM_TYPE.equals(r[2])) {
					continue;
				}
				Object[] values = new Object[projection.length];
				for (int i = 0; i < projection.length; i++) {
					String col = projection[i];
					values[i] = col.equals(Phone._ID) ? r[4] : col.equals(Phone.CONTACT_ID) ? r[0]
							: col.equals(Phone.DISPLAY_NAME) ? r[1] : col.equals(Phone.MIMETYPE) ? r[2]
							: col.equals(Phone.PHOTO_ID) ? 0 : ((ContentValues) r[3]).get(col);
				}
				c.addRow(values);
			}
			return c;
		}

		/** Deletes a contact's rows by its id ("contact_id =?"), and tells the observers as the phone's provider does. */
		@Override
		public int delete(Uri uri, String selection, String[] args) {
			int before = rows.size();
			rows.removeIf(r -> selection.startsWith(Phone.CONTACT_ID) && String.valueOf(r[0]).equals(args[0]));
			getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
			return before - rows.size();
		}

		@Override
		public String getType(Uri uri) { return null; }

		@Override
		public Uri insert(Uri uri, ContentValues values) { return null; }

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}
}
