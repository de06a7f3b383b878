package com.brinofen.sinldo.ui.plugin.menu;

/**
 * One row of the main ("more") menu in MainSubMenuHelper.
 */
public class MainSubMenu {

	private final String mTitle;
	private final String mDesc;
	private final int mIcon;
	private boolean mShowDot;
	private boolean mShowNew;

	/**
	 * @param icon drawable id, or a value <= 0 for none
	 */
	public MainSubMenu(String title, String desc, int icon) {
		mTitle = title;
		mDesc = desc;
		mIcon = icon;
	}

	/**
	 * @param action the MenuKey.MainMenuKey value; the helper keys its rows by it, the row itself
	 *            does not need it
	 */
	public MainSubMenu(String title, String desc, int icon, int action) {
		this(title, desc, icon);
	}

	public CharSequence getTitle() {
		return mTitle;
	}

	public CharSequence getDesc() {
		return mDesc;
	}

	public int getIcon() {
		return mIcon;
	}

	public boolean isShowDot() {
		return mShowDot;
	}

	public void setShowDot(boolean showDot) {
		mShowDot = showDot;
	}

	public boolean isShowNew() {
		return mShowNew;
	}

	public void setShowNew(boolean showNew) {
		mShowNew = showNew;
	}

	/** Main menu rows carry no unread count. */
	public int getUnreadCount() {
		return 0;
	}
}
