/*
 * Checked exception for request failures; the cause constructor reuses the cause's message.
 */
package com.brinofen.sinldo.core.net;

/**
 * 网络请求失败（连接不上、超时、应答无法解析）。
 */
public class HandlerException extends Exception {

	private static final long serialVersionUID = 1L;

	public HandlerException(String message) {
		super(message);
	}

	public HandlerException(Exception cause) {
		super(cause.getMessage(), cause);
	}
}
