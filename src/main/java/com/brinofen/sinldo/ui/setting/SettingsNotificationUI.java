/*
 * bind ties each check box to one preference key: the box starts from the stored value and writes
 * every toggle straight back. onUpdateUI is empty, so the state read in onCreate is not refreshed
 * while the screen is open.
 */
package com.brinofen.sinldo.ui.setting;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.model.Document;
import com.brinofen.sinldo.ui.CASActivity;
import com.brinofen.sinldo.ui.preference.CCPPreferences;
import com.brinofen.sinldo.ui.setting.tools.SettingsPrefKeyTools;

/**
 * New-message notification switches: notify at all, sound, vibration (all on by default).
 */
public class SettingsNotificationUI extends CASActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.settings_notification_title);
		bind(R.id.notify_new_msg_cb, SettingsPrefKeyTools.SETTINGS_NEW_MSG_NOTIFICATION);
		bind(R.id.notify_sound_cb, SettingsPrefKeyTools.SETTINGS_SOUND);
		bind(R.id.notify_shake_cb, SettingsPrefKeyTools.SETTINGS_SHAKE);
	}

	private void bind(int id, final String key) {
		CheckBox cb = (CheckBox) findViewById(id);
		// A key that was never written reads as true, so before any toggle the box shows checked.
		cb.setChecked(CCPPreferences.getSharedPreferences().getBoolean(key, true));
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// commit writes synchronously, so the new value is already stored when the
				// listener returns.
				CCPPreferences.getSharedPreferences().edit().putBoolean(key, isChecked).commit();
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.settings_notification_ui;
	}

	@Override
	protected void onUpdateUI(Document doc) throws Exception {
	}
}
