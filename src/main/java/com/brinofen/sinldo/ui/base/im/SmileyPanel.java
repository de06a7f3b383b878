package com.brinofen.sinldo.ui.base.im;

/**
 * 聊天底部栏的面板状态。
 */
public enum SmileyPanel {
	/** 默认：只显示输入栏，底部面板收起 */
	APP_PANEL_NAME_DEFAULT
}
