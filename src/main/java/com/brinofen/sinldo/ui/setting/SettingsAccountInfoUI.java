/*
 * Fills its views once in onCreate from the stored preferences and the client info, and hands
 * password changes to RegByMobileSetPwdUI. onUpdateUI is empty, so nothing on this screen
 * refreshes while it stays open.
 */
package com.brinofen.sinldo.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.model.Document;
import com.brinofen.sinldo.ui.CASActivity;
import com.brinofen.sinldo.ui.account.RegByMobileSetPwdUI;
import com.brinofen.sinldo.ui.preference.CCPPreferenceSettings;
import com.brinofen.sinldo.ui.preference.CCPPreferences;
import com.brinofen.sinldo.utils.Global;

/**
 * The account: registered mobile number and VoIP account, and the way to change the password.
 */
public class SettingsAccountInfoUI extends CASActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The mobile number set below falls back to the setting's own default when none has been
		// stored yet.
		setActionBarTitle(R.string.settings_account_info_title);
		((TextView) findViewById(R.id.account_mobile_tv)).setText(CCPPreferences.getSharedPreferences().getString(
				CCPPreferenceSettings.SETTINGS_REGIST_MOBILE.getId(), (String) CCPPreferenceSettings.SETTINGS_REGIST_MOBILE.getDefaultValue()));
		((TextView) findViewById(R.id.account_voip_tv)).setText(Global.clientInfo().getVoipAccount());
		findViewById(R.id.account_modify_pwd_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the modify password button gets this listener, so every click opens the password
		// screen without checking which view was clicked.
		startActivity(new Intent(this, RegByMobileSetPwdUI.class));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.settings_account_info_ui;
	}

	@Override
	protected void onUpdateUI(Document doc) throws Exception {
	}
}
