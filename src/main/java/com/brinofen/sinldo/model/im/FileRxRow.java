/*
 * Renders received file messages by inheriting FileTxRow's binding and overriding only the layout,
 * the side flag passed to the holder and the view type.
 */
package com.brinofen.sinldo.model.im;

import android.view.LayoutInflater;
import android.view.View;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.ui.im.ChattingItemContainer;
import com.brinofen.sinldo.ui.im.holder.FileRowViewHolder;

/**
 * Received file message row; binds like the outgoing row (no send state for received messages).
 */
public class FileRxRow extends FileTxRow {

	public FileRxRow(int rowType) {
		super(rowType);
	}

	@Override
	public View buildChatView(LayoutInflater inflater, View convertView) {
		// Also rebuilds when the supplied view has no tag, so a view without a holder is never
		// reused.
		if (convertView == null || convertView.getTag() == null) {
			convertView = new ChattingItemContainer(inflater, R.layout.file_rx_row);
			// true builds the holder for the received side.
			convertView.setTag(new FileRowViewHolder(mRowType).initBaseHolder(convertView, true));
		}
		return convertView;
	}

	@Override
	public int getChatViewType() {
		return ChattingRowType.FILE_ROW_RECEIVED.ordinal();
	}
}
