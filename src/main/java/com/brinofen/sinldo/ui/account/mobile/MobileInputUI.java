/*
 * Phone-number entry screen that starts mobile verification. On creation it reads the input
 * purpose from the intent, parses the country code resource into two lookup maps, and binds the
 * form views. It hides the password, license, agreement and extra buttons, leaving the action bar
 * "next" item as the main trigger. Typing enables that item whenever the number is non-empty. The
 * item, the keyboard next/done action and the Enter key all run handleVerifyMobileInputRequest,
 * which normalizes the number, reads the country code and, if the number passes the checks, asks
 * ContactService to register it. When an AuthCode document arrives, onUpdateUI opens
 * MobileVerifyUI carrying the number, country code, login type and purpose.
 */
package com.brinofen.sinldo.ui.account.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.core.ContactService;
import com.brinofen.sinldo.model.AuthCode;
import com.brinofen.sinldo.model.Document;
import com.brinofen.sinldo.ui.CASActivity;
import com.brinofen.sinldo.ui.base.CCPFormInputView;
import com.brinofen.sinldo.ui.base.CCPFormMobileInputView;
import com.brinofen.sinldo.utils.CheckUtil;
import com.brinofen.sinldo.utils.ToastUtil;

import java.util.HashMap;

public class MobileInputUI extends CASActivity {

	/**
	 * Number from the last submit, after formatMobileNumber has removed dots, dashes and spaces;
	 * handleGetAuthCodeRequest checks and sends it.
	 */
	private String mMobileNumber;

	/** mPhoneNumberView */
	private EditText mPhoneNumberView;
	/** mCountryCodeView */
	private EditText mCountryCodeView;
	/** mCountryCodell */
	private LinearLayout mCountryCodell;

	/** mRegLicense */
	private View mRegLicense;
	/** mNextBtn */
	private Button mNextBtn;
	/** mCountryName */
	private TextView mCountryName;

	/** mPasswordView */
	private EditText mPasswordView;
	/** mFormInputView */
	private CCPFormInputView mFormInputView;
	/** mFormMobileInputView */
	private CCPFormMobileInputView mFormMobileInputView;
	/** mLoginProblem */
	private Button mLoginProblem;
	/** mLoginOtherWay */
	private TextView mLoginOtherWay;
	/** mMobileInputHint */
	private TextView mMobileInputHint;
	/** mRegisterTitle */
	private TextView mRegisterTitle;

	/** mAgreeCb */
	private CheckBox mAgreeCb;
	/** mAgreeText */
	private TextView mAgreeText;
	/** mAgreeBtn */
	private Button mAgreeBtn;

	/**
	 * Country code text read at submit time and reused when the AuthCode answer arrives, so both
	 * extras reflect the same submit.
	 */
	private String mCountryCode;

	/**
	 * 手机号输入用途，取自 Intent 的 mobile_input_purpose，传给验证页
	 */
	private int mMobileInputPurpose;

	/**
	 * Code-to-name lookup built in initView; when a code appears twice, the first name is kept.
	 */
	protected HashMap<String, String> mCode2Country = new HashMap<String, String>();

