package com.brinofen.sinldo.utils.plugin;

import android.util.SparseArray;

/**
 * The text shown for a result code: the server's refusal codes (see the server protocol) and the
 * app's own codes.
 */
public class ErrorMessage {

	private static final SparseArray<String> MESSAGES = new SparseArray<String>();

	static {
		MESSAGES.put(-1, "请求失败，请稍后再试");
		MESSAGES.put(100001, "验证码错误");
		MESSAGES.put(100002, "密码错误");
		MESSAGES.put(100003, "帐号不存在");
		MESSAGES.put(100004, "手机号码格式错误");
		MESSAGES.put(100005, "请求格式错误");
		MESSAGES.put(100006, "群组不存在");
		MESSAGES.put(100007, "没有权限");
		MESSAGES.put(170005, "网络连接失败，请检查网络设置");
	}

	public static String getErrorMessage(int code) {
		String msg = MESSAGES.get(code);
		return msg != null ? msg : "未知错误（" + code + "）";
	}
}
