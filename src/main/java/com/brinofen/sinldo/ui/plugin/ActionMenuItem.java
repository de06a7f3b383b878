package com.brinofen.sinldo.ui.plugin;

import android.view.MenuItem;

/**
 * One item a screen puts into its action bar through CASActivity.setActionMenuItem; the activity
 * keeps these and builds the options menu from them.
 */
public class ActionMenuItem {

	/** How the item shows in the action bar. */
	public enum ActionType {
		/** title and icon as a normal action item */
		ACTION_TYPE_NORMAL,
		/** a text button */
		ACTION_TYPE_BUTTON
	}

	public final int id;
	public final CharSequence title;
	public final int icon;
	public final MenuItem.OnMenuItemClickListener listener;
	public final ActionType type;
	public boolean enabled = true;
	public boolean visible = true;

	public ActionMenuItem(int id, CharSequence title, int icon, MenuItem.OnMenuItemClickListener listener, ActionType type) {
		this.id = id;
		this.title = title;
		this.icon = icon;
		this.listener = listener;
		this.type = type;
	}
}
