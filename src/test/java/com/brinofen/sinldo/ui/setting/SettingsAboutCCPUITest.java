/*
 * Each test starts from a logged-in account, and the class runs one StubServer for all its tests.
 * The first test follows one update from start to end: the about screen's rows, the update check,
 * the update row that replaces the check row, the install dialog, the download service, and the
 * saved package with its install intent. The second test covers the check when no update is
 * offered, and when the server is down. Both tests read version, update flag and new version from
 * SystemConfigPrefs, Global.clientInfo() and the package manager's version name.
 */
package com.brinofen.sinldo.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.brinofen.sinldo.Await;
import com.brinofen.sinldo.R;
import com.brinofen.sinldo.core.io.FileAccessor;
import com.brinofen.sinldo.stub.StubServer;
import com.brinofen.sinldo.ui.Registered;
import com.brinofen.sinldo.ui.plugin.updater.AppUpdaterUI;
import com.brinofen.sinldo.ui.plugin.updater.UpdaterService;
import com.brinofen.sinldo.ui.plugin.whatsnew.WhatsNewUI;
import com.brinofen.sinldo.ui.preference.SystemConfigPrefs;
import com.brinofen.sinldo.utils.Global;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** The about screen and the updater behind it: version check against the stand-in, install dialog, download start. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAboutCCPUITest {

	/**
	 * The application's shadow records activities started from the application context rather than
	 * from an activity, as the update offer and the install intent are.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() {
		// One server serves the whole class; the second test stops it and restarts it itself, so
		// this start stays paired with the stop after the class.
		StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		StubServer.stop();
	}

	@Before
	public void login() throws Exception {
		// Logs in again before every test, so each test starts with a registered account.
		Registered.login();
	}

	@Test
	public void aNewerServerVersionIsOfferedAndItsDownloadStarts() throws Exception {
		// setup() runs the activity through create, start and resume, so its preference rows exist
		// before they are read.
		SettingsAboutCCPUI ui = Robolectric.buildActivity(SettingsAboutCCPUI.class).setup().get();
		// Before any check there is no funtion_update row, only these three keys.
		assertEquals("settings_about_ccp_header funtion_about_ccp funtion_check_update", Rows.keys(ui));
		assertEquals("版本 3.6.4", text(Rows.view(ui, "settings_about_ccp_header").findViewById(R.id.about_version_tv)));
		Rows.tap(ui, "funtion_about_ccp");
		Intent whatsNew = shadowOf(ui).getNextStartedActivity();
		assertEquals(WhatsNewUI.class.getName(), whatsNew.getComponent().getClassName());
		// The default here is true, so this passes only if the extra is present and set to false.
		assertFalse(whatsNew.getBooleanExtra("new_user", true));

		// the app runs 3.6.4, the stand-in has 3.6.5: the check flags the update (not a forced one) and swaps the row
		Rows.tap(ui, "funtion_check_update");
		// The check answers asynchronously; the wait ends once the last row key becomes
		// funtion_update.
		Await.until(() -> Rows.keys(ui).endsWith("funtion_update"));
		assertEquals("1", Global.clientInfo().getClientUpdateTag());
		assertTrue(SystemConfigPrefs.getSystemConfigPrefs().getBoolean("version_update", false));
		assertEquals("3.6.5", SystemConfigPrefs.getSystemConfigPrefs().getString("new_version", null));
		assertEquals("3.6.5", text(Rows.view(ui, "funtion_update").findViewById(android.R.id.summary)));
		// The offer is kept and later used to build AppUpdaterUI, so the dialog runs on the same
		// intent the app sent.
		Intent offer = shadowOf(app).getNextStartedActivity();
		assertEquals(AppUpdaterUI.class.getName(), offer.getComponent().getClassName());
		Rows.tap(ui, "funtion_update");
		assertEquals(AppUpdaterUI.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// the install dialog tells version, description and size; "update now" starts the download service
		AppUpdaterUI updater = Robolectric.buildActivity(AppUpdaterUI.class, offer).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The size shown, 1.00 MB, is 1048576 bytes, the same length the saved package must have.
		assertEquals("3.6.5版本新特性：\n修复了一些问题\n安装包大小：1.00 MB", shadowOf(dialog).getMessage().toString());
		// External storage is set to mounted before the click, and the package later lands under
		// FileAccessor.APPS_ROOT_DIR.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Robolectric only records the service start; the service is run by hand further down.
		Intent download = shadowOf(updater).getNextStartedService();
		assertEquals(UpdaterService.class.getName(), download.getComponent().getClassName());
		assertEquals("正在下载更新包(0%)", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());

		// the service downloads the package the size the answer gave, saves it and starts its install
		Robolectric.buildService(UpdaterService.class, download).create().startCommand(0, 1);
		File apk = new File(FileAccessor.APPS_ROOT_DIR, "client.apk");
		// The download runs off the calling thread, so the test polls until the file exists.
		Await.until(apk::isFile);
		assertEquals(1048576, apk.length());
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
	}

	@Test
	public void theCheckSaysSoWhenThereIsNoUpdateOrTheServerCannotBeReached() throws Exception {
		// The app now reports the same version as the server, so the check finds nothing newer.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "3.6.5";
		SettingsAboutCCPUI ui = Robolectric.buildActivity(SettingsAboutCCPUI.class).setup().get();
		Rows.tap(ui, "funtion_check_update");
		// The result shows in the progress dialog, so the test polls that dialog's message.
		Await.until(() -> "已是最新版本".equals(progressText()));
		// The default is true, so this passes only if false was actually stored.
		assertFalse(SystemConfigPrefs.getSystemConfigPrefs().getBoolean("version_update", true));
		assertEquals("settings_about_ccp_header funtion_about_ccp funtion_check_update", Rows.keys(ui));
		assertNull(shadowOf(app).getNextStartedActivity());
		// 3.6.10 is newer than the stand-in's 3.6.5 too
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "3.6.10";
		Rows.tap(ui, "funtion_check_update");
		Await.until(() -> "已是最新版本".equals(progressText()));
		assertNull(shadowOf(app).getNextStartedActivity());

		// Stopping the server makes the check fail to reach it; the finally block starts it again
		// for the class's closing stop.
		StubServer.stop();
		try {
			Rows.tap(ui, "funtion_check_update");
			Await.until(() -> "获取更新信息失败".equals(progressText()));
		} finally {
			StubServer.start();
		}
	}

	private static String progressText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Returns null while no dialog has been shown yet, so the polling wait keeps trying rather
		// than failing.
		return d == null ? null : text(d.findViewById(R.id.ccp_progress_dialog_msg));
	}

	private static String text(Object view) {
		// Throws ClassCastException if the view is not a TextView, and NullPointerException if it
		// is missing.
		return ((TextView) view).getText().toString();
	}
}
