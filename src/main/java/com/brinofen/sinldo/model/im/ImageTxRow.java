package com.brinofen.sinldo.model.im;

import com.brinofen.sinldo.R;

/**
 * Outgoing image message row; the received row's binding with the sender's layout.
 */
public class ImageTxRow extends ImageRxRow {

	public ImageTxRow(int rowType) {
		super(rowType);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.image_tx_row;
	}

	@Override
	public int getChatViewType() {
		return ChattingRowType.IMAGE_ROW_TRANSMIT.ordinal();
	}
}
