/*
 * Screen where the user types feedback and sends it from an action-bar item. doFeedback shows a
 * progress dialog and calls ContactService.doFeedBack with this activity as the callback. The
 * reply arrives in onUpdateUI, which shows a success dialog and finishes the screen, or in
 * onError, which shows an error dialog and keeps the text for another try. Both paths dismiss the
 * progress dialog first.
 */
package com.brinofen.sinldo.ui.setting;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.EditText;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.core.ContactService;
import com.brinofen.sinldo.dialog.CCPProgressDialog;
import com.brinofen.sinldo.model.Document;
import com.brinofen.sinldo.ui.CASActivity;
import com.brinofen.sinldo.ui.base.DialogManager;
import com.brinofen.sinldo.utils.Global.RequestKey;

public class SendFeedBackUI extends CASActivity {
	private ProgressDialog mProgressDialog;
	private EditText mEditText;

	@Override
	protected void onUpdateUI(Document doc) throws Exception {
		cancleProgress();
		// Only a document for the feedback request shows the success dialog; any other document
		// only closes the progress dialog.
		if (RequestKey.KEY_FEEDBACK.equals(doc.getRequestKey())) {
			DialogManager.showDialog(this,
					getString(R.string.app_tip),
					getString(R.string.settings_feedbackui_succ),
					new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
		}
	}

	@Override
	public void onError(String key, Exception e) {
		cancleProgress();
		super.onError(key, e);
		// The error dialog is posted through the handler. Its button listener is empty, so the
		// dialog only closes and the screen stays open.
		getHandler().post(new Runnable() {

			@Override
			public void run() {
				DialogManager.showDialog(SendFeedBackUI.this,
						getString(R.string.app_tip),
						getString(R.string.settings_feedbackui_err),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						});
			}
		});
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
		initContentView();
	}

	private void initContentView() {
		mEditText = (EditText) findViewById(R.id.content);
	}

	private void initActionBar() {
		setActionBarTitle(R.string.settings_feedbackui_title);
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				hideSoftKeyboard();
				finish();
				return false;
			}
		});
		setActionMenuItem(0, getString(R.string.app_send),
				new MenuItem.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						doFeedback();
						return false;
					}
		});
	}
	private void cancleProgress(){
		// The reference is cleared after dismissing, so later calls do nothing. A dialog that is
		// no longer showing keeps its reference.
		if(mProgressDialog != null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	protected void doFeedback() {
		String value = mEditText.getText().toString();
		// Empty text sends nothing and gives the user no message.
		if (!TextUtils.isEmpty(value)) {
			hideSoftKeyboard();
			mProgressDialog = CCPProgressDialog.showCCPProgressDialog(this, getString(R.string.app_sending), true, 0,
					null);
			ContactService.getInstance().doFeedBack(this, value);
		}
	}

	@Override
	protected int getLayoutId() {
		// The layout's R.id.content view is the EditText that initContentView looks up.
		return R.layout.ccp_edit_signature;
	}

}
