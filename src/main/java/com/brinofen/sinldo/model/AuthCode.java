/*
 * Reply to an SMS code request; it adds only the login type chosen by the server to the Document
 * fields.
 */
package com.brinofen.sinldo.model;

/**
 * 获取短信验证码的应答，type 为服务端确定的登录类型。
 */
public class AuthCode extends Document {

	private static final long serialVersionUID = -1842417950381846413L;

	private int type;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
