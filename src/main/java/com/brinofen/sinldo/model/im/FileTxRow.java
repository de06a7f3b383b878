/*
 * Builds and binds a chat row for a file message using the chatting_item_file_to layout: the row
 * shows the message body as text and wires the chat adapter's shared click and long-click
 * listeners onto it. buildChatView supplies a view tagged with a FileRowViewHolder, which
 * buildChattingData then casts and fills. The nested FileTxViewHolder looks up its child views
 * lazily and caches them.
 */
package com.brinofen.sinldo.model.im;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.model.BaseHolder;
import com.brinofen.sinldo.ui.base.CCPMaskLayout;
import com.brinofen.sinldo.ui.base.im.CCPTextView;
import com.brinofen.sinldo.ui.im.ChattingItemContainer;
import com.brinofen.sinldo.ui.im.ChattingUI;
import com.brinofen.sinldo.ui.im.ViewHolderTag;
import com.brinofen.sinldo.ui.im.holder.FileRowViewHolder;

public class FileTxRow extends BaseChattingRow {

	public FileTxRow(int rowType){
		super(rowType);
	}


	@Override
	public View buildChatView(LayoutInflater layoutInflater,
								 View convertView) {
		// Only a missing view or a view without a tag is rebuilt; any tagged view is reused
		// without checking its holder type.
		if (convertView == null || convertView.getTag()==null){
			convertView =
					new ChattingItemContainer(layoutInflater, R.layout.chatting_item_file_to);
			FileRowViewHolder holder = new FileRowViewHolder(mRowType);
			convertView.setTag(holder.initBaseHolder(convertView, false));
		}
		return convertView;
	}

	@Override
	public void buildChattingData(Context context, BaseHolder baseHolder,
			IMessageDetail detail, int position) {
		FileRowViewHolder rowsHolder = (FileRowViewHolder) baseHolder;
		if (detail != null) {
			rowsHolder.contentTv.setText(detail.getMessageBody());
			getMsgStateResId(position, rowsHolder, detail, ((ChattingUI) context).getAdapterForce(false).getOnClickListener());
			// Attaches the message and its position to the content view, which is the view the
			// listeners set below, shared across rows, receive.
			ViewHolderTag tag = ViewHolderTag.createTag(detail, 1, position);
			rowsHolder.contentTv.setTag(tag);
			rowsHolder.contentTv.setOnClickListener(((ChattingUI)context).getAdapterForce(false).getOnClickListener());
			rowsHolder.contentTv.setOnLongClickListener(((ChattingUI)context).getAdapterForce(false).getOnLongClickListener());
		}
	}

	@Override
	protected boolean displayChattingName(ChattingUI context) {
		return false;
	}

	@Override
	public int getChatViewType() {
		return ChattingRowType.FILE_ROW_TRANSMIT.ordinal();
	}

	@Override
	public boolean onCreateRowContextMenu(ContextMenu menu, View view, IMessageDetail detail) {
		return false;
	}

	public static class FileTxViewHolder extends BaseHolder {
		private CCPMaskLayout maskLayout;
		private CCPTextView descTextView;
		private ImageView imageViewState;
		private ProgressBar uploadingPb;

		public FileTxViewHolder(View view) {
			super(view);
		}

		/**
		 * Each getter looks its view up by id in the base view once and caches it; a null lookup
		 * result is tried again on the next call. There are no setters, so a found view stays for
		 * the holder's life.
		 */
		public CCPMaskLayout getMaskLayout() {
			if (maskLayout == null) {
				maskLayout = (CCPMaskLayout) getBaseView().findViewById(R.id.chatting_avatar_mask);
			}
			return maskLayout;
		}

		public CCPTextView getDescTextView() {
			if (descTextView == null) {
				descTextView = (CCPTextView) getBaseView().findViewById(R.id.chatting_content_itv);
			}
			return descTextView;
		}

		public ImageView getImageViewState() {
			if (imageViewState == null) {
				imageViewState =
						(ImageView) getBaseView().findViewById(R.id.chatting_state_iv);
			}
			return imageViewState;
		}

		public ProgressBar getUploadingPb() {
			if (uploadingPb == null) {
				uploadingPb = (ProgressBar) getBaseView().findViewById(R.id.uploading_pb);
			}
			return uploadingPb;
		}

	}

}
