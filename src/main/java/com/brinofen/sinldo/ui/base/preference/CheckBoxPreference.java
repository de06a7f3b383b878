/*
 * Keeps its checked state in mChecked and copies it into the row's CheckBox each time the row view
 * is bound.
 */
package com.brinofen.sinldo.ui.base.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

import com.brinofen.sinldo.R;

/**
 * 带复选框的设置项。点击时由 {@link CCPPreference} 切换选中状态，并以设置项的key存入
 * {@link CCPPreference#getSharedPreferences()}。
 */
public class CheckBoxPreference extends Preference {

	/**
	 * Starts false until setChecked is called; the stored value is not read from SharedPreferences
	 * here.
	 */
	private boolean mChecked;

	public CheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWidgetLayoutResource(R.layout.check_box_preference);
	}

	public boolean isChecked() {
		return mChecked;
	}

	public void setChecked(boolean checked) {
		mChecked = checked;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// The widget layout must contain a CheckBox with id android.R.id.checkbox.
		CheckBox checkBox = (CheckBox) view.findViewById(android.R.id.checkbox);
		checkBox.setChecked(mChecked);
	}
}
