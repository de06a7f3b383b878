package com.brinofen.sinldo.ui.plugin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;

import com.brinofen.sinldo.ui.plugin.menu.ActionMenu;

/**
 * Shows an {@link ActionMenu} as a list dialog (the app's context menu): the menu is filled by a
 * listener, a picked item goes to the selected listener with its position in the list.
 */
public class CCPSubMenuHelper {

	private final FragmentActivity mActivity;
	private ActionMenu.OnCreateActionMenuListener mOnCreateActionMenuListener;
	private ActionMenu.OnActionMenuItemSelectedListener mOnActionMenuItemSelectedListener;

	public CCPSubMenuHelper(FragmentActivity activity) {
		mActivity = activity;
	}

	public void setOnCreateActionMenuListener(ActionMenu.OnCreateActionMenuListener listener) {
		mOnCreateActionMenuListener = listener;
	}

	public void setOnActionMenuItemSelectedListener(ActionMenu.OnActionMenuItemSelectedListener listener) {
		mOnActionMenuItemSelectedListener = listener;
	}

	/** Shows the menu filled by the OnCreateActionMenuListener. */
	public void show() {
		ActionMenu menu = new ActionMenu(mActivity);
		if (mOnCreateActionMenuListener != null) {
			mOnCreateActionMenuListener.OnCreateActionMenu(menu);
		}
		showMenu(menu, mOnActionMenuItemSelectedListener);
	}

	/**
	 * Shows the context menu of a list row at once (call it from the long click): the items carry
	 * an AdapterView.AdapterContextMenuInfo of the row as their menu info.
	 */
	public void registerForContextMenu(View view, int position, long id, View.OnCreateContextMenuListener createListener,
			ActionMenu.OnActionMenuItemSelectedListener selectedListener) {
		ActionMenu menu = new ActionMenu(mActivity);
		AdapterView.AdapterContextMenuInfo menuInfo = new AdapterView.AdapterContextMenuInfo(view, position, id);
		menu.setCurrentMenuInfo(menuInfo);
		createListener.onCreateContextMenu(menu, view, menuInfo);
		showMenu(menu, selectedListener);
	}

	/** Shows the context menu the listener builds for this view at once (call it from the long click). */
	public void registerListenerForView(View view, View.OnCreateContextMenuListener createListener,
			ActionMenu.OnActionMenuItemSelectedListener selectedListener) {
		ActionMenu menu = new ActionMenu(mActivity);
		createListener.onCreateContextMenu(menu, view, null);
		showMenu(menu, selectedListener);
	}

	private void showMenu(final ActionMenu menu, final ActionMenu.OnActionMenuItemSelectedListener listener) {
		if (menu.size() == 0 || mActivity.isFinishing()) {
			return;
		}
		CharSequence[] titles = new CharSequence[menu.size()];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = menu.getItem(i).getTitle();
		}
		new AlertDialog.Builder(mActivity).setTitle(menu.getHeaderTitle())
				.setItems(titles, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null) {
							listener.OnActionMenuSelected(menu.getItem(which), which);
						}
					}
				}).show();
	}
}
