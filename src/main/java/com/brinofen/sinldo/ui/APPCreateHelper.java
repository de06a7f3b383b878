package com.brinofen.sinldo.ui;

import com.brinofen.sinldo.ui.preference.CCPPreferenceSettings;
import com.brinofen.sinldo.ui.preference.CCPPreferences;
import com.brinofen.sinldo.utils.LogUtil;

/**
 * Decides what the launcher window shows first. On the very first start LauncherUI opens the
 * guide (WhatsNewUI) itself and finishes; on every later start this helper hands over to
 * {@link LauncherUI#onInit()}, which shows the welcome choice (register / log in) while no account
 * is stored.
 */
public class APPCreateHelper {

	private static final APPCreateHelper HELPER = new APPCreateHelper();

	public static APPCreateHelper getHelper() {
		return HELPER;
	}

	public void initWindow(LauncherUI launcher) {
		boolean guideShown = CCPPreferences.getSharedPreferences().getBoolean(
				CCPPreferenceSettings.SETTINGS_SPLASH_SHOW.getId(),
				(Boolean) CCPPreferenceSettings.SETTINGS_SPLASH_SHOW.getDefaultValue());
		LogUtil.d(LogUtil.getLogUtilsTag(APPCreateHelper.class), "initWindow, guide shown " + guideShown);
		if (guideShown) {
			launcher.onInit();
		}
	}
}
