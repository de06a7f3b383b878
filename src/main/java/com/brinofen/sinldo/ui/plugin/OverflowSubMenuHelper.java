/*
 * Runs the overflow drop-down of a screen on top of SubMenuHelperBase. Each tryShow builds a new
 * ActionMenu and lets the create listener fill it before the base shows the list. The adapter here
 * renders that menu as plain title rows. A row click goes to the selected listener with the item
 * and its position, then to the base. mActionMenu is shared by the adapter and the click handler
 * and stays null until the first tryShow.
 */
package com.brinofen.sinldo.ui.plugin;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.ui.CASActivity;
import com.brinofen.sinldo.ui.plugin.menu.ActionMenu;
import com.brinofen.sinldo.ui.tools.SubMenuHelperBase;

/**
 * The overflow ("more") drop-down of a screen: its rows come from an {@link ActionMenu} filled by
 * the OnCreateActionMenuListener each time it is shown.
 */
public class OverflowSubMenuHelper extends SubMenuHelperBase {

	private final CASActivity mActivity;
	private ActionMenu mActionMenu;
	private ActionMenu.OnCreateActionMenuListener mOnCreateActionMenuListener;
	private ActionMenu.OnActionMenuItemSelectedListener mOnActionMenuItemSelectedListener;

	public OverflowSubMenuHelper(CASActivity activity) {
		super(activity);
		mActivity = activity;
	}

	public void setOnCreateActionMenuListener(ActionMenu.OnCreateActionMenuListener listener) {
		mOnCreateActionMenuListener = listener;
	}

	public void setOnActionMenuItemSelectedListener(ActionMenu.OnActionMenuItemSelectedListener listener) {
		mOnActionMenuItemSelectedListener = listener;
	}

	@Override
	public boolean tryShow() {
		// A new menu on every show, so items from an earlier show never remain and the listener
		// can change the items each time.
		mActionMenu = new ActionMenu(mActivity);
		if (mOnCreateActionMenuListener != null) {
			mOnCreateActionMenuListener.OnCreateActionMenu(mActionMenu);
		}
		// The adapter reads mActionMenu for its count and rows, so the menu is filled before the
		// base shows the list.
		return super.tryShow();
	}

	@Override
	protected BaseAdapter buildMenuAdapter() {
		return new BaseAdapter() {
			@Override
			public int getCount() {
				return mActionMenu.size();
			}

			@Override
			public Object getItem(int position) {
				return mActionMenu.getItem(position);
			}

			@Override
			public long getItemId(int position) {
				// The id is the position; items are found again through
				// mActionMenu.getItem(position).
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row view is reused; every state below is set again, so a reused row
				// keeps nothing from its earlier item.
				View item = convertView != null ? convertView
						: LayoutInflater.from(mActivity).inflate(R.layout.ccp_submenu_item, parent, false);
				((TextView) item.findViewById(R.id.title)).setText(mActionMenu.getItem(position).getTitle());
				// The shared submenu row layout has icon, new-tips, dot and unread-count views;
				// all four are hidden here, so only the title shows.
				item.findViewById(R.id.icon).setVisibility(View.GONE);
				item.findViewById(R.id.new_tips).setVisibility(View.GONE);
				item.findViewById(R.id.new_dot).setVisibility(View.GONE);
				item.findViewById(R.id.unread_count).setVisibility(View.GONE);
				// Only the last row gets the selector without a divider; with 3 items, position 2
				// equals getCount() - 1 and has none.
				item.setBackgroundResource(position == getCount() - 1 ? R.drawable.submenu_item_selector_no_divider
						: R.drawable.submenu_item_selector);
				return item;
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The selected listener gets the item and position first; the base click handling follows
		// whether or not a listener is set.
		if (mOnActionMenuItemSelectedListener != null) {
			mOnActionMenuItemSelectedListener.OnActionMenuSelected(mActionMenu.getItem(position), position);
		}
		super.onItemClick(parent, view, position, id);
	}
}
