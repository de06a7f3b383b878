package com.brinofen.sinldo.ui.plugin.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.view.menu.MenuBuilder;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

/**
 * The menu the sub-menu helpers fill through a listener and then show as a list. It is a real
 * {@link ContextMenu}, so a View.OnCreateContextMenuListener can fill it; items added while a menu
 * info is set carry it ({@link MenuItem#getMenuInfo()}).
 */
public class ActionMenu extends MenuBuilder implements ContextMenu {

	/** Fills a menu before it is shown. */
	public interface OnCreateActionMenuListener {
		void OnCreateActionMenu(ActionMenu menu);
	}

	/** Told which item was picked and at which position of the shown list. */
	public interface OnActionMenuItemSelectedListener {
		void OnActionMenuSelected(MenuItem item, int position);
	}

	public ActionMenu(Context context) {
		super(context);
	}

	/** Adds an item with this id and title after the others. */
	public MenuItem add(int itemId, int titleRes) {
		return add(0, itemId, size(), titleRes);
	}

	/**
	 * The platform's Menu has this as a hidden public method, which MenuBuilder keeps package
	 * private; the list this menu is shown as has no icons anyway.
	 */
	public void setOptionalIconsVisible(boolean visible) {
	}

	@Override
	public ContextMenu setHeaderTitle(int titleRes) {
		setHeaderTitleInt(titleRes);
		return this;
	}

	@Override
	public ContextMenu setHeaderTitle(CharSequence title) {
		setHeaderTitleInt(title);
		return this;
	}

	@Override
	public ContextMenu setHeaderIcon(int iconRes) {
		setHeaderIconInt(iconRes);
		return this;
	}

	@Override
	public ContextMenu setHeaderIcon(Drawable icon) {
		setHeaderIconInt(icon);
		return this;
	}

	@Override
	public ContextMenu setHeaderView(View view) {
		setHeaderViewInt(view);
		return this;
	}
}
