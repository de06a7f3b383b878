/*
 * Reads the stored mobile number and the client info once in onCreate and fills four views from
 * them. onUpdateUI does nothing, so later changes appear only when the screen is created again.
 */
package com.brinofen.sinldo.ui.setting;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.model.ClientAuthInfo;
import com.brinofen.sinldo.model.Document;
import com.brinofen.sinldo.ui.CASActivity;
import com.brinofen.sinldo.ui.preference.CCPPreferenceSettings;
import com.brinofen.sinldo.ui.preference.CCPPreferences;
import com.brinofen.sinldo.ui.tools.CCPImageFactory;
import com.brinofen.sinldo.utils.Global;

/**
 * The user's own profile: avatar, name, mobile number and company.
 */
public class SettingsPersonalInfoUI extends CASActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.settings_personal_info_title);
		// Falls back to the setting's default when no mobile number is stored; the same value
		// feeds both the name line and the mobile line.
		String mobile = CCPPreferences.getSharedPreferences().getString(CCPPreferenceSettings.SETTINGS_REGIST_MOBILE.getId(),
				(String) CCPPreferenceSettings.SETTINGS_REGIST_MOBILE.getDefaultValue());
		ClientAuthInfo info = Global.clientInfo();
		// The avatar is looked up by the client's user id and placed into the image view by
		// CCPImageFactory.
		CCPImageFactory.getImage((ImageView) findViewById(R.id.personal_avatar_iv), info.getUserid());
		((TextView) findViewById(R.id.personal_name_tv)).setText(Global.getDisplayName(mobile));
		((TextView) findViewById(R.id.personal_mobile_tv)).setText(mobile);
		((TextView) findViewById(R.id.personal_company_tv)).setText(info.getCompanyName());
	}

	@Override
	protected int getLayoutId() {
		return R.layout.settings_personal_info_ui;
	}

	@Override
	protected void onUpdateUI(Document doc) throws Exception {
	}
}
