package com.brinofen.sinldo.model.im;

/**
 * 单个会话的设置（user_setting 表的一行）。username 为 null 表示尚未保存。
 */
public class UserSetting {

	/** 会话对象（VOIP 账号或群组ID） */
	public String username;

	/** 新消息通知 */
	public boolean newMsgNotification = true;

	/** 置顶 */
	public boolean stickyTop;

	/** 群聊中显示成员名称 */
	public boolean onScreenName;
}
