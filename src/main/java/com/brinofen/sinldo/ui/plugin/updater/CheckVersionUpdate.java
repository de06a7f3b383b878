package com.brinofen.sinldo.ui.plugin.updater;

/**
 * Told by Updater when a version check found a new version.
 */
public interface CheckVersionUpdate {

	void onUpdateVersoin();
}
