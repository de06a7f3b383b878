/*
 * Immutable holder for one instant-messaging account of a contact: the protocol type, account code
 * and custom label are all fixed in the constructor and only read back through getters.
 */
package com.brinofen.sinldo.model.contact;

/**
 * 联系人即时通讯账号：type 为系统通讯录的 IM 协议类型（-1 为自定义，此时用 customLabel）。
 */
public class IM {

	private final int type;

	private final String imCode;

	private final String customLabel;

	public IM(int type, String imCode, String customLabel) {
		this.type = type;
		this.imCode = imCode;
		this.customLabel = customLabel;
	}

	public int getType() {
		return type;
	}

	public String getImCode() {
		return imCode;
	}

	public String getCustomLabel() {
		return customLabel;
	}
}
