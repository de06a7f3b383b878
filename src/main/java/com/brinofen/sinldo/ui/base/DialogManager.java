package com.brinofen.sinldo.ui.base;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.dialog.CCPAlertBuilder;
import com.brinofen.sinldo.dialog.CCPAlertDialog;
import com.brinofen.sinldo.dialog.CCPProgressDialog;

/**
 * Shows the app's standard dialogs: tips with an OK button, confirmations with OK and cancel, an
 * edit dialog and the progress dialog.
 */
public class DialogManager {

	/** Edit dialog callback; returning true closes the dialog, false keeps it open. */
	public interface OnEditDialogClickListener {
		boolean onEditClick(CharSequence text);
	}

	/**
	 * Ties the dialog to the activity: it is dismissed when the activity is destroyed.
	 */
	public static void putDialog(final Activity activity, final Dialog dialog) {
		final Application application = activity.getApplication();
		application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityDestroyed(Activity a) {
				if (a != activity) {
					return;
				}
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				application.unregisterActivityLifecycleCallbacks(this);
			}

			@Override
			public void onActivityCreated(Activity a, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity a) {
			}

			@Override
			public void onActivityResumed(Activity a) {
			}

			@Override
			public void onActivityPaused(Activity a) {
			}

			@Override
			public void onActivityStopped(Activity a) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity a, Bundle outState) {
			}
		});
	}

	/** A tip with an OK button that only closes it. */
	public static void showDialog(Context context, int titleId, int messageId) {
		showDialog(context, context.getString(titleId), context.getString(messageId), null);
	}

	/** A tip with an OK button. */
	public static void showDialog(Context context, String title, String message, DialogInterface.OnClickListener okListener) {
		CCPAlertBuilder builder = new CCPAlertBuilder(context);
		builder.setTitle(title).setMessage(message).setPositiveButton(R.string.app_ok, okListener);
		builder.create().show();
	}

	/** A confirmation with OK and cancel buttons. */
	public static void showDialog(Context context, int titleId, int messageId, DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener) {
		showDialog(context, context.getString(titleId), context.getString(messageId), okListener, cancelListener);
	}

	/** A confirmation with OK and cancel buttons. */
	public static void showDialog(Context context, String title, String message, DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener) {
		showDialog(context, title, message, context.getString(R.string.app_ok), context.getString(R.string.app_cancel),
				okListener, cancelListener);
	}

	/** A tip with an OK button; the dismiss listener runs however the dialog closes. */
	public static void showDialog(Context context, int titleId, int messageId, DialogInterface.OnClickListener okListener,
			DialogInterface.OnDismissListener dismissListener) {
		CCPAlertBuilder builder = new CCPAlertBuilder(context);
		builder.setTitle(titleId).setMessage(messageId).setPositiveButton(R.string.app_ok, okListener);
		CCPAlertDialog dialog = builder.create();
		dialog.setOnDismissListener(dismissListener);
		dialog.show();
	}

	/** A confirmation with the given button texts. */
	public static void showDialog(Context context, String title, String message, String okText, String cancelText,
			DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
		CCPAlertBuilder builder = new CCPAlertBuilder(context);
		builder.setTitle(title).setMessage(message).setPositiveButton(okText, okListener)
				.setNegativeButton(cancelText, cancelListener);
		builder.create().show();
	}

	/**
	 * An edit dialog holding text (with hint shown when it is empty). OK hands the text to the
	 * listener, which decides whether the dialog closes.
	 */
	public static void showDialog(Context context, String title, String text, String hint,
			final OnEditDialogClickListener listener) {
		final EditText editText = new EditText(context);
		editText.setText(text);
		editText.setHint(hint);
		editText.setSingleLine(true);
		CCPAlertBuilder builder = new CCPAlertBuilder(context);
		builder.setTitle(title).setCustomView(editText).setOkClickDismiss(false)
				.setPositiveButton(R.string.app_ok, null).setNegativeButton(R.string.app_cancel, null);
		final CCPAlertDialog dialog = builder.create();
		Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener == null || listener.onEditClick(editText.getText())) {
					dialog.dismiss();
				}
			}
		});
		dialog.show();
	}

	/**
	 * A dialog around a custom view; empty button texts leave the buttons out.
	 * @return the shown dialog
	 */
	public static CCPAlertDialog showDialog(Context context, boolean cancelable, String title, View view, String okText,
			String cancelText, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
		CCPAlertBuilder builder = new CCPAlertBuilder(context);
		builder.setCancleble(cancelable).setTitle(title).setCustomView(view).setPositiveButton(okText, okListener)
				.setNegativeButton(cancelText, cancelListener);
		CCPAlertDialog dialog = builder.create();
		dialog.show();
		return dialog;
	}

	public static CCPProgressDialog showProgressDialog(Context context, String message, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		return CCPProgressDialog.showCCPProgressDialog(context, message, cancelable, CCPProgressDialog.STYLE_DIALOG,
				cancelListener);
	}
}
