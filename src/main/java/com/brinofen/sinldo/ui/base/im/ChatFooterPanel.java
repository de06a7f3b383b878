/*
 * Abstract LinearLayout with only a Context constructor, so subclasses are built in code rather
 * than inflated.
 */
package com.brinofen.sinldo.ui.base.im;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * 可插入聊天底部栏的表情面板（由 CCPAppManager.getChatFooterPanel 提供，没有时底部栏不显示表情按键）。
 */
public abstract class ChatFooterPanel extends LinearLayout {

	public ChatFooterPanel(Context context) {
		super(context);
	}
}
