/*
 * Looks up the title bar's views once from a root view and offers setters for them. Any of them
 * may be missing from the layout, so each setter checks for null and does nothing in that case.
 * The bar itself falls back to a new, unattached LinearLayout, so getCCPTitleLinearLayout never
 * returns null. Configuring an image button also makes it visible.
 */
package com.brinofen.sinldo.ui.base;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinofen.sinldo.R;

/**
 * 片段标题栏（布局 ccp_title）的操作封装：标题文字、右侧文字、返回键、动作键和静音图标。
 */
public class CCPTitleViewBase {

	private final View mTitleLayout;
	private final TextView mTitleText;
	private final TextView mRightTitleText;
	private final CCPImageButton mBackButton;
	private final CCPImageButton mActionButton;
	private final View mMuteView;

	/**
	 * @param root 包含标题栏的根视图；没有标题栏（标题布局为-1）时各项操作只作用于一个不显示的占位视图
	 */
	public CCPTitleViewBase(View root) {
		View title = root.findViewById(R.id.ccp_title_ll);
		mTitleLayout = title != null ? title : new LinearLayout(root.getContext());
		mTitleText = (TextView) root.findViewById(R.id.ccp_title_tv);
		mRightTitleText = (TextView) root.findViewById(R.id.ccp_right_title_tv);
		mBackButton = (CCPImageButton) root.findViewById(R.id.ccp_title_back);
		mActionButton = (CCPImageButton) root.findViewById(R.id.ccp_title_action);
		mMuteView = root.findViewById(R.id.ccp_title_mute);
	}

	public View getCCPTitleLinearLayout() {
		return mTitleLayout;
	}

	public void setCCPTitleViewText(CharSequence text) {
		if (mTitleText != null) {
			mTitleText.setText(text);
		}
	}

	public void setCCPRightTitleViewText(CharSequence text) {
		if (mRightTitleText != null) {
			mRightTitleText.setText(text);
			// Hides the right text when it is null or empty, so no blank space is left.
			mRightTitleText.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
		}
	}

	public CCPImageButton setCCPBackImageButton(int resId, View.OnClickListener listener) {
		return setImageButton(mBackButton, resId, listener);
	}

	public CCPImageButton setCCPActionImageButton(int resId, View.OnClickListener listener) {
		return setImageButton(mActionButton, resId, listener);
	}

	/**
	 * Takes a View visibility constant such as VISIBLE or GONE.
	 */
	public void setTitleMuteVisiable(int visibility) {
		if (mMuteView != null) {
			mMuteView.setVisibility(visibility);
		}
	}

	private CCPImageButton setImageButton(CCPImageButton button, int resId, View.OnClickListener listener) {
		if (button != null) {
			button.setImageResource(resId);
			button.setOnClickListener(listener);
			button.setVisibility(View.VISIBLE);
		}
		// Null when the layout has no such button, so callers must check before using the result.
		return button;
	}
}
