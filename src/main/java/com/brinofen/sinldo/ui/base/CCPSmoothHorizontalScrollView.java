/*
 * After every layout, smoothly scrolls to the right end of its first child whenever that child is
 * wider than the view.
 */
package com.brinofen.sinldo.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 导航条的横向滚动容器：内容变宽（新增层级）时平滑滚动到最右端，使当前层级可见。
 */
public class CCPSmoothHorizontalScrollView extends HorizontalScrollView {

	public CCPSmoothHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (getChildCount() > 0) {
			// The right-end scroll position, for example 180 for a 900px child in a 720px view.
			int end = getChildAt(0).getWidth() - getWidth();
			if (end > 0 && getScrollX() != end) {
				smoothScrollTo(end, 0);
			}
		}
	}
}
