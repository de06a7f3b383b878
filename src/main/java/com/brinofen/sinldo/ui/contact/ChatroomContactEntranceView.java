/*
 * Reuses the enterprise header's layout with the group icon and text; because the parent registers
 * the view as its own click listener, overriding onClick alone redirects the tap.
 */
package com.brinofen.sinldo.ui.contact;

import android.content.Context;
import android.view.View;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.ui.CCPAppManager;

/**
 * Contact list header that opens the user's groups.
 */
public class ChatroomContactEntranceView extends BizContactEntranceView {

	public ChatroomContactEntranceView(Context context) {
		super(context, R.drawable.touxiang_group, R.string.contact_entrance_group);
	}

	@Override
	public void onClick(View v) {
		CCPAppManager.doGroupChatAction(getContext(), 0);
	}
}
