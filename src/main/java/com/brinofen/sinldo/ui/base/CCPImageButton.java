/*
 * ImageButton subclass with no added behaviour; the constructor only hands the attributes on.
 */
package com.brinofen.sinldo.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * 标题栏上的图片按键（返回键、右侧动作键）。
 */
public class CCPImageButton extends ImageButton {

	public CCPImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
