/*
 * Renders sent voice messages. buildChatView inflates the sent layout with a VoiceRowViewHolder,
 * and buildChattingData binds the audio through VoiceRowViewHolder.initVoiceRow, then adds the
 * send-state indicator using the adapter's click listener.
 */
package com.brinofen.sinldo.model.im;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.model.BaseHolder;
import com.brinofen.sinldo.ui.im.ChattingItemContainer;
import com.brinofen.sinldo.ui.im.ChattingUI;
import com.brinofen.sinldo.ui.im.holder.VoiceRowViewHolder;

/**
 * Outgoing voice message row.
 */
public class VoiceTxRow extends BaseChattingRow {

	public VoiceTxRow(int rowType) {
		super(rowType);
	}

	@Override
	public View buildChatView(LayoutInflater inflater, View convertView) {
		if (convertView == null) {
			convertView = new ChattingItemContainer(inflater, R.layout.voice_tx_row);
			// false builds the holder for the sending side.
			convertView.setTag(new VoiceRowViewHolder(mRowType).initBaseHolder(convertView, false));
		}
		return convertView;
	}

	@Override
	protected void buildChattingData(Context context, BaseHolder baseHolder, IMessageDetail detail, int position) {
		ChattingUI activity = (ChattingUI) context;
		// The context must be a ChattingUI, or the cast above throws ClassCastException; the final
		// false is passed through to the shared voice binding.
		VoiceRowViewHolder.initVoiceRow((VoiceRowViewHolder) baseHolder, detail, position, activity, false);
		getMsgStateResId(position, baseHolder, detail, activity.getAdapterForce(false).getOnClickListener());
	}

	@Override
	public int getChatViewType() {
		return ChattingRowType.VOICE_ROW_TRANSMIT.ordinal();
	}

	@Override
	public boolean onCreateRowContextMenu(ContextMenu menu, View view, IMessageDetail detail) {
		return false;
	}
}
