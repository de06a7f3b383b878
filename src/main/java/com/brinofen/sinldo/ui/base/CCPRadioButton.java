/*
 * A radio button for one navigation level that can take its look from a style resource and sets
 * its label through setViewText.
 */
package com.brinofen.sinldo.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * 导航条上的层级标签按钮。
 */
public class CCPRadioButton extends RadioButton {

	public CCPRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param defStyleRes 样式资源，例如 R.style.CCPStyleTabButton
	 */
	public CCPRadioButton(Context context, AttributeSet attrs, int defStyleRes) {
		// Passes 0 for the style attribute, so defaults come only from defStyleRes.
		super(context, attrs, 0, defStyleRes);
	}

	public void setViewText(String text) {
		setText(text);
	}
}
