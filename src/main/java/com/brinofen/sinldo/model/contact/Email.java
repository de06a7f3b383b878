/*
 * Immutable value whose fields are set once in the constructor without checks, so address or
 * customLabel may be null.
 */
package com.brinofen.sinldo.model.contact;

/**
 * 联系人邮箱：type 为系统通讯录的邮箱类型（0 为自定义，此时用 customLabel）。
 */
public class Email {

	private final int type;

	private final String address;

	private final String customLabel;

	public Email(int type, String address, String customLabel) {
		this.type = type;
		this.address = address;
		this.customLabel = customLabel;
	}

	public int getType() {
		return type;
	}

	public String getAddress() {
		return address;
	}

	public String getCustomLabel() {
		return customLabel;
	}
}
