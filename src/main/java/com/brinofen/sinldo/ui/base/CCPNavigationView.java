/*
 * Lays its children out in one horizontal row, overriding any orientation given in XML attributes.
 */
package com.brinofen.sinldo.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 企业通讯录的层级导航条，各层级标签横向排成一行。
 */
public class CCPNavigationView extends LinearLayout {

	public CCPNavigationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}
}
