/*
 * Stand-in for the maker's VoIP/IM SDK (com.brinofen.phone.core.voice), device and server platform.
 * A plain in-process stand-in that lets the app run; it does not reproduce the real SDK.
 */
package com.brinofen.phone.core.voice.model.im;

import java.io.Serializable;

/** An instant message: id, sender, receiver, creation date ("yyyy-MM-dd HH:mm:ss") and user data. */
public abstract class InstanceMsg implements Serializable {

	private static final long serialVersionUID = 1L;

	private String msgId;
	private String dateCreated;
	private String sender;
	private String receiver;
	private String userData;

	protected InstanceMsg(String msgId, String dateCreated, String receiver, String sender, String userData) {
		this.msgId = msgId;
		this.dateCreated = dateCreated;
		this.receiver = receiver;
		this.sender = sender;
		this.userData = userData;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getDateCreated() {
		return dateCreated;
	}

	public String getSender() {
		return sender;
	}

	public String getReceiver() {
		return receiver;
	}

	public String getUserData() {
		return userData;
	}

	public void setUserData(String userData) {
		this.userData = userData;
	}
}
