/*
 * Holds one number of a contact: its type and number are fixed at construction, while the label
 * and the cloud-communication fields start null and are filled in later through setters, for
 * example by SimpleContact.setPhoneSignature and setPhoneSipaccount, which find the phone by its
 * number.
 */
package com.brinofen.sinldo.model.contact;

/**
 * 联系人号码及其云通讯状态（签名、VOIP 账号、在线）。
 */
public class Phone {

	private final int type;

	private final String phoneNum;

	/**
	 * Not set by the constructor; stays null until setCustomLabel runs.
	 */
	private String customLabel;

	private String online;

	private String sipaccount;

	private String xFirendSignature;

	private String xFriendNumState;

	/**
	 * Only the type and number are required, so a freshly built Phone has every status field null.
	 */
	public Phone(int type, String phoneNum) {
		this.type = type;
		this.phoneNum = phoneNum;
	}

	public int getType() {
		return type;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public String getCustomLabel() {
		return customLabel;
	}

	public void setCustomLabel(String customLabel) {
		this.customLabel = customLabel;
	}

	public String getOnline() {
		return online;
	}

	public void setOnline(String online) {
		this.online = online;
	}

	public String getSipaccount() {
		return sipaccount;
	}

	public void setSipaccount(String sipaccount) {
		this.sipaccount = sipaccount;
	}

	public String getXFirendSignature() {
		return xFirendSignature;
	}

	public void setXFirendSignature(String signature) {
		this.xFirendSignature = signature;
	}

	public String getxFriendNumState() {
		return xFriendNumState;
	}

	public void setxFriendNumState(String state) {
		this.xFriendNumState = state;
	}
}
