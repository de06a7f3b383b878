/*
 * Password-setting screen of the mobile registration flow. It supplies the layout, the two
 * password fields, and the alert and result handling that SetPwdUI's shared validation calls back
 * into. The "set_password" extra chooses its mode. When it is true, the account row is hidden and,
 * once validation passes, the password goes back to the caller as an activity result instead of
 * being sent in an update request. Otherwise the screen shows the current user id and lets the
 * base class send the request, finishing on success or showing a toast with the error.
 */
package com.brinofen.sinldo.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.ui.account.mobile.MobileVerifyUI;
import com.brinofen.sinldo.ui.base.DialogManager;
import com.brinofen.sinldo.utils.Global;
import com.brinofen.sinldo.utils.ToastUtil;
import com.brinofen.sinldo.utils.plugin.ErrorMessage;

public class RegByMobileSetPwdUI extends SetPwdUI {
	/** mHint */
	private String mHint = null;
	/** mSetPwd */
	private boolean mSetPwd;
	/** EXTRA_SETINTENT_HINT */
	public static final String EXTRA_SETINTENT_HINT = "setintent_hint";
	/** mPassHintTv */
	private TextView mPassHintTv;
	/** mAccountContainer */
	private View mAccountContainer;
	/** mUsernameTv */
	private TextView mUsernameTv;
	/** mAccountWordingTv */
	private TextView mAccountWordingTv;
	
	/*
	 * (non-Javadoc)
	 * @see com.brinofen.sinldo.ui.CASActivity#getLayoutId()
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.regbymobilesetpwd_reg;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.brinofen.sinldo.ui.account.SetPwdUI#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The hint extra is optional; a null or empty value leaves the layout's own hint text in
		// place (see initView).
		mHint = getIntent().getStringExtra(EXTRA_SETINTENT_HINT);
		// Defaults to false when the extra is absent, which selects the request-sending mode.
		mSetPwd = getIntent().getBooleanExtra("set_password", false);
		initView();
	}

	private void initView() {
		setActionBarTitle(R.string.regbymobile_reg_setpwd_title);
		mUsernameTv = (TextView) findViewById(R.id.username_tv);
		mAccountContainer = findViewById(R.id.account_container);
		mPassHintTv = (TextView) findViewById(R.id.regbymobilerag_pass_hint);
		mAccountWordingTv = ((TextView) findViewById(R.id.account_wording));
		if (mHint != null && mHint.length() > 0) {
			mPassHintTv.setText(mHint);
		}
		if (mSetPwd) {
			mAccountContainer.setVisibility(View.GONE);
		} else {
			mUsernameTv.setText(Global.clientInfo().getUserid());
		}
		TextView passWording = (TextView) findViewById(R.id.password_wording);
		TextView confirmPassWording = (TextView) findViewById(R.id.confirm_wording);
		// Measures the three label texts with their own paints and gives every label the widest
		// width so the input fields line up; e.g. widths 60.5, 72.0 and 80.9 pixels set all three
		// labels to 80.
		float accountMeasureWidth = mAccountWordingTv.getPaint().measureText(mAccountWordingTv.getText().toString());
		float passMeasureWidth = passWording.getPaint().measureText(passWording.getText().toString());
		float confirmMeasureWidth = confirmPassWording.getPaint().measureText(confirmPassWording.getText().toString());
		float maxWidth = Math.max(Math.max(accountMeasureWidth, passMeasureWidth), confirmMeasureWidth);
		mAccountWordingTv.setWidth((int) maxWidth);
		passWording.setWidth((int) maxWidth);
		confirmPassWording.setWidth((int) maxWidth);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.brinofen.sinldo.ui.account.SetPwdUI#getPassword()
	 */
	@Override
	protected String getPassword() {
		return ((EditText) findViewById(R.id.regbymobilereg_pass_et)).getText().toString();
	}

	/*
	 * (non-Javadoc)
	 * @see com.brinofen.sinldo.ui.account.SetPwdUI#getConfirmPass()
	 */
	@Override
	protected String getConfirmPass() {
		EditText againPassEt = (EditText) findViewById(R.id.regbymobilereg_pass_again_et);
		return againPassEt.getText().toString();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.brinofen.sinldo.ui.account.SetPwdUI#handleCheckPassword(int)
	 */
	@Override
	protected void handleCheckPassword(int state) {
		// States come from SetPwdUI.handleUpdatePassword: 1 is a mismatched confirmation, 2 is
		// more than 16 characters, and 3 and 4 are rejections by the length limit check with a
		// length of 4 to 8 or any other length. Any other value shows nothing.
		switch (state) {
		case 1:
			DialogManager.showDialog(this, R.string.regbymobile_reg_setpwd_alert_title, R.string.regbymobile_reg_setpwd_alert_diff);
			break;
		case 2:
			DialogManager.showDialog(this, R.string.regbymobile_reg_setpwd_alert_title, R.string.regbymobile_reg_setpwd_alert_more_byte);
			break;
		case 3:
			DialogManager.showDialog(this, R.string.app_err_reg_title, R.string.verify_password_all_num_tip);
			break;
		case 4:
			DialogManager.showDialog(this, R.string.app_err_reg_title, R.string.verify_password_tip);
			break;
		default:
			break;
		}
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.brinofen.sinldo.ui.account.SetPwdUI#handleUpdatePasswordBefore(java.
	 * lang.String)
	 */
	@Override
	protected boolean handleUpdatePasswordBefore(String password) {
		// Returning true tells SetPwdUI not to send the update request; the password travels back
		// under "kintent_password" in the result intent. A null password falls through to the base
		// default, which returns false.
		if (mSetPwd && password != null) {
			Intent intent = new Intent(this, MobileVerifyUI.class);
			intent.putExtra("kintent_password", password);
			setResult(RESULT_OK, intent);
			finish();
			return true;
		}
		return super.handleUpdatePasswordBefore(password);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.brinofen.sinldo.ui.account.SetPwdUI#handleUpdatePasswordResult(java
	 * .lang.String, int, java.lang.String)
	 */
	@Override
	protected boolean handleUpdatePasswordResult(String requestKey,
			int errorCode, String msg) {
		// On the success path SetPwdUI.onUpdateUI has already called setResult(RESULT_OK), so
		// finishing here returns OK to the caller. Errors keep the screen open so the user can
		// retry.
		if (errorCode == 0) {
			finish();
			return true;
		}
		ToastUtil.showMessage(getString(R.string.fmt_set_err, errorCode, ErrorMessage.getErrorMessage(errorCode)));
		return false;
	}

}
