/*
 * Binds a text message row: it sets up the shared row views, then keeps the content text view for
 * the adapter to fill.
 */
package com.brinofen.sinldo.ui.im.holder;

import android.view.View;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.model.BaseHolder;
import com.brinofen.sinldo.ui.base.im.CCPTextView;

/**
 * Holder of a text message row.
 */
public class DescriptionViewHolder extends BaseHolder {

	private CCPTextView descTextView;

	public DescriptionViewHolder(int type) {
		super(type);
	}

	/**
	 * initCommonViews runs first so the shared row views exist before the content view is looked
	 * up; the holder is returned for the caller to keep.
	 */
	public DescriptionViewHolder initBaseHolder(View view, boolean receive) {
		initCommonViews(view);
		descTextView = (CCPTextView) view.findViewById(R.id.chatting_content_itv);
		return this;
	}

	public CCPTextView getDescTextView() {
		return descTextView;
	}
}
