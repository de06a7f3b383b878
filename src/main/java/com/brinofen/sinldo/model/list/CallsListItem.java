/*
 * One merged entry of the call log: the account, number, call type, latest date and count are
 * fixed at construction, while the contact name and raw contact id are attached later through
 * setters.
 */
package com.brinofen.sinldo.model.list;

import com.brinofen.sinldo.model.Document;

/**
 * 通话记录列表的一项：同一 VOIP 账号的通话合并为一项，num 为通话次数，
 * callDate 为最近一次通话时间（毫秒字符串），callType 1 呼入、2 呼出、3 未接。
 * name 与 rawContactId 来自系统通讯录（-1 表示不在通讯录中）。
 */
public class CallsListItem extends Document {

	private static final long serialVersionUID = 3829102772019473460L;

	private final String sipaccount;

	private final String phoneNum;

	private final int callType;

	/**
	 * A string of milliseconds, so convert it with Long.parseLong before comparing or formatting
	 * it.
	 */
	private final String callDate;

	private final int num;

	private String name;

	/**
	 * Stays -1 until setRawContactId links the item to a system contact.
	 */
	private long rawContactId = -1;

	public CallsListItem(String sipaccount, String phoneNum, int callType, String callDate, int num) {
		this.sipaccount = sipaccount;
		this.phoneNum = phoneNum;
		this.callType = callType;
		this.callDate = callDate;
		this.num = num;
	}

	public String getSipaccount() {
		return sipaccount;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public int getCallType() {
		return callType;
	}

	public String getCallDate() {
		return callDate;
	}

	public int getNum() {
		return num;
	}

	/**
	 * Null until setName is called, for example when the account matches no contact.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getRawContactId() {
		return rawContactId;
	}

	public void setRawContactId(long rawContactId) {
		this.rawContactId = rawContactId;
	}
}
