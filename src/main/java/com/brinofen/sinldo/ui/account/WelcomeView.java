package com.brinofen.sinldo.ui.account;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * Full-screen view LauncherUI shows before an account exists. It follows the activity's life:
 * onInitialized once it is the content view, then onResume / onPause.
 */
public abstract class WelcomeView extends FrameLayout {

	protected final Activity mActivity;

	public WelcomeView(Activity activity) {
		super(activity);
		mActivity = activity;
	}

	public abstract void onInitialized();

	public void onResume() {
	}

	public void onPause() {
	}
}
