/*
 * Single-line EditText wrapped in a LinearLayout: the hint and input type come from the wrapper's
 * XML attributes, and the other methods delegate to the inner field or expose it.
 */
package com.brinofen.sinldo.ui.base;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * 表单输入行：一个输入框，提示文字和输入类型取自布局的 android:hint、android:inputType。
 */
public class CCPFormInputView extends LinearLayout {

	/** android:hint、android:inputType（按属性id升序） */
	private static final int[] ATTRS = { android.R.attr.hint, android.R.attr.inputType };

	private final EditText mEditText;

	public CCPFormInputView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mEditText = new EditText(context);
		mEditText.setSingleLine();
		// TypedArray indexes follow ATTRS: 0 is the hint and 1 the input type.
		TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
		mEditText.setHint(a.getText(0));
		// TYPE_NULL is the fallback when the layout sets no inputType, and in that case the
		// EditText keeps its own default type.
		int inputType = a.getInt(1, EditorInfo.TYPE_NULL);
		if (inputType != EditorInfo.TYPE_NULL) {
			mEditText.setInputType(inputType);
		}
		// The TypedArray must be recycled once read and not used afterwards.
		a.recycle();
		addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public EditText getFormInputEditView() {
		return mEditText;
	}

	public Editable getText() {
		return mEditText.getText();
	}

	public void addTextChangedListener(TextWatcher watcher) {
		mEditText.addTextChangedListener(watcher);
	}

	public void setOnFormInputViewFocusChangeListener(OnFocusChangeListener l) {
		mEditText.setOnFocusChangeListener(l);
	}

	/** 软键盘的动作键设为“完成”。 */
	public void setFormInputViewImeOptions() {
		mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
	}

	/** 输入类型设为电话号码（数字键盘）。 */
	public void setFormInputViewInputTypeForPhone() {
		mEditText.setInputType(InputType.TYPE_CLASS_PHONE);
	}
}
