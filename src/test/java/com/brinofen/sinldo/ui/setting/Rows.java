/*
 * Reads a preference screen's rows from its android.R.id.list ListView. keys() joins each row
 * item's key with single spaces, and position() finds a key's index in that string. view() builds
 * that row's view through the adapter, and tap() clicks the row at that index.
 */
package com.brinofen.sinldo.ui.setting;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brinofen.sinldo.ui.base.preference.CCPPreference;
import com.brinofen.sinldo.ui.base.preference.Preference;

/** The rows of a preference screen as its list shows them, and a tap on one. */
final class Rows {

	static String keys(CCPPreference ui) {
		ListAdapter a = list(ui).getAdapter();
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < a.getCount(); i++) {
			b.append(i == 0 ? "" : " ").append(((Preference) a.getItem(i)).getKey());
		}
		return b.toString();
	}

	static View view(CCPPreference ui, String key) {
		ListView list = list(ui);
		return list.getAdapter().getView(position(ui, key), null, list);
	}

	static void tap(CCPPreference ui, String key) {
		int i = position(ui, key);
		list(ui).performItemClick(view(ui, key), i, i);
	}

	private static int position(CCPPreference ui, String key) {
		// The key is matched after splitting the joined keys on spaces. A key absent from the list
		// throws an AssertionError that names the keys present.
		int i = java.util.Arrays.asList(keys(ui).split(" ")).indexOf(key);
		if (i < 0) {
			throw new AssertionError("no row " + key + " in " + keys(ui));
		}
		return i;
	}

	private static ListView list(CCPPreference ui) {
		return (ListView) ui.findViewById(android.R.id.list);
	}
}
