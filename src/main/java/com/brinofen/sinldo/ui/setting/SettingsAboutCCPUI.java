/*
 * About screen listing what's new, a check-for-update row and an update-available row from
 * settings_pref_about_ccp. setDefaultSettings rebuilds the screen from XML and fills the version
 * header. It keeps exactly one of the two update rows, chosen by the version_update flag.
 * setCallBack(this) registers the screen with the Updater, and onUpdateVersoin reruns the rebuild
 * so the rows follow the current flag.
 */
package com.brinofen.sinldo.ui.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.ui.CCPAppManager;
import com.brinofen.sinldo.ui.base.preference.CCPPreference;
import com.brinofen.sinldo.ui.base.preference.IPreferenceScreen;
import com.brinofen.sinldo.ui.base.preference.IconPreference;
import com.brinofen.sinldo.ui.base.preference.IconSummaryPreference;
import com.brinofen.sinldo.ui.base.preference.Preference;
import com.brinofen.sinldo.ui.plugin.updater.AppUpdaterUI;
import com.brinofen.sinldo.ui.plugin.updater.CheckVersionUpdate;
import com.brinofen.sinldo.ui.plugin.updater.Updater;
import com.brinofen.sinldo.ui.plugin.whatsnew.WhatsNewUI;
import com.brinofen.sinldo.ui.preference.SystemConfigPrefs;
import com.brinofen.sinldo.utils.Global;

/**
 * About ,What's New
 * 
 */
public class SettingsAboutCCPUI extends CCPPreference implements
		CheckVersionUpdate {

	private IPreferenceScreen mPreferenceScreen;

	@Override
	protected int getPreferencesFromResourceId() {
		return R.xml.settings_pref_about_ccp;
	}

	@Override
	protected boolean onPreferenceClick(IPreferenceScreen ps,
			com.brinofen.sinldo.ui.base.preference.Preference preference) {
		String key = preference.getKey();
		if ("funtion_about_ccp".equals(key)) {
			Intent i = new Intent(this, WhatsNewUI.class);
			i.putExtra("new_user", false);
			startActivity(i);
		} else if ("funtion_check_update".equals(key)) {
			// The Updater is shown with a progress indicator and this screen is registered as its
			// callback before the check begins.
			Updater updater = Updater.showWithProgress(this, null);
			updater.setCallBack(this);
			updater.beginUpdate(1);
		} else if ("funtion_update".equals(key)) {
			Context context = CCPAppManager.getContext();
			Intent intent = new Intent(context, AppUpdaterUI.class);
			// NEW_TASK is added because the activity is started from the application context
			// rather than from this activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} else {
			return false;
		}
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.settings_what_new);
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				finish();
				return true;
			}
		});
		setDefaultSettings();
	}

	private void setDefaultSettings() {
		mPreferenceScreen = getIPreferenceScreen();
		// Everything is removed before the resource is re-added, so repeated rebuilds from
		// onUpdateVersoin do not duplicate rows.
		mPreferenceScreen.removeAll();
		mPreferenceScreen.addPreferencesFromResource(getPreferencesFromResourceId());
		SettingsAboutCCPHeaderPreference settingsAboutCCPHeaderPreference = (SettingsAboutCCPHeaderPreference) mPreferenceScreen.getBasePreference("settings_about_ccp_header");
		String version = Global.getVersion();
		// Everything from the first "_r" on is dropped, so "3.2.1_r45" shows as "3.2.1". A null or
		// empty version passes through unchanged.
		if (!TextUtils.isEmpty(version) && version.indexOf("_r") != -1) {
			version = version.substring(0, version.indexOf("_r"));
		}
		settingsAboutCCPHeaderPreference.setVersion(version);
		boolean update = SystemConfigPrefs.getSystemConfigPrefs().getBoolean("version_update", false);
		IconSummaryPreference summaryPreference = (IconSummaryPreference) mPreferenceScreen.getBasePreference("funtion_update");
		IconPreference iconPreference = (IconPreference) mPreferenceScreen.getBasePreference("funtion_check_update");
		if (update) {
			// With an update pending, the check row is removed and the update row shows the "new"
			// badge, with the client version as its summary.
			mPreferenceScreen.removePreference(iconPreference);
			summaryPreference.setNewlyVisible();
			summaryPreference.setNewly(getString(R.string.app_new), R.drawable.new_tips_bg);
			summaryPreference.setSummary(Global.clientInfo().getClientVersion());
			summaryPreference.setRightSummaryVisible();
		}else {
			mPreferenceScreen.removePreference(summaryPreference);
		}
		// The list is notified after the removals so it redraws with the remaining rows.
		mPreferenceScreen.notifyDataSetChanged();
	}

	@Override
	public void onUpdateVersoin() {
		setDefaultSettings();
	}

}
