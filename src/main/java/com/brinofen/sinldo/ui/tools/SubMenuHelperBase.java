package com.brinofen.sinldo.ui.tools;

import android.graphics.Rect;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.utils.LogUtil;

/**
 * A drop-down menu shown at the top right of the activity, just below its action bar. Subclasses
 * supply the rows through {@link #buildMenuAdapter()} and react in {@link #onItemClick}; a click
 * closes the menu.
 */
public class SubMenuHelperBase implements AdapterView.OnItemClickListener {

	protected final String TAG = LogUtil.getLogUtilsTag(getClass());

	private final ActionBarActivity mActivity;
	private PopupWindow mPopupWindow;
	private PopupWindow.OnDismissListener mOnDismissListener;
	/** Whether the status bar height is added to the menu's top offset. */
	private boolean mStatusBarEnabled;

	public SubMenuHelperBase(ActionBarActivity activity) {
		mActivity = activity;
	}

	/** The menu rows; the base menu has none. */
	protected BaseAdapter buildMenuAdapter() {
		return null;
	}

	/** Places the menu below the status bar as well, for windows that show one. */
	public void enableStatuBar() {
		mStatusBarEnabled = true;
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		mOnDismissListener = listener;
	}

	public boolean isShowing() {
		return mPopupWindow != null && mPopupWindow.isShowing();
	}

	public void dismiss() {
		if (isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	/**
	 * Shows the menu unless it has no rows or the activity is finishing.
	 * @return whether it is showing now
	 */
	public boolean tryShow() {
		BaseAdapter adapter = buildMenuAdapter();
		if (adapter == null || adapter.getCount() == 0 || mActivity.isFinishing()) {
			return false;
		}
		View decor = mActivity.getWindow().getDecorView();
		ListView listView = (ListView) View.inflate(mActivity, R.layout.sub_menu_helper_base, null);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		mPopupWindow = new PopupWindow(listView, mActivity.getResources().getDimensionPixelSize(R.dimen.sub_menu_width),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopupWindow.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.sub_menu_helper_base_bg));
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setOnDismissListener(mOnDismissListener);
		mPopupWindow.showAtLocation(decor, Gravity.TOP | Gravity.RIGHT, 0, getTopOffset());
		LogUtil.d(TAG, "sub menu shown, rows " + adapter.getCount());
		return true;
	}

	private int getTopOffset() {
		int top = 0;
		ActionBar actionBar = mActivity.getSupportActionBar();
		if (actionBar != null && actionBar.isShowing()) {
			top = actionBar.getHeight();
			if (top == 0) {
				top = mActivity.getResources().getDimensionPixelSize(R.dimen.DefaultActionbarHeightPort);
			}
		}
		if (mStatusBarEnabled) {
			Rect frame = new Rect();
			mActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
			top += frame.top;
		}
		return top;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		dismiss();
	}
}
