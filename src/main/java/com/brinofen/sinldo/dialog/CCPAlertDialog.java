package com.brinofen.sinldo.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

/**
 * The app's alert dialog, built by {@link CCPAlertBuilder}. The builder creates the dialog's views
 * at once, so {@link #getButton(int)} already returns the buttons before {@link #show()}.
 */
public class CCPAlertDialog extends AlertDialog {

	CCPAlertDialog(Context context) {
		super(context);
	}

	/**
	 * Shows or hides one button.
	 * @param which DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE
	 */
	public void showButton(int which, boolean show) {
		Button button = getButton(which);
		if (button != null) {
			button.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}
}
