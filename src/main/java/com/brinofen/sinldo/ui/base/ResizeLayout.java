/*
 * Passes each size change of this LinearLayout to at most one listener, giving only the new and
 * old heights, so a screen can react when its height shrinks or grows.
 */
package com.brinofen.sinldo.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 尺寸变化（例如软键盘弹出或收起）时通知监听者的布局。
 */
public class ResizeLayout extends LinearLayout {

	private OnResizeLayoutSizeChangedListener mListener;

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeLayoutSizeChangedListener(OnResizeLayoutSizeChangedListener l) {
		mListener = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only heights are passed, so a width-only change still calls the listener, with h equal
		// to oldh.
		if (mListener != null) {
			mListener.onResizeLayoutSizeChange(h, oldh);
		}
	}

	public interface OnResizeLayoutSizeChangedListener {
		/**
		 * @param h 新高度
		 * @param oldh 原高度
		 */
		void onResizeLayoutSizeChange(int h, int oldh);
	}
}
