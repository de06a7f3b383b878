/*
 * Adds no members beyond its serialVersionUID, so it differs from Document only in type.
 */
package com.brinofen.sinldo.model.nat;

import com.brinofen.sinldo.model.Document;

/**
 * 系统信息包：服务端下发的客户端/版本信息的基类（见 ClientAuthInfo），
 * CoreServiceListener.onUpdateVersion 以此类型接收。
 */
public class SysPacket extends Document {

	private static final long serialVersionUID = 3150427386225148730L;
}
