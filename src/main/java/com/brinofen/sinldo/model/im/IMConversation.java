/*
 * One entry in the conversation list: the constructor fixes the identity, contact, last-message
 * summary and counts, and only the unread count and the sticky flag can change afterwards.
 */
package com.brinofen.sinldo.model.im;

import com.brinofen.sinldo.model.Document;

/**
 * 会话列表中的一个 IM 会话，带最后一条消息的摘要。
 */
public class IMConversation extends Document {

	private static final long serialVersionUID = -3618243270993712454L;

	/** 会话行ID */
	private long id;

	/** 会话ID */
	private long threadId;

	/** 对方手机号码 */
	private String mobileNum;

	/** 会话对象（VOIP 账号或群组ID） */
	private String contactId;

	/** 对方显示名称 */
	private String userName;

	/** 未读数 */
	private int unreadCount;

	/** 最后一条消息内容 */
	private String snippent;

	/** 最后一条消息时间 */
	private long date;

	/** 最后一条消息的信箱（3 为草稿） */
	private int boxType;

	/** 最后一条消息的发送状态 */
	private int sendType;

	/** 最后一条消息的类型 */
	private int messageType;

	/** 消息总数 */
	private int messageCount;

	/** 是否置顶 */
	private boolean stickyTop;

	/**
	 * Sets every field except stickyTop, which stays false until setStickyTop is called. The
	 * argument order must match the parameters exactly, since several neighbouring ints and longs
	 * would compile in the wrong order without error.
	 */
	public IMConversation(long id, long threadId, String mobileNum, String contactId, String userName, int unreadCount, String snippent, long date, int boxType, int sendType, int messageType, int messageCount) {
		this.id = id;
		this.threadId = threadId;
		this.mobileNum = mobileNum;
		this.contactId = contactId;
		this.userName = userName;
		this.unreadCount = unreadCount;
		this.snippent = snippent;
		this.date = date;
		this.boxType = boxType;
		this.sendType = sendType;
		this.messageType = messageType;
		this.messageCount = messageCount;
	}

	public long getId() {
		return id;
	}

	/**
	 * The thread id shared with the IMessageDetail rows of the same conversation, unlike id, which
	 * identifies this conversation row.
	 */
	public long getThreadId() {
		return threadId;
	}

	public String getMobileNum() {
		return mobileNum;
	}

	/**
	 * Either a VOIP account or a group id, so this value alone does not tell a one-to-one chat
	 * from a group.
	 */
	public String getContactId() {
		return contactId;
	}

	public String getUserName() {
		return userName;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	/**
	 * The only count with a setter, so marking messages as read can update the list entry without
	 * rebuilding it.
	 */
	public void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public String getSnippent() {
		return snippent;
	}

	public long getDate() {
		return date;
	}

	public int getBoxType() {
		return boxType;
	}

	public int getSendType() {
		return sendType;
	}

	public int getMessageType() {
		return messageType;
	}

	public int getMessageCount() {
		return messageCount;
	}

	public boolean isStickyTop() {
		return stickyTop;
	}

	/**
	 * Defaults to false, because the constructor does not take it.
	 */
	public void setStickyTop(boolean stickyTop) {
		this.stickyTop = stickyTop;
	}
}
