package com.brinofen.sinldo.ui.plugin.ui;

/**
 * Told when a list starts or stops scrolling, e.g. to hold back image decoding while it flies.
 */
public interface IScrollStateChangeListener {

	/** @param scrolling true while the list scrolls, false once it is idle */
	void onScrollStateChanged(boolean scrolling);
}
