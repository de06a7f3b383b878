/*
 * Shows a short toast with the app context. On the main thread it runs at once, and from any other
 * thread it is posted to a handler on the main looper, where toasts must be shown.
 */
package com.brinofen.sinldo.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.brinofen.sinldo.ui.CCPAppManager;

/**
 * Short toasts from any thread; they are shown on the main thread.
 */
public class ToastUtil {

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public static void showMessage(int resId) {
		showMessage(CCPAppManager.getContext().getString(resId));
	}

	public static void showMessage(final String text) {
		Runnable show = new Runnable() {
			public void run() {
				Toast.makeText(CCPAppManager.getContext(), text, Toast.LENGTH_SHORT).show();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			MAIN.post(show);
		}
	}
}
