/*
 * Builds the mobile row in code: a wrap-width country code field preset from a string resource and
 * a number field taking the remaining width, both single-line with the phone keypad. Only the
 * country code field is watched, and each edit forwards its whole current text to the single
 * registered listener.
 */
package com.brinofen.sinldo.ui.base;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.brinofen.sinldo.R;

/**
 * 手机号输入行：左边是国家区号（如“+86”），右边是手机号码。区号变化时通知监听者。
 */
public class CCPFormMobileInputView extends LinearLayout {

	private final EditText mCountryCodeView;
	private final EditText mMobileNumberView;
	private onFormMobileViewInputChangeListener mListener;

	public CCPFormMobileInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		mCountryCodeView = new EditText(context);
		mCountryCodeView.setSingleLine();
		mCountryCodeView.setInputType(InputType.TYPE_CLASS_PHONE);
		mCountryCodeView.setText(R.string.country_normal_code);
		mMobileNumberView = new EditText(context);
		mMobileNumberView.setSingleLine();
		mMobileNumberView.setInputType(InputType.TYPE_CLASS_PHONE);
		mMobileNumberView.setHint(R.string.widgets_mobile_number_hint);
		addView(mCountryCodeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Width 0 with weight 1 gives the number field all the width the code field leaves.
		addView(mMobileNumberView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		mCountryCodeView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The preset code is set before this watcher is added, so it is never reported;
				// edits made while no listener is set are dropped.
				if (mListener != null) {
					mListener.onInputChange(s);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	public EditText getCountryCodeView() {
		return mCountryCodeView;
	}

	public EditText getMobileNumberView() {
		return mMobileNumberView;
	}

	public void setOnMobileViewInputChangeListener(onFormMobileViewInputChangeListener l) {
		// Replaces any earlier listener; null stops the reports.
		mListener = l;
	}

	public interface onFormMobileViewInputChangeListener {
		/**
		 * @param text 区号输入框的当前内容
		 */
		void onInputChange(CharSequence text);
	}
}
