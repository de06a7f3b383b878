/*
 * A plain LinearLayout subclass that adds nothing beyond the two-argument constructor used for XML
 * inflation.
 */
package com.brinofen.sinldo.ui.base.chatting;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 图文模板消息的顶部区域。
 */
public class ChattingItemDyeingTemplateTopView extends LinearLayout {

	public ChattingItemDyeingTemplateTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
