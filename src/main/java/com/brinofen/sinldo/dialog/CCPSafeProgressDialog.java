package com.brinofen.sinldo.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.brinofen.sinldo.utils.LogUtil;

/**
 * A progress dialog that tolerates its activity going away: it is not shown over a finishing
 * activity, and dismissing it after the window is gone is only logged.
 */
public class CCPSafeProgressDialog extends ProgressDialog {

	public CCPSafeProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	public void show() {
		Activity owner = getOwnerActivity();
		if (owner != null && owner.isFinishing()) {
			LogUtil.w("progress dialog not shown, activity is finishing");
			return;
		}
		super.show();
	}

	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (IllegalArgumentException e) {
			// the window was already removed together with its activity
			LogUtil.w("progress dialog dismiss: " + e.getMessage());
		}
	}
}
