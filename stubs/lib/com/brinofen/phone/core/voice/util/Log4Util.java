/*
 * Stand-in for the maker's VoIP/IM SDK (com.brinofen.phone.core.voice), device and server platform.
 * A plain in-process stand-in that lets the app run; it does not reproduce the real SDK.
 */
package com.brinofen.phone.core.voice.util;

import android.util.Log;

/** The SDK's log: messages go to logcat while logging is switched on by {@link #init(boolean)}. */
public class Log4Util {

	private static volatile boolean sEnabled;

	public static void init(boolean enabled) {
		sEnabled = enabled;
	}

	public static void d(String tag, String msg) {
		if (sEnabled) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (sEnabled) {
			Log.i(tag, String.valueOf(msg));
		}
	}
}
