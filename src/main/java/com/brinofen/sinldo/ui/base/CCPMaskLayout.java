/*
 * Holds an avatar image as its first child and draws any later children over it, in FrameLayout
 * stacking order.
 */
package com.brinofen.sinldo.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 头像遮罩容器：布局中的第一个子控件（头像ImageView）是内容，其后的子控件叠在上面。
 */
public class CCPMaskLayout extends FrameLayout {

	public CCPMaskLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @return 内容控件，即第一个子控件
	 */
	public View getContentView() {
		// Null when the layout has no children.
		return getChildAt(0);
	}
}
