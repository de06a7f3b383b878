/*
 * ScrollView that, when told its outer height shrank, scrolls so the bottom of a chosen child view
 * comes into sight.
 */
package com.brinofen.sinldo.ui.base;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 软键盘弹出时，把指定的控件（例如底部的登录按钮区）滚动到可见区域内的滚动视图。
 */
public class CCPKeyboardUperView extends ScrollView {

	private View mUperView;

	public CCPKeyboardUperView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setUperView(View view) {
		mUperView = view;
	}

	/**
	 * 外层布局高度变化时调用；高度变小（软键盘弹出）时把上推控件的底边滚动到可见区域底部。
	 */
	public void onLayoutChange(int h, int oldh) {
		if (mUperView == null || h >= oldh) {
			return;
		}
		// Posted so the scroll uses sizes from after the new layout: a child bottom at 900 in a
		// 600 px view scrolls to 300, and a child that already fits gives 0.
		post(new Runnable() {
			@Override
			public void run() {
				Rect rect = new Rect();
				mUperView.getDrawingRect(rect);
				offsetDescendantRectToMyCoords(mUperView, rect);
				smoothScrollTo(0, Math.max(0, rect.bottom - getHeight()));
			}
		});
	}
}
