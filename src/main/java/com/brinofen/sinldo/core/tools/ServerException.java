/*
 * Carries the server's result code alongside its description, which becomes the exception message.
 */
package com.brinofen.sinldo.core.tools;

/**
 * 服务器返回了非 "000000" 的结果码；消息为服务器给出的描述。
 */
public class ServerException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String serverCode;

	public ServerException(String serverCode, String desc) {
		super(desc);
		this.serverCode = serverCode;
	}

	public String getServerCode() {
		return serverCode;
	}
}
