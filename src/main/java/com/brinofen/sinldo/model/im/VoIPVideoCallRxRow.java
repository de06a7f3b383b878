/*
 * Builds and binds a chat row for a received VoIP or video call entry using the
 * chatting_item_from_voip layout. All content binding is delegated to
 * VoIPAndVideoCallViewHolder.initVoIPandVideoCallView.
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
import com.brinofen.sinldo.ui.im.holder.VoIPAndVideoCallViewHolder;

public class VoIPVideoCallRxRow extends BaseChattingRow {

	public VoIPVideoCallRxRow(int rowType) {
		super(rowType);
	}
	
	@Override
	public View buildChatView(LayoutInflater layoutInflater,
			View convertView) {
		// A recycled view is replaced when its holder's type differs from this row's type, so
		// views built for other row types are not bound here.
		if (convertView == null || 
				((BaseHolder) convertView.getTag()).getType() !=mRowType) {
			convertView = new ChattingItemContainer(layoutInflater,
					R.layout.chatting_item_from_voip);
			VoIPAndVideoCallViewHolder holder = new VoIPAndVideoCallViewHolder(
					mRowType);
			convertView.setTag(holder.initBaseHolder(convertView,true));
		}
		return convertView;
	}
	
	@Override
	public boolean onCreateRowContextMenu(ContextMenu menu, View view,
			IMessageDetail voipMsg) {
		// No context menu entries are added for call rows.
		return false;
	}
	
	@Override
	public int getChatViewType() {
		return ChattingRowType.VOIP_VIDEO_CALL_ROW_RECEIVED.ordinal();
	}

	@Override
	protected void buildChattingData(Context context, BaseHolder holder,
			IMessageDetail msg, int position) {
		// A null message leaves the row as it was.
		if (msg != null) {
			VoIPAndVideoCallViewHolder rowsHolder =
					(VoIPAndVideoCallViewHolder) holder;
			VoIPAndVideoCallViewHolder.initVoIPandVideoCallView(rowsHolder, msg, false, position, (ChattingUI)context);
		}
				
	}

}
