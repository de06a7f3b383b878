package com.brinofen.sinldo.ui.tools;

import android.widget.ListView;

/**
 * Small helpers for list views.
 */
public class ListViewTools {

	/** Brings the list back to its first row: a smooth scroll when close, a jump when far. */
	public static void requestListViewToTop(ListView listView) {
		if (listView.getFirstVisiblePosition() > 10) {
			listView.setSelection(10);
		}
		listView.smoothScrollToPosition(0);
	}
}
