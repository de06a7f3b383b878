package com.brinofen.sinldo.ui.plugin;

import com.brinofen.sinldo.ui.preference.SystemConfigPrefs;

/**
 * What the main menu marks as new: a client update found by the updater (its "version_update"
 * flag in the system config preferences).
 */
public class PlusMenaDataManager {

	private static final PlusMenaDataManager INSTANCE = new PlusMenaDataManager();

	public static PlusMenaDataManager getInstance() {
		return INSTANCE;
	}

	/** true while a newer client version is known. */
	public boolean versionUpdate() {
		return SystemConfigPrefs.getSystemConfigPrefs().getBoolean("version_update", false);
	}

	/** Whether the "more" action shows its new-tips dot. */
	public boolean showNewTips() {
		return versionUpdate();
	}
}
