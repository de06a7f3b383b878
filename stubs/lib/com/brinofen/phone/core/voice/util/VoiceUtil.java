/*
 * Stand-in for the maker's VoIP/IM SDK (com.brinofen.phone.core.voice), device and server platform.
 * A plain in-process stand-in that lets the app run; it does not reproduce the real SDK.
 */
package com.brinofen.phone.core.voice.util;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Small helpers of the SDK. */
public class VoiceUtil {

	/** The time as "yyyyMMddHHmmss" (the signature time stamp of REST requests). */
	public static String formatTimestamp(long time) {
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(time));
	}

	/** Extension of a file name or file URL without the dot, "" when it has none. */
	public static String getExtensionName(String name) {
		if (name == null) {
			return "";
		}
		int slash = name.lastIndexOf('/');
		int dot = name.lastIndexOf('.');
		return dot > slash && dot < name.length() - 1 ? name.substring(dot + 1) : "";
	}

	/** Lower case hex MD5 of the UTF-8 bytes; "" for null. */
	public static String md5(String text) {
		if (text == null) {
			return "";
		}
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
