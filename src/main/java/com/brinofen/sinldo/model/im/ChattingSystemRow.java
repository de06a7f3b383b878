/*
 * Row renderer for system notices in the chat list. buildChatView inflates the system layout only
 * when no view is supplied and tags it with a plain BaseHolder; buildChattingData then writes the
 * message body into that layout's single text view, and no send state or context menu is involved.
 */
package com.brinofen.sinldo.model.im;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.model.BaseHolder;
import com.brinofen.sinldo.ui.im.ChattingItemContainer;

/**
 * System notice row: the message text centred, with no avatar.
 */
public class ChattingSystemRow extends BaseChattingRow {

	public ChattingSystemRow(int rowType) {
		super(rowType);
	}

	@Override
	public View buildChatView(LayoutInflater inflater, View convertView) {
		// Only a null convertView is replaced; a supplied view is returned unchanged with its
		// existing tag.
		if (convertView == null) {
			convertView = new ChattingItemContainer(inflater, R.layout.chatting_system_row);
			convertView.setTag(new BaseHolder(convertView));
		}
		return convertView;
	}

	@Override
	protected void buildChattingData(Context context, BaseHolder baseHolder, IMessageDetail detail, int position) {
		((TextView) baseHolder.getBaseView().findViewById(R.id.chatting_system_tv)).setText(detail.getMessageBody());
	}

	@Override
	public int getChatViewType() {
		// The enum ordinal, the same number ChattingRowType.getId returns.
		return ChattingRowType.CHATTING_SYSTEM.ordinal();
	}

	@Override
	public boolean onCreateRowContextMenu(ContextMenu menu, View view, IMessageDetail detail) {
		return false;
	}
}