	/**
	 * Name-to-code lookup built in initView; when a name appears twice, the last code wins.
	 */
	protected HashMap<String, String> mCountry2Code = new HashMap<String, String>();

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.brinofen.sinldo.ui.CASActivity#onUpdateUI(com.brinofen.sinldo.model.Document
	 * )
	 */
	@Override
	protected void onUpdateUI(Document doc) throws Exception {
		// Only AuthCode responses open the verification screen; other documents are ignored.
		if (doc instanceof AuthCode) {
			AuthCode ac = (AuthCode) doc;
			int loginType = ac.getType();
			Intent i = new Intent(MobileInputUI.this,
					MobileVerifyUI.class);
			// Built from the country code and the normalized number stored at submit, separated by
			// one space; e.g. code "1" and text "555 01" give "1 55501".
			i.putExtra("bindmcontact_mobile",
					mCountryCode + " " + mMobileNumber);
			i.putExtra("login_type", loginType);
			i.putExtra("mobile_verify_purpose", mMobileInputPurpose);
			i.putExtra("country_code", mCountryCode);
			startActivity(i);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.brinofen.sinldo.ui.CASActivity#getLayoutId()
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.mobile_input_ui;
	}

	/*
	 * (non-Javadoc)
	 * @see com.brinofen.sinldo.ui.CASActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to 0 when the extra is missing.
		mMobileInputPurpose = getIntent().getIntExtra("mobile_input_purpose", 0);
		initView();
	}

	private void goBack() {
		hideSoftKeyboard();
		finish();
	}

	private void initView() {
		// The resource is a comma-separated list of "code:name" pairs; e.g. " 1:A, 2:B " maps code
		// "1" to "A" and "2" to "B" after each pair is trimmed.
		mCode2Country.clear();
		String[] countryCode = getString(R.string.country_code).trim()
				.split(",");
		for (int i = 0; i < countryCode.length; i++) {
			String[] pair = countryCode[i].trim().split(":");
			if (!mCode2Country.containsKey(pair[0])) {
				mCode2Country.put(pair[0], pair[1]);
			}
			mCountry2Code.put(pair[1], pair[0]);
		}
		mFormInputView = (CCPFormInputView) findViewById(R.id.setpassword_container);
		mPasswordView = mFormInputView.getFormInputEditView();

		mFormMobileInputView = (CCPFormMobileInputView) findViewById(R.id.regbymobilereg_mobile_input_view);
		mPhoneNumberView = mFormMobileInputView.getMobileNumberView();
		mPhoneNumberView.requestFocus();
		mCountryCodeView = mFormMobileInputView.getCountryCodeView();

		mCountryCodell = (LinearLayout) findViewById(R.id.country_code_ll);
		mCountryName = (TextView) findViewById(R.id.country_name);

		mLoginProblem = (Button) findViewById(R.id.login_problem);
		mLoginOtherWay = (TextView) findViewById(R.id.login_other_way);

		mRegLicense = findViewById(R.id.reg_license);
		mAgreeCb = (CheckBox) findViewById(R.id.agree_cb);
		mAgreeText = (TextView) findViewById(R.id.agree_text);
		mAgreeBtn = (Button) findViewById(R.id.agree_btn);
		mNextBtn = (Button) findViewById(R.id.next_btn);

		mRegisterTitle = (TextView) findViewById(R.id.register_title);
		mMobileInputHint = (TextView) findViewById(R.id.mobile_input_hint);
		
		mFormInputView.setVisibility(View.GONE);
		mRegisterTitle.setVisibility(View.GONE);

		mNextBtn.setVisibility(View.GONE);
		mLoginProblem.setVisibility(View.GONE);
		mLoginOtherWay.setVisibility(View.GONE);
		mRegLicense.setVisibility(View.GONE);
		mAgreeCb.setVisibility(View.GONE);

		// The agreement box stays hidden but checked, so the text watcher's condition depends only
		// on the number being non-empty.
		mAgreeCb.setChecked(true);

		setActionBarTitle(R.string.regbymoile_reg_title);
		setFormMobileInputViewListener();
		setActionMenuItem(0, getString(R.string.app_nextstep),
				new MenuItem.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {

						handleVerifyMobileInputRequest();
						return true;
					}
				});
		// The next action starts disabled, and the text watcher enables it once the number field
		// has text.
		setAllActionBarMenuItemEnabled(false);
		mNextBtn.setEnabled(false);
		mNextBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});

		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				goBack();
				return true;
			}
		});
	}

	protected void handleGetAuthCodeRequest() {
		// Stops with a toast when the normalized number is empty, e.g. input made only of spaces
		// and dashes.
		if (TextUtils.isEmpty(mMobileNumber)) {
			ToastUtil.showMessage(R.string.input_filter);
			return;
		}
		
		// Number format is judged by CheckUtil.checkMDN; only numbers it accepts reach doRegister,
		// whose answer comes back through onUpdateUI.
		if (!(CheckUtil.checkMDN(mMobileNumber))) {
			ToastUtil.showMessage(R.string.regbymobile_reg_mobile_format_err_msg);
			return;
		}
		
		ContactService.getInstance().doRegister(this, mMobileNumber, 0);
	}

	private void setFormMobileInputViewListener() {
		mPhoneNumberView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				
				
				String mobile = mPhoneNumberView.getText().toString();
				// Runs after every edit, so deleting the last digit disables the next action
				// again.
				if (!TextUtils.isEmpty(mobile) && mAgreeCb.isChecked()) {
					setAllActionBarMenuItemEnabled(true);
					mNextBtn.setEnabled(true);
				} else {
					setAllActionBarMenuItemEnabled(false);
					mNextBtn.setEnabled(false);
				}
			}
		});

		mPhoneNumberView
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Both the keyboard next/done action and an Enter key-down submit;
						// returning false leaves the default handling in place.
						if ((actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE)
								) {
							handleVerifyMobileInputRequest();
						}
						return false;
					}
				});
		mPhoneNumberView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					handleVerifyMobileInputRequest();
				}
				return false;
			}
		});

		mFormMobileInputView
				.setOnMobileViewInputChangeListener(new CCPFormMobileInputView.onFormMobileViewInputChangeListener() {

					@Override
					public void onInputChange(CharSequence text) {
					}
				});
	}

	/**
	 * 读取输入的手机号码和国家码，并请求验证码
	 */
	private void handleVerifyMobileInputRequest() {

		hideSoftKeyboard();
		// Normalization happens here, so the checks and the request both use the cleaned number.
		mMobileNumber = formatMobileNumber(mPhoneNumberView.getText()
				.toString().trim());
		mCountryCode = mCountryCodeView.getText().toString();
		// 执行获取验证码逻辑
		handleGetAuthCodeRequest();
	}

	/**
	 * 去掉号码中的点、横线和空格
	 * 
	 * @param mobile
	 * @return 处理后的号码，空输入返回空串
	 */
	public static String formatMobileNumber(String mobile) {
		// Removes every dot, dash and space; e.g. "12-34 5.6" becomes "123456". Null or empty
		// input gives an empty string.
		return (TextUtils.isEmpty(mobile) ? "" : (mobile.replaceAll(
				"[\\.\\-\\ ]", "")).trim());
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press event (repeat count 0) is handled here; repeats go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Puts the cursor at the end of the country code each time the screen returns, then raises
		// the keyboard.
		mCountryCodeView.setSelection(mCountryCodeView.getText().toString().length());
		showSoftKeyboard();
	}
}
