/*
 * Main settings screen built from settings_pref, where onPreferenceClick routes each row by its
 * key. Account info, notifications, about and system rows open their screens. The logout row opens
 * a menu dialog with two paths. Logout shows connection progress and sends
 * ContactService.doLogoutRequest, and onUpdateUI kills the process when the logout reply arrives.
 * Exit saves the fully-exit preference, destroys the SDK and restarts LauncherUI. The about row
 * shows a "new" badge when the system config flag version_update is true.
 */
package com.brinofen.sinldo.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.core.ContactService;
import com.brinofen.sinldo.dialog.CCPAlertBuilder;
import com.brinofen.sinldo.dialog.CCPAlertDialog;
import com.brinofen.sinldo.model.Document;
import com.brinofen.sinldo.ui.CCPAppManager;
import com.brinofen.sinldo.ui.LauncherUI;
import com.brinofen.sinldo.ui.base.preference.CCPPreference;
import com.brinofen.sinldo.ui.base.preference.IPreferenceScreen;
import com.brinofen.sinldo.ui.base.preference.IconPreference;
import com.brinofen.sinldo.ui.base.preference.Preference;
import com.brinofen.sinldo.ui.preference.CCPPreferenceSettings;
import com.brinofen.sinldo.ui.preference.CCPPreferences;
import com.brinofen.sinldo.ui.preference.SystemConfigPrefs;
import com.brinofen.sinldo.utils.Global.RequestKey;
import com.brinofen.sinldo.utils.LogUtil;

import java.io.InvalidClassException;

public class SettingUI extends CCPPreference {

	private IPreferenceScreen mIPreferenceScreen;

	/**
	 * A new dialog is built each time displayLogoutDialog runs. Both click listeners dismiss it,
	 * so they depend on that method having assigned it.
	 */
	private CCPAlertDialog mLogoutDialog;

	private final View.OnClickListener mLogoutClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mLogoutDialog.dismiss();
			doSwitchLogout();
		}
	};

	private final View.OnClickListener mExitClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mLogoutDialog.dismiss();
			try {
				// If savePreference throws, the exception is only printed: the SDK is not
				// destroyed and this screen stays open.
				CCPPreferences.savePreference(
						CCPPreferenceSettings.SETTINGS_FULLY_EXIT, true, true);
				CCPAppManager.destroySDK();
				Intent intent = new Intent(SettingUI.this, LauncherUI.class);
				// CLEAR_TOP makes an existing LauncherUI in the task come forward with the
				// activities above it finished. The Intro_Switch extra is set to true.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("Intro_Switch", true);
				getActionBarActivityContext().startActivity(intent);
				finish();
			} catch (InvalidClassException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.app_set);
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				finish();
				return false;
			}
		});
		
		initCCPUpdate();

	}
	
	private void initCCPUpdate() {
		mIPreferenceScreen = getIPreferenceScreen();

		// 设置ccp更新
		IconPreference aboutCCP = (IconPreference) mIPreferenceScreen.getBasePreference("settings_about_ccp");

		// The flag defaults to false when absent, which hides the badge.
		final boolean versionUpdate = SystemConfigPrefs.getSystemConfigPrefs()
				.getBoolean("version_update", false);
		if (versionUpdate) {
			aboutCCP.setNewVisibility(View.VISIBLE);
			aboutCCP.setNewlyText(getString(R.string.app_new), R.drawable.new_tips_bg);
		} else {
			aboutCCP.setNewVisibility(View.GONE);
			aboutCCP.setNewlyText("", -1);
		}
	}

	@Override
	protected int getPreferencesFromResourceId() {
		return R.xml.settings_pref;
	}

	@Override
	protected void onUpdateUI(Document doc) throws Exception {
		super.onUpdateUI(doc);
		closeConnectionProgress();
		if (RequestKey.KEY_LOGOUT.equals(doc.getRequestKey())) {
			// Killing this process ends the app straight after the logout reply, without returning
			// to any screen.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	@Override
	protected boolean onPreferenceClick(IPreferenceScreen ps,
			com.brinofen.sinldo.ui.base.preference.Preference preference) {
		String key = preference.getKey();
		LogUtil.d(LogUtil.getLogUtilsTag(getClass()), key + " item has been clicked!");
		// Account info returns false while the other handled keys return true; unknown keys also
		// return false.
		if ("settings_account_info".equals(key)) {
			CCPAppManager.startActivity(this, SettingsAccountInfoUI.class);
			return false;
		} else if ("settings_notification_preference"
				.equals(key)) {
			startActivity(new Intent(this, SettingsNotificationUI.class));
		} else if ("settings_about_ccp".equals(key)) {
			startActivity(new Intent(this, SettingsAboutCCPUI.class));
		} else if ("settings_about_system".equals(key)) {
			startActivity(new Intent(this, SettingsAboutSystemUI.class));
		} else if ("settings_logout".equals(key)) {
			displayLogoutDialog();
		} else {
			return false;
		}
		return true;
	}

	private void displayLogoutDialog() {
		CCPAlertBuilder builder = new CCPAlertBuilder(this);
		View view = View.inflate(this, R.layout.logout_menu_view, null);
		view.findViewById(R.id.menu_logout).setOnClickListener(
				mLogoutClickListener);
		view.findViewById(R.id.menu_exit).setOnClickListener(
				mExitClickListener);
		builder.setCustomView(view);
		mLogoutDialog = builder.create();
		mLogoutDialog.show();
	} 

	private void doSwitchLogout() {
		showConnectionProgress(0, getString(R.string.settings_logout));
		ContactService.getInstance().doLogoutRequest(this);
	}

}
