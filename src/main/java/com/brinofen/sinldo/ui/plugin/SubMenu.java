package com.brinofen.sinldo.ui.plugin;

/**
 * One row of the "+" menu (PlusSubMenuHelper).
 */
public class SubMenu {

	private final int mMenuId;
	private final int mIcon;
	private final String mTitle;
	private final String mDesc;

	/**
	 * @param menuId a MenuKey.MENU_* value
	 * @param icon drawable id, or a value <= 0 for none
	 */
	public SubMenu(int menuId, int icon, String title, String desc) {
		mMenuId = menuId;
		mIcon = icon;
		mTitle = title;
		mDesc = desc;
	}

	public int getMenuId() {
		return mMenuId;
	}

	public int getIcon() {
		return mIcon;
	}

	public CharSequence getTitle() {
		return mTitle;
	}

	public CharSequence getDesc() {
		return mDesc;
	}
}
