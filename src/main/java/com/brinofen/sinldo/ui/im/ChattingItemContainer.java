package com.brinofen.sinldo.ui.im;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

/**
 * Root view of one chat row: a vertical container holding the row's layout.
 */
public class ChattingItemContainer extends LinearLayout {

	public ChattingItemContainer(LayoutInflater inflater, int layoutId) {
		super(inflater.getContext());
		setOrientation(VERTICAL);
		inflater.inflate(layoutId, this, true);
	}
}
