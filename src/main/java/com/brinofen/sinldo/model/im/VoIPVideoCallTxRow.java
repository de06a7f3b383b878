/*
 * Renders sent VoIP and video call records. It inherits from the received row but replaces the
 * layout, the holder's side flag and the view type, and delegates all data binding to
 * VoIPAndVideoCallViewHolder.
 */
package com.brinofen.sinldo.model.im;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.model.BaseHolder;
import com.brinofen.sinldo.ui.im.ChattingItemContainer;
import com.brinofen.sinldo.ui.im.ChattingUI;
import com.brinofen.sinldo.ui.im.holder.VoIPAndVideoCallViewHolder;

/**
 * Outgoing VoIP / video call record row.
 */
public class VoIPVideoCallTxRow extends VoIPVideoCallRxRow {

	public VoIPVideoCallTxRow(int rowType) {
		super(rowType);
	}

	@Override
	public View buildChatView(LayoutInflater inflater, View convertView) {
		if (convertView == null) {
			convertView = new ChattingItemContainer(inflater, R.layout.voip_video_call_tx_row);
			// false builds the holder for the sending side, as the other sent rows here do.
			convertView.setTag(new VoIPAndVideoCallViewHolder(mRowType).initBaseHolder(convertView, false));
		}
		return convertView;
	}

	@Override
	protected void buildChattingData(Context context, BaseHolder holder, IMessageDetail msg, int position) {
		// Passes true to the shared initializer. No getMsgStateResId call follows, unlike the sent
		// text, image and voice rows, so a call record shows no send state.
		VoIPAndVideoCallViewHolder.initVoIPandVideoCallView((VoIPAndVideoCallViewHolder) holder, msg, true, position, (ChattingUI) context);
	}

	@Override
	public int getChatViewType() {
		return ChattingRowType.VOIP_VIDEO_CALL_ROW_TRANSMIT.ordinal();
	}
}
