/*
 * Renders sent text messages. It reuses DescriptionRxRow's data binding and only changes the
 * layout, the holder's side flag and the view type, then adds the send-state indicator after the
 * text is bound.
 */
package com.brinofen.sinldo.model.im;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.model.BaseHolder;
import com.brinofen.sinldo.ui.im.ChattingItemContainer;
import com.brinofen.sinldo.ui.im.ChattingUI;
import com.brinofen.sinldo.ui.im.holder.DescriptionViewHolder;

/**
 * Outgoing text message row: the received row's binding on the sender's side, plus send state.
 */
public class DescriptionTxRow extends DescriptionRxRow {

	public DescriptionTxRow(int rowType) {
		super(rowType);
	}

	@Override
	public View buildChatView(LayoutInflater inflater, View contentView) {
		// A view is built only when none is supplied; a supplied view keeps its
		// DescriptionViewHolder tag.
		if (contentView == null) {
			ChattingItemContainer bubble = new ChattingItemContainer(inflater, R.layout.description_tx_row);
			// Passes false, where the received rows in this package pass true, building the holder
			// for the sending side.
			bubble.setTag(new DescriptionViewHolder(mRowType).initBaseHolder(bubble, false));
			contentView = bubble;
		}
		return contentView;
	}

	@Override
	public void buildChattingData(Context context, BaseHolder baseHolder, IMessageDetail detail, int position) {
		// The parent binds the text first; the state indicator comes after. The context must be a
		// ChattingUI, or the cast below throws ClassCastException.
		super.buildChattingData(context, baseHolder, detail, position);
		getMsgStateResId(position, baseHolder, detail, ((ChattingUI) context).getAdapterForce(false).getOnClickListener());
	}

	@Override
	public int getChatViewType() {
		// Must differ from the received row's type so the two layouts are never swapped when views
		// are recycled.
		return ChattingRowType.DESCRIPTION_ROW_TRANSMIT.ordinal();
	}
}
