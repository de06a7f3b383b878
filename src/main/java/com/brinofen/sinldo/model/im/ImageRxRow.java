/*
 * Renders image message rows for both directions. ImageTxRow overrides getLayoutId and
 * getChatViewType, and buildChatView uses those two methods to pick the layout and the received
 * flag for the ImageRowViewHolder. Binding delegates to ImageRowViewHolder.initImageRow and then
 * adds the send-state indicator through getMsgStateResId.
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
import com.brinofen.sinldo.ui.im.holder.ImageRowViewHolder;

/**
 * Received image message row.
 */
public class ImageRxRow extends BaseChattingRow {

	public ImageRxRow(int rowType) {
		super(rowType);
	}

	/**
	 * Overridable hook: ImageTxRow returns its own layout here.
	 */
	protected int getLayoutId() {
		return R.layout.image_rx_row;
	}

	@Override
	public View buildChatView(LayoutInflater inflater, View convertView) {
		if (convertView == null) {
			convertView = new ChattingItemContainer(inflater, getLayoutId());
			// True for this class; in ImageTxRow getChatViewType returns IMAGE_ROW_TRANSMIT, so
			// the holder is built with false.
			convertView.setTag(new ImageRowViewHolder(mRowType).initBaseHolder(convertView, getChatViewType() == ChattingRowType.IMAGE_ROW_RECEIVED.ordinal()));
		}
		return convertView;
	}

	@Override
	protected void buildChattingData(Context context, BaseHolder baseHolder, IMessageDetail detail, int position) {
		// The cast throws ClassCastException if the context is not a ChattingUI.
		ChattingUI activity = (ChattingUI) context;
		ImageRowViewHolder.initImageRow((ImageRowViewHolder) baseHolder, detail, position, activity);
		getMsgStateResId(position, baseHolder, detail, activity.getAdapterForce(false).getOnClickListener());
	}

	@Override
	public int getChatViewType() {
		return ChattingRowType.IMAGE_ROW_RECEIVED.ordinal();
	}

	@Override
	public boolean onCreateRowContextMenu(ContextMenu menu, View view, IMessageDetail detail) {
		return false;
	}
}
