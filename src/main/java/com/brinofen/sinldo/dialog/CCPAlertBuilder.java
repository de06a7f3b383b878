/*
 * Setters store the title, message, view, buttons and cancel settings and return the builder for
 * chaining; nothing reaches a dialog until create. create registers the buttons with null
 * listeners, forces the views to be built, then replaces each button's click handler, so
 * AlertDialog's own auto-dismiss is bypassed and the builder's rules decide when the dialog
 * closes. Each create call makes a new dialog from the current settings.
 */
package com.brinofen.sinldo.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

/**
 * Builds a {@link CCPAlertDialog}. A button whose text is empty is left out. The positive button
 * runs its listener and then dismisses the dialog (unless {@link #setOkClickDismiss(boolean)} was
 * given false); the negative button runs its listener and dismisses, or cancels the dialog when it
 * has no listener, so the cancel listener hears about it.
 */
public class CCPAlertBuilder {

	private final Context mContext;
	private CharSequence mTitle;
	private CharSequence mMessage;
	private View mCustomView;
	private CharSequence mPositiveText;
	private CharSequence mNegativeText;
	private DialogInterface.OnClickListener mPositiveListener;
	private DialogInterface.OnClickListener mNegativeListener;
	private DialogInterface.OnCancelListener mCancelListener;
	/**
	 * Defaults: the dialog can be cancelled, and the positive button closes it.
	 */
	private boolean mCancelable = true;
	private boolean mOkClickDismiss = true;

	public CCPAlertBuilder(Context context) {
		mContext = context;
	}

	public CCPAlertBuilder setTitle(int titleId) {
		mTitle = mContext.getText(titleId);
		return this;
	}

	public CCPAlertBuilder setTitle(CharSequence title) {
		mTitle = title;
		return this;
	}

	public CCPAlertBuilder setMessage(int messageId) {
		mMessage = mContext.getText(messageId);
		return this;
	}

	public CCPAlertBuilder setMessage(String message) {
		mMessage = message;
		return this;
	}

	public CCPAlertBuilder setCustomView(View view) {
		mCustomView = view;
		return this;
	}

	/**
	 * Resource text is resolved at once with the builder's context, so the int overloads end up in
	 * the same fields as the String ones.
	 */
	public CCPAlertBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
		return setPositiveButton(mContext.getString(textId), listener);
	}

	public CCPAlertBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
		mPositiveText = text;
		mPositiveListener = listener;
		return this;
	}

	public CCPAlertBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
		return setNegativeButton(mContext.getString(textId), listener);
	}

	public CCPAlertBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
		mNegativeText = text;
		mNegativeListener = listener;
		return this;
	}

	public CCPAlertBuilder setCancleble(boolean cancelable) {
		mCancelable = cancelable;
		return this;
	}

	public CCPAlertBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
		mCancelListener = listener;
		return this;
	}

	/** false keeps the dialog open after the positive button ran its listener. */
	public CCPAlertBuilder setOkClickDismiss(boolean dismiss) {
		mOkClickDismiss = dismiss;
		return this;
	}

	public CCPAlertDialog create() {
		final CCPAlertDialog dialog = new CCPAlertDialog(mContext);
		// A null or empty title or message is never set on the dialog.
		if (!TextUtils.isEmpty(mTitle)) {
			dialog.setTitle(mTitle);
		}
		if (!TextUtils.isEmpty(mMessage)) {
			dialog.setMessage(mMessage);
		}
		if (mCustomView != null) {
			dialog.setView(mCustomView);
		}
		dialog.setCancelable(mCancelable);
		// This listener also hears the negative button when that button has no listener of its
		// own.
		dialog.setOnCancelListener(mCancelListener);
		if (!TextUtils.isEmpty(mPositiveText)) {
			// The null listener only reserves the button; its real click handler is attached after
			// create() below.
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, mPositiveText, (DialogInterface.OnClickListener) null);
		}
		if (!TextUtils.isEmpty(mNegativeText)) {
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, mNegativeText, (DialogInterface.OnClickListener) null);
		}
		// builds the views now, so getButton works before show()
		dialog.create();
		// getButton gives null for a button left out because its text was empty, so a handler is
		// attached only when the button exists.
		Button positive = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		if (positive != null) {
			// The listener and flag are copied into finals, so setter calls on the builder after
			// create do not change this dialog.
			final DialogInterface.OnClickListener listener = mPositiveListener;
			final boolean dismiss = mOkClickDismiss;
			positive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With setOkClickDismiss(false), the listener must dismiss the dialog itself,
					// for example after checking input.
					if (listener != null) {
						listener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					}
					if (dismiss) {
						dialog.dismiss();
					}
				}
			});
		}
		Button negative = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		if (negative != null) {
			final DialogInterface.OnClickListener listener = mNegativeListener;
			negative.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Without a listener the button cancels, which fires the cancel listener; with
					// one it runs the listener and then dismisses, which does not fire the cancel
					// listener.
					if (listener == null) {
						dialog.cancel();
						return;
					}
					listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					dialog.dismiss();
				}
			});
		}
		return dialog;
	}
}
