/*
 * ImageView subclass with no added behaviour; it only passes the layout attributes on.
 */
package com.brinofen.sinldo.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 聊天行中显示语音播放、加载动画的图片控件。
 */
public class CCPAnimImageView extends ImageView {

	public CCPAnimImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
