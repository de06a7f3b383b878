/*
 * Maps a protocol code to its handler, returning one shared ProtocolHandler for HTTPS and throwing
 * HandlerException otherwise.
 */
package com.brinofen.sinldo.core.net;

import com.brinofen.sinldo.core.Resource;

/**
 * 按请求协议取得协议处理器；目前只有 HTTPS。
 */
public class Connection {

	private static final ProtocolHandler HTTPS = new ProtocolHandler();

	public static ProtocolHandler getProtocolHandler(int protocol) throws HandlerException {
		if (protocol != Resource.PROTOCOL_HTTPS) {
			throw new HandlerException("不支持的协议: " + protocol);
		}
		return HTTPS;
	}
}
