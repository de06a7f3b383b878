/*
 * Checked wrapper for failures reading the system contacts, keeping the original cause.
 */
package com.brinofen.sinldo.core.contact;

/**
 * 读取系统通讯录失败。
 */
public class ContactsException extends Exception {

	private static final long serialVersionUID = 1L;

	public ContactsException(String message, Throwable cause) {
		super(message, cause);
	}
}
