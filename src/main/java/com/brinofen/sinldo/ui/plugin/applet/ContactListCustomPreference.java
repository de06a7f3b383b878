/*
 * Shows a caller-supplied view inside a preference row. The row view is an empty FrameLayout. Each
 * bind clears it and then puts in the custom view, the background and the click listener held by
 * the setters.
 */
package com.brinofen.sinldo.ui.plugin.applet;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brinofen.sinldo.ui.base.preference.Preference;

/**
 * A preference row showing a custom view (e.g. a header above the member grid), with its own
 * background and click listener.
 */
public class ContactListCustomPreference extends Preference {

	private View mCustomView;
	private int mBackgroundResource;
	private View.OnClickListener mOnClickListener;

	public ContactListCustomPreference(Context context) {
		super(context, null, 0);
	}

	public void setBackgroundResource(int resId) {
		mBackgroundResource = resId;
	}

	public void setCustomView(View view) {
		mCustomView = view;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		mOnClickListener = listener;
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		// A bare container; content is added only in onBindView, so values from the setters show
		// after the next bind.
		return new FrameLayout(getContext());
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		FrameLayout container = (FrameLayout) view;
		// Cleared first so a rebound container never holds the custom view twice or an old child.
		container.removeAllViews();
		if (mCustomView != null) {
			// A view can have only one parent, so it is detached from any earlier container before
			// addView, which would otherwise throw.
			if (mCustomView.getParent() != null) {
				((ViewGroup) mCustomView.getParent()).removeView(mCustomView);
			}
			container.addView(mCustomView);
		}
		// Zero means no background was set, and the container's background is left as it is.
		if (mBackgroundResource != 0) {
			container.setBackgroundResource(mBackgroundResource);
		}
		if (mOnClickListener != null) {
			container.setOnClickListener(mOnClickListener);
		}
	}
}
