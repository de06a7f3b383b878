package com.brinofen.sinldo.utils;

import android.util.Log;

/**
 * The app's logging: every message goes to logcat under the tag "Sinldo"
 * (or the tag given), so all of the app's output can be filtered by one name.
 */
public class LogUtil {

	private static final String TAG = "Sinldo";

	/** Tag for a class: "Sinldo.SimpleName". */
	public static String getLogUtilsTag(Class<?> clazz) {
		return TAG + "." + clazz.getSimpleName();
	}

	public static void v(String msg) {
		Log.v(TAG, String.valueOf(msg));
	}

	public static void v(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
	}

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void w(String msg) {
		Log.w(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
