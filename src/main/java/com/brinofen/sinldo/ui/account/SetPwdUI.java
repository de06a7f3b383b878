/*
 * Shared base for screens that set a new password; subclasses supply the two entered strings and
 * react to validation states and server results. Tapping the finish action runs
 * handleUpdatePassword, which validates the input and lets the subclass take over through
 * handleUpdatePasswordBefore. Otherwise it sends the update through ContactService while a
 * cancelable progress dialog is held in mDialog. The server answer returns through onUpdateUI or
 * onError, both of which close that dialog first and then report to handleUpdatePasswordResult.
 * mPassword is kept from the click until the success answer so it can be stored.
 */
package com.brinofen.sinldo.ui.account;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.core.ContactService;
import com.brinofen.sinldo.core.Resource;
import com.brinofen.sinldo.core.tools.ServerException;
import com.brinofen.sinldo.model.Document;
import com.brinofen.sinldo.ui.CASActivity;
import com.brinofen.sinldo.ui.base.DialogManager;
import com.brinofen.sinldo.ui.plugin.ActionMenuItem;
import com.brinofen.sinldo.ui.preference.CCPPreferenceSettings;
import com.brinofen.sinldo.ui.preference.CCPPreferences;
import com.brinofen.sinldo.utils.GenerateUtils;
import com.brinofen.sinldo.utils.Global.RequestKey;
import com.brinofen.sinldo.utils.plugin.ErrorMessage;

public abstract class SetPwdUI extends CASActivity {

	/**
	 * Progress dialog shown while the update request runs; cancelling it cancels the request, and
	 * closeConnectionProgress clears it.
	 */
	private ProgressDialog mDialog;

	/** mPassword */
	private String mPassword;
	/** mConfirmPassword */
	private String mConfirmPassword;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.brinofen.sinldo.ui.CASActivity#onUpdateUI(com.brinofen.sinldo.model.Document
	 * )
	 */
	@Override
	protected void onUpdateUI(Document doc) throws Exception {
		closeConnectionProgress();
		// Only the response with this request key counts as a completed update; any other document
		// only closes the progress dialog.
		if (RequestKey.KEY_UPDATEPWD.equals(doc.getRequestKey())) {
			setResult(RESULT_OK);
			handleUpdatePasswordResult(doc.getRequestKey(),
					0, doc.getRespDesc());
			// The subclass may call finish() in the result handler above, but that does not stop
			// this method, so the encrypted copy of mPassword is still saved; any NUL characters
			// are stripped before storing.
			String back = GenerateUtils.cryptosPass(mPassword);
			back = back.replace("\0", "");
			CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_CONTACT_BACKUP_VALIDATE,
					back, true);
		}
	}

	@Override
	public void onError(String requestKey, Exception info) {
		closeConnectionProgress();
		super.onError(requestKey, info);
		if (info instanceof ServerException) {
			ServerException s = (ServerException) info;
			// The server code is parsed as an int and passed on with its looked-up message; errors
			// that are not ServerException are reported with code -1.
			int errorCode = Integer.parseInt(s.getServerCode());
			handleUpdatePasswordResult(requestKey, errorCode, ErrorMessage.getErrorMessage(errorCode));
		} else {
			handleUpdatePasswordResult(requestKey, -1, ErrorMessage.getErrorMessage(-1));
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.brinofen.sinldo.ui.CASActivity#closeConnectionProgress()
	 */
	@Override
	public void closeConnectionProgress() {
		// The reference is cleared only when the dialog is still showing.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}
	}
	
	/**
	 * Left empty here; progress for this screen comes from showSetPwdDialog through mDialog
	 * instead.
	 */
	@Override
	public void showConnectionProgress(int progressStyle,
			String message) {
	}
	
	protected ProgressDialog showSetPwdDialog(Context context, String title,
			String msg, DialogInterface.OnCancelListener cancelListener) {
		return DialogManager.showProgressDialog(context, msg, true, cancelListener);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.brinofen.sinldo.ui.CASActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setActionMenuItem(0, getString(R.string.app_finish),
				new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem item) {
						// The click result is the return value of handleUpdatePassword: true when
						// input is empty or rejected, false once the request is sent or taken over
						// by the subclass.
						return handleUpdatePassword();
					}
				}, ActionMenuItem.ActionType.ACTION_TYPE_BUTTON);
		
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				hideSoftKeyboard();
				setResult(RESULT_CANCELED);
				finish();
				return true;
			}
		});
	}

	protected boolean handleUpdatePassword() {
		mPassword = getPassword();
		mConfirmPassword = getConfirmPass();
		// An empty password returns true without any alert. The checks run in a fixed order and
		// stop at the first failure: confirmation match, at most 16 characters,
		// GenerateUtils.checkChar, then GenerateUtils.checkPasswordLengthLimit. E.g. a rejected
		// "abcd12" (6 characters) gives state 3, while a rejected "abc" gives state 4.
		if (!TextUtils.isEmpty(mPassword)) {
			if (!(mPassword.equals(mConfirmPassword))) {
				handleCheckPassword(1);
				return true;
			}
			if (mPassword.length() > 16) {
				handleCheckPassword(2);
				return true;
			}
			
			if (GenerateUtils.checkChar(mPassword)) {
				DialogManager.showDialog(this, R.string.regbymobile_reg_setpwd_alert_title, R.string.verify_password_using_chinese);
				return true;
			}
			
			if (!GenerateUtils.checkPasswordLengthLimit(mPassword)) {
				if (mPassword.length() >= 4 && mPassword.length() < 9) {
					handleCheckPassword(3);
				}else {
					handleCheckPassword(4);
				}
				return true;
			}
			
			hideSoftKeyboard();
			
			if (handleUpdatePasswordBefore(mPassword)) {
				return false;
			}

			// The returned Resource is captured so that the dialog's cancel listener can cancel
			// this exact request.
			final Resource updateRequest = ContactService.getInstance().doUpdatePwd(this, null, mPassword, 1);
			mDialog = showSetPwdDialog(this, getString(R.string.app_tip),
					getString(R.string.reg_processing), new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							updateRequest.cancel();
						}
					});

			return false;
		}
		return true;
	}

	/**
	 * @param password
	 * @return true if the password was handled here and no update request should be sent
	 */
	protected boolean handleUpdatePasswordBefore(String password) {
		return false;
	}

	/**
	 * @param requestKey
	 * @param errorCode
	 * @param errorInfo
	 */
	protected abstract boolean handleUpdatePasswordResult(String requestKey, int errorCode, String errorInfo);

	protected abstract String getPassword();

	protected abstract String getConfirmPass();
	
	/**
	 * @param state 1: passwords differ, 2: longer than 16, 3: length 4-8 but rejected, 4: otherwise rejected
	 */
	protected abstract void handleCheckPassword(int state);

}
