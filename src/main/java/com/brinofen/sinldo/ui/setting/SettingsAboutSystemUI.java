/*
 * System settings screen from settings_pref_system with contact backup, reset and a voice play
 * mode checkbox. Reset asks for confirmation. Confirming shows a progress dialog and calls
 * ContactService.clearAllIMessage with this screen as callback. onUpdateUI or onError dismisses
 * the dialog. For the clear reply, onUpdateUI also broadcasts the INTENT_IM_RECIVE action. The
 * checkbox is set from the stored shared preference on create and again after each click.
 */
package com.brinofen.sinldo.ui.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.core.ContactService;
import com.brinofen.sinldo.dialog.CCPProgressDialog;
import com.brinofen.sinldo.model.Document;
import com.brinofen.sinldo.ui.base.DialogManager;
import com.brinofen.sinldo.ui.base.preference.CCPPreference;
import com.brinofen.sinldo.ui.base.preference.CheckBoxPreference;
import com.brinofen.sinldo.ui.base.preference.IPreferenceScreen;
import com.brinofen.sinldo.ui.base.preference.Preference;
import com.brinofen.sinldo.ui.plugin.bakup.ui.ContactSync;
import com.brinofen.sinldo.utils.Global.RequestKey;

public class SettingsAboutSystemUI extends CCPPreference {

	private IPreferenceScreen iPreferenceScreen;
	private CCPProgressDialog mProgressDialog;
	
	/**
	 * Runs on the confirm button of the reset dialog; the cancel button has no listener.
	 */
	private final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
					mProgressDialog = DialogManager.showProgressDialog(SettingsAboutSystemUI.this,
							getString(R.string.app_waiting), false, null);
					ContactService.getInstance().clearAllIMessage(SettingsAboutSystemUI.this);

		}
	};

	@Override
	protected int getPreferencesFromResourceId() {
		return R.xml.settings_pref_system;
	}



	@Override
	protected void onUpdateUI(Document doc) throws Exception {
		dimissDialog();
		if (RequestKey.KEY_CLEAR_IMESSAGE.equals(doc.getRequestKey())) {
			sendBroadcast(new Intent("com.brinofen.sinldo.intent.CASIntent.INTENT_IM_RECIVE"));
		}
		super.onUpdateUI(doc);
	}

	private void dimissDialog() {
		// The reference is not cleared after dismissing, so a later call sees a dialog that is no
		// longer showing and skips it.
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
	}

	@Override
	public void onError(String key, Exception e) {
		dimissDialog();
		super.onError(key, e);
	}

	@Override
	protected boolean onPreferenceClick(IPreferenceScreen ps,com.brinofen.sinldo.ui.base.preference.Preference preference) {
		String key = preference.getKey();
		if ("settings_bak_cbook".equals(key)) {
			startActivity(new Intent(this, ContactSync.class));
			return true;
		} else if("settings_reset".equals(key)) {
			DialogManager.showDialog(this, "", getString(R.string.settings_reset_warning),
					getString(R.string.app_clear), getString(R.string.app_cancel), onClickListener, null);
			return true;
		} else if("settings_voice_play_mode".equals(key)){
			// The click re-reads the stored value into the checkbox and still returns false, like
			// unknown keys.
			initDefaultSettings();
		}
		return false;
	}
	
	private void initDefaultSettings() {
		SharedPreferences preferences = getSharedPreferences();
		iPreferenceScreen = getIPreferenceScreen();

		CheckBoxPreference voiceModeCK = (CheckBoxPreference) iPreferenceScreen
				.getBasePreference("settings_voice_play_mode");
		// The checkbox is unchecked when no value has been stored under this key.
		voiceModeCK.setChecked(preferences.getBoolean(
				"settings_voice_play_mode", false));
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.settings_about_system);
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				finish();
				return false;
			}
		});
		// Gives the checkbox its stored state when the screen opens.
		initDefaultSettings();
	}

}
