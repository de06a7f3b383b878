/*
 * A preference whose row shows an extra marker TextView (R.id.preference_newly). The setters only
 * store text, background and visibility, and onBindView applies all three on each bind, so changes
 * appear after the list refreshes.
 */
package com.brinofen.sinldo.ui.base.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.brinofen.sinldo.R;

/**
 * 标题右侧可显示“新”提示标记的设置项。
 */
public class IconPreference extends Preference {

	/**
	 * Hidden by default until setNewVisibility is called.
	 */
	private int mNewVisibility = View.GONE;
	private String mNewlyText;
	private int mNewlyBackground = -1;

	public IconPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** @param visibility 提示标记的可见性，如 View.VISIBLE */
	public void setNewVisibility(int visibility) {
		mNewVisibility = visibility;
	}

	/**
	 * @param text 提示标记的文字
	 * @param backgroundResId 提示标记的背景，-1 表示无背景
	 */
	public void setNewlyText(String text, int backgroundResId) {
		mNewlyText = text;
		mNewlyBackground = backgroundResId;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		TextView newly = (TextView) view.findViewById(R.id.preference_newly);
		newly.setText(mNewlyText);
		// −1 removes the background instead of loading a resource.
		if (mNewlyBackground == -1) {
			newly.setBackground(null);
		} else {
			newly.setBackgroundResource(mNewlyBackground);
		}
		newly.setVisibility(mNewVisibility);
	}
}
