package com.brinofen.sinldo.core.platformtools;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main (UI) thread.
 */
public class CCPHandlerThread {

	private static final Handler UI = new Handler(Looper.getMainLooper());

	/** Posts the runnable to the main thread's queue. */
	public static void postRunnOnUI(Runnable runnable) {
		UI.post(runnable);
	}
}
