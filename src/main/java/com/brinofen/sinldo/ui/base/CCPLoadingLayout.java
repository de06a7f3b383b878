/*
 * Builds a pull-to-refresh header in code: a small spinner beside a stacked status label and an
 * optional update-time line. CCPPullToRefreshBase moves it through three states by calling reset
 * for the pull hint, releaseToRefresh once the pull is far enough, and refreshing while loading.
 * The spinner's visibility is also the record of whether the header is refreshing, and the public
 * label setters read it to decide whether new text shows at once.
 */
package com.brinofen.sinldo.ui.base;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brinofen.sinldo.R;

/**
 * 下拉刷新列表的头部：进度圈、状态文字（下拉刷新/松开刷新/正在刷新）和最后更新时间。
 */
public class CCPLoadingLayout extends LinearLayout {

	private final ProgressBar mProgress;
	private final TextView mLabel;
	private final TextView mUpdateTime;
	private String mPullLabel;
	private String mReleaseLabel;
	private String mRefreshingLabel;

	public CCPLoadingLayout(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		// Converts 12dp to pixels for the top and bottom padding, for example 24px at a density of
		// 2.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		setPadding(0, padding, 0, padding);
		mProgress = new ProgressBar(context, null, 0, android.R.style.Widget_ProgressBar_Small);
		mProgress.setVisibility(View.GONE);
		addView(mProgress);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		mLabel = new TextView(context);
		mUpdateTime = new TextView(context);
		mUpdateTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		mUpdateTime.setVisibility(View.GONE);
		texts.addView(mLabel);
		texts.addView(mUpdateTime);
		addView(texts, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mPullLabel = context.getString(R.string.widgets_pull_label);
		mReleaseLabel = context.getString(R.string.widgets_release_label);
		mRefreshingLabel = context.getString(R.string.widgets_refreshing_label);
		// Runs last because it reads mPullLabel, which is only loaded from resources on the lines
		// above.
		reset();
	}

	public void setPullLabel(String label) {
		mPullLabel = label;
		if (mProgress.getVisibility() != View.VISIBLE) {
			mLabel.setText(label);
		}
	}

	public void setReleaseLabel(String label) {
		// Not shown at once; the new text appears on the next releaseToRefresh call.
		mReleaseLabel = label;
	}

	public void setRefreshingLabel(String label) {
		mRefreshingLabel = label;
		if (mProgress.getVisibility() == View.VISIBLE) {
			mLabel.setText(label);
		}
	}

	/** 回到初始状态：显示下拉提示 */
	void reset() {
		mProgress.setVisibility(View.GONE);
		mLabel.setText(mPullLabel);
	}

	/** 拉动距离已够刷新 */
	void releaseToRefresh() {
		mLabel.setText(mReleaseLabel);
	}

	/** 正在刷新 */
	void refreshing() {
		mProgress.setVisibility(View.VISIBLE);
		mLabel.setText(mRefreshingLabel);
	}

	void setUpdatetime(String time) {
		mUpdateTime.setText(getContext().getString(R.string.widgets_update_time, time));
		mUpdateTime.setVisibility(View.VISIBLE);
	}

	void hideUpdatetime() {
		mUpdateTime.setVisibility(View.GONE);
	}
}
