/*
 * Supplies CCPPullToRefreshBase with a ListView content inflated from a layout, and reports when
 * that list is scrolled to its top so a pull may begin.
 */
package com.brinofen.sinldo.ui.base;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 可下拉刷新（设置刷新监听后）的列表。列表来自 {@link #setListView} 给出的布局，布局中的ListView的id须为 android:id/list。
 */
public class CCPPullToRefreshListView extends CCPPullToRefreshBase {

	private ListView mListView;

	public CCPPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 载入列表布局，下拉刷新回调后立即收起头部 */
	public void setListView(FragmentActivity activity, int layoutId) {
		setListView(activity, layoutId, false);
	}

	/**
	 * 载入列表布局（替换之前载入的）
	 * @param controlRefreshLoading 下拉刷新是否由调用者通过 {@link #onRefreshComplete()} 结束
	 */
	public void setListView(FragmentActivity activity, int layoutId, boolean controlRefreshLoading) {
		// Inflates against this container without attaching; setContentView then adds the root at
		// full size and replaces earlier content.
		View content = activity.getLayoutInflater().inflate(layoutId, this, false);
		// Null when the layout has no android:id/list; isReadyForPull then always answers false.
		mListView = (ListView) content.findViewById(android.R.id.list);
		setContentView(content);
		setControlRefreshLoading(controlRefreshLoading);
	}

	public ListView getRefreshableView() {
		return mListView;
	}

	@Override
	protected boolean isReadyForPull() {
		if (mListView == null) {
			return false;
		}
		if (mListView.getCount() == 0) {
			return true;
		}
		View first = mListView.getChildAt(0);
		// With paddingTop 0, a first child whose top is -5 is partly scrolled off, so no pull
		// starts.
		return mListView.getFirstVisiblePosition() == 0 && first != null && first.getTop() >= mListView.getPaddingTop();
	}
}
