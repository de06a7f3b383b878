/*
 * Extends IconPreference with a flag that, once set, moves the summary text into a right-side
 * TextView and hides the standard summary whenever the row is bound.
 */
package com.brinofen.sinldo.ui.base.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.brinofen.sinldo.R;

/**
 * 带“新”提示标记、摘要可显示在右侧的设置项。
 */
public class IconSummaryPreference extends IconPreference {

	private boolean mRightSummary;

	public IconSummaryPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 同 {@link #setNewlyText(String, int)} */
	public void setNewly(String text, int backgroundResId) {
		setNewlyText(text, backgroundResId);
	}

	/** 显示提示标记 */
	public void setNewlyVisible() {
		setNewVisibility(View.VISIBLE);
	}

	/** 摘要改为显示在右侧 */
	public void setRightSummaryVisible() {
		// No method turns this flag back off.
		mRightSummary = true;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		// Runs after the superclass bind, so it overrides the summary visibility set there; the
		// layout must contain R.id.preference_right_summary.
		if (mRightSummary) {
			TextView right = (TextView) view.findViewById(R.id.preference_right_summary);
			right.setText(getSummary());
			right.setVisibility(View.VISIBLE);
			view.findViewById(android.R.id.summary).setVisibility(View.GONE);
		}
	}
}
