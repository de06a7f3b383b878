/*
 * Builds a list header row in code: a full-width TextView with a leading icon and text that
 * listens to its own clicks, so subclasses pass another icon and text and override onClick.
 */
package com.brinofen.sinldo.ui.contact;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.ui.CCPAppManager;

/**
 * Contact list header that opens the enterprise address book.
 */
public class BizContactEntranceView extends TextView implements View.OnClickListener {

	public BizContactEntranceView(Context context) {
		this(context, R.drawable.touxiang_enterprise, R.string.contact_entrance_enterprise);
	}

	protected BizContactEntranceView(Context context, int iconId, int textId) {
		super(context);
		// Eight density-independent pixels in real pixels, e.g. 16 px at density 2.0; the same
		// value pads all four sides and the gap beside the icon.
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		setPadding(pad, pad, pad, pad);
		setGravity(Gravity.CENTER_VERTICAL);
		setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
		setCompoundDrawablePadding(pad);
		setTextSize(16);
		setText(textId);
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		CCPAppManager.doViewEnterprise(getContext());
	}
}
