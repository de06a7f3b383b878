/*
 * One chat message as a mutable bean. The constructor takes eighteen values covering identity, box
 * and status, contact, body, times and attachment data, while the list row type and the image size
 * are left unset and filled in later through setType and setImageOptions. Direction, contact,
 * body, both dates, user data, file URL and file extension have no setter, so they stay as built.
 */
package com.brinofen.sinldo.model.im;

import com.brinofen.sinldo.model.Document;

/**
 * 一条 IM 消息（im_message 表的一行）。由 IMessageDetailFactory 创建。
 */
public class IMessageDetail extends Document {

	private static final long serialVersionUID = 1956120448706802338L;

	/** 消息行ID */
	private long id;

	/** 消息ID（SDK 返回） */
	private String messageId;

	/** 会话ID */
	private long threadId;

	/** 消息类型：1 文本，2 文件，3 语音，4 图片，5 时间，6 系统，7 企业通知，8/9/10 网络电话/视频/对讲 */
	private int messageType;

	/** 信箱：1 收件，3 草稿，4 发件 */
	private int direction;

	/** 读状态：1 已读，0 未读 */
	private int readStatus;

	/** 发送状态：-1 收到，0 失败，1 成功，2 发送中 */
	private int sendStatus;

	/** 对方手机号码 */
	private String mobileNum;

	/** 会话对象（VOIP 账号或群组ID） */
	private String contactId;

	/** 对方显示名称 */
	private String contactUser;

	/** 消息内容 */
	private String messageBody;

	/** 本地接收时间 */
	private long receiveDate;

	/** 发送方创建时间 */
	private long createDate;

	/** 扩展数据 */
	private String userData;

	/** 附件下载地址 */
	private String fileUrl;

	/** 附件本地路径 */
	private String fileLocalPath;

	/** 附件扩展名 */
	private String fileExt;

	/** 语音时长（秒） */
	private int duration;

	/** 会话行类型（ChattingRowType 的 id），0 表示未定 */
	private int type;

	/**
	 * Null until setImageOptions is called; the constructor never sets it.
	 */
	private ImageOptions imageOptions;

	/**
	 * Arguments are assigned in the same order as the fields above. Several neighbouring
	 * parameters share a type (receiveDate and createDate are both long, and readStatus and
	 * sendStatus both int), so a swapped pair compiles silently; check every call when editing
	 * this list.
	 */
	public IMessageDetail(long id, String messageId, long threadId, int messageType, int direction, int readStatus, int sendStatus, String mobileNum, String contactId, String contactUser, String messageBody, long receiveDate, long createDate, String userData, String fileUrl, String fileLocalPath, String fileExt, int duration) {
		this.id = id;
		this.messageId = messageId;
		this.threadId = threadId;
		this.messageType = messageType;
		this.direction = direction;
		this.readStatus = readStatus;
		this.sendStatus = sendStatus;
		this.mobileNum = mobileNum;
		this.contactId = contactId;
		this.contactUser = contactUser;
		this.messageBody = messageBody;
		this.receiveDate = receiveDate;
		this.createDate = createDate;
		this.userData = userData;
		this.fileUrl = fileUrl;
		this.fileLocalPath = fileLocalPath;
		this.fileExt = fileExt;
		this.duration = duration;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public long getThreadId() {
		return threadId;
	}

	public void setThreadId(long threadId) {
		this.threadId = threadId;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public int getDirection() {
		return direction;
	}

	public int getReadStatus() {
		return readStatus;
	}

	public void setReadStatus(int readStatus) {
		this.readStatus = readStatus;
	}

	public int getSendStatus() {
		return sendStatus;
	}

	/**
	 * Accepts any int; the field comment lists -1, 0, 1 and 2, and nothing here rejects other
	 * values.
	 */
	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}

	public String getMobileNum() {
		return mobileNum;
	}

	public void setMobileNum(String mobileNum) {
		this.mobileNum = mobileNum;
	}

	public String getContactId() {
		return contactId;
	}

	public String getContactUser() {
		return contactUser;
	}

	public String getMessageBody() {
		return messageBody;
	}

	/**
	 * Local receive time; createDate is the sender's time, so sorting by one or the other can
	 * order the same messages differently.
	 */
	public long getReceiveDate() {
		return receiveDate;
	}

	public long getCreateDate() {
		return createDate;
	}

	public String getUserData() {
		return userData;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public String getFileLocalPath() {
		return fileLocalPath;
	}

	/**
	 * The only attachment field with a setter, so the local path can change after construction
	 * while the URL and extension cannot.
	 */
	public void setFileLocalPath(String fileLocalPath) {
		this.fileLocalPath = fileLocalPath;
	}

	public String getFileExt() {
		return fileExt;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getType() {
		return type;
	}

	/**
	 * Starts at 0, meaning not decided, until a row type id is set here.
	 */
	public void setType(int type) {
		this.type = type;
	}

	public ImageOptions getImageOptions() {
		return imageOptions;
	}

	public void setImageOptions(ImageOptions imageOptions) {
		this.imageOptions = imageOptions;
	}

	/** 图片消息的显示尺寸（缩略图的宽高） */
	public static class ImageOptions {

		public final int outWidth;

		public final int outHeight;

		/**
		 * Both sizes are final, so a new ImageOptions is needed to change them; nothing here
		 * rejects zero or negative values.
		 */
		public ImageOptions(int outWidth, int outHeight) {
			this.outWidth = outWidth;
			this.outHeight = outHeight;
		}
	}
}
