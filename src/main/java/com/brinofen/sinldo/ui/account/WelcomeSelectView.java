package com.brinofen.sinldo.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.ui.preference.CCPPreferenceSettings;
import com.brinofen.sinldo.ui.preference.CCPPreferences;

/**
 * Welcome screen with the choice between logging in and registering a new account by mobile
 * number. Login goes to the saved account's login (LoginHistoryUI) when a number is stored, else to
 * LoginUI.
 */
public class WelcomeSelectView extends WelcomeView implements View.OnClickListener {

	public WelcomeSelectView(Activity activity) {
		super(activity);
		LayoutInflater.from(activity).inflate(R.layout.welcome_select_view, this, true);
	}

	@Override
	public void onInitialized() {
		findViewById(R.id.welcome_login_btn).setOnClickListener(this);
		findViewById(R.id.welcome_register_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Class<?> target;
		if (v.getId() == R.id.welcome_register_btn) {
			target = RegByMobileRegUI.class;
		} else {
			String mobile = CCPPreferences.getSharedPreferences().getString(CCPPreferenceSettings.SETTINGS_REGIST_MOBILE.getId(),
					(String) CCPPreferenceSettings.SETTINGS_REGIST_MOBILE.getDefaultValue());
			target = TextUtils.isEmpty(mobile) ? LoginUI.class : LoginHistoryUI.class;
		}
		mActivity.startActivity(new Intent(mActivity, target));
	}
}
