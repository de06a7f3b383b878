/*
 * Immutable record of one running intercom or chat room, whose only settable field is the session
 * it belongs to.
 */
package com.brinofen.sinldo.model.conference;

/**
 * 进行中的实时对讲/聊天室（capability 表的一行）。type 0 为对讲，1 为聊天室。
 */
public class Interphone {

	private final String conferenceNo;

	private final long date;

	private final String creator;

	private final int type;

	/** 所属会话（联系人或群组ID） */
	private String contactId;

	public Interphone(String conferenceNo, long date, String creator, int type) {
		this.conferenceNo = conferenceNo;
		this.date = date;
		this.creator = creator;
		this.type = type;
	}

	public String getConferenceNo() {
		return conferenceNo;
	}

	public long getDate() {
		return date;
	}

	public String getCreator() {
		return creator;
	}

	public int getType() {
		return type;
	}

	public String getContactId() {
		return contactId;
	}

	/**
	 * The constructor does not set contactId, so it stays null until this is called.
	 */
	public void setContactId(String contactId) {
		this.contactId = contactId;
	}
}
