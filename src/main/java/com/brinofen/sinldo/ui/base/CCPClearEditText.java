/*
 * Edit box whose right compound drawable is a clear icon while it holds text; a text watcher keeps
 * the icon in step with the content and a release over the icon empties the field.
 */
package com.brinofen.sinldo.ui.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.brinofen.sinldo.R;

/**
 * 带清除按键的输入框：有内容时右侧显示清除图标，点击图标清空内容。
 */
public class CCPClearEditText extends EditText {

	private final Drawable mClearDrawable;

	public CCPClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mClearDrawable = getResources().getDrawable(R.drawable.txt_search_clear);
		// setCompoundDrawables draws with the drawable's existing bounds, so they must be set
		// before the first use.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateClearDrawable();
			}
		});
		updateClearDrawable();
	}

	private void updateClearDrawable() {
		Drawable[] d = getCompoundDrawables();
		// The left, top and bottom drawables are kept; only the right slot changes.
		setCompoundDrawables(d[0], d[1], length() > 0 ? mClearDrawable : null, d[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 抬起点落在右侧清除图标范围内时清空内容
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getPaddingRight() - mClearDrawable.getIntrinsicWidth()) {
			// With width 400, right padding 10 and a 40 px icon, a release at x above 350 clears
			// the field; emptying it fires afterTextChanged, which removes the icon, and returning
			// true consumes the release.
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
