package com.brinofen.sinldo.ui.plugin.applet;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * Builds one row of the member grid: the cells of an adapter row, ROW_CHILD_COUNT per row, each a
 * quarter of the width. A tap or long press on a cell reports the cell's adapter position.
 */
public class ExpandViewBuilder {

	public interface OnExpandItemClickListener {
		void OnExpandItemClick(int position);
	}

	public interface OnExpandItemLongClickListener {
		boolean OnExpandItemLongClick(int position);
	}

	/** Cells per row. */
	public static final int ROW_CHILD_COUNT = 4;

	private BaseAdapter mAdapter;
	private int mRow;
	private int mChildCount;
	private OnExpandItemClickListener mOnExpandItemClickListener;
	private OnExpandItemLongClickListener mOnExpandItemLongClickListener;

	/** The adapter and which of its rows this builder shows. */
	public void setRow(BaseAdapter adapter, int row) {
		mAdapter = adapter;
		mRow = row;
	}

	/** Counts the cells of this row again: a full row, or what is left for the last one. */
	public void resetEachRowChildCount() {
		int left = mAdapter == null ? 0 : mAdapter.getCount() - mRow * ROW_CHILD_COUNT;
		mChildCount = Math.max(0, Math.min(ROW_CHILD_COUNT, left));
	}

	public void setOnExpandItemClickListener(OnExpandItemClickListener listener) {
		mOnExpandItemClickListener = listener;
	}

	public void setOnExpandItemLongClickListener(OnExpandItemLongClickListener listener) {
		mOnExpandItemLongClickListener = listener;
	}

	/** Puts this row's cells into the row layout, replacing what it held. */
	void bindRowView(LinearLayout rowView) {
		rowView.removeAllViews();
		for (int i = 0; i < mChildCount; i++) {
			final int position = mRow * ROW_CHILD_COUNT + i;
			View cell = mAdapter.getView(position, null, rowView);
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnExpandItemClickListener != null) {
						mOnExpandItemClickListener.OnExpandItemClick(position);
					}
				}
			});
			cell.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return mOnExpandItemLongClickListener != null
							&& mOnExpandItemLongClickListener.OnExpandItemLongClick(position);
				}
			});
			rowView.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
	}
}
