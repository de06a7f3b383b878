package com.brinofen.sinldo.ui.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.brinofen.sinldo.ui.CCPAppManager;

/**
 * System level settings kept apart from the user's preferences (for example the updater's
 * ignore time and version flags), so they survive a logout.
 */
public class SystemConfigPrefs {

	private static final String NAME = "system_config_prefs";

	public static SharedPreferences getSystemConfigPrefs() {
		return CCPAppManager.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static SharedPreferences.Editor getSystemConfigPrefsEdit() {
		return getSystemConfigPrefs().edit();
	}
}
