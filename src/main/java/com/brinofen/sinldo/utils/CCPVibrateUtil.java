/*
 * Gives one shared instance that vibrates the device for 200 ms, but only while the
 * "settings_shake" preference is on, and a missing preference counts as on.
 */
package com.brinofen.sinldo.utils;

import android.content.Context;
import android.os.Vibrator;

import com.brinofen.sinldo.ui.CCPAppManager;
import com.brinofen.sinldo.ui.preference.CCPPreferences;

/**
 * A short vibration for a new message, when the "shake" setting is on.
 */
public class CCPVibrateUtil {

	private static final long VIBRATE_MILLIS = 200L;

	private static CCPVibrateUtil sInstance;

	public static synchronized CCPVibrateUtil getInstace() {
		if (sInstance == null) {
			sInstance = new CCPVibrateUtil();
		}
		return sInstance;
	}

	public void doVibrate() {
		if (!CCPPreferences.getSharedPreferences().getBoolean("settings_shake", true)) {
			return;
		}
		// A null vibrator service skips the vibration instead of failing.
		Vibrator vibrator = (Vibrator) CCPAppManager.getContext().getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null) {
			vibrator.vibrate(VIBRATE_MILLIS);
		}
	}
}
