package com.brinofen.sinldo.ui.plugin.applet;

/**
 * Told when the member grid's data (ContactsListArchAdapter) changes.
 */
public interface OnContactArchDataChangeListener {

	void OnContactArchDataChanged();
}
