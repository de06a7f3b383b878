/*
 * Builds the row for a received text message. buildChatView inflates the incoming bubble and its
 * DescriptionViewHolder only when no view is recycled. buildChattingData then fills the text and
 * wires the adapter's click, long-click and preview listeners. The tag on the text view has type 5
 * when the user data holds a conference number, and the context menu later reads the row position
 * back from that tag.
 */
package com.brinofen.sinldo.model.im;

import android.content.Context;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.model.BaseHolder;
import com.brinofen.sinldo.ui.im.ChattingItemContainer;
import com.brinofen.sinldo.ui.im.ChattingUI;
import com.brinofen.sinldo.ui.im.ViewHolderTag;
import com.brinofen.sinldo.ui.im.holder.DescriptionViewHolder;
import com.brinofen.sinldo.utils.UserData;

public class DescriptionRxRow extends BaseChattingRow {

	/**
	 * The row type is handed to the view holder.
	 */
	public DescriptionRxRow(int rowType){
		super(rowType);
	}
	
	@Override
	public View buildChatView(LayoutInflater inflater, View contentView) {

		// A recycled view already carries its holder as tag and is returned unchanged.
		if (contentView == null) {
			ChattingItemContainer bubble = new ChattingItemContainer(inflater,
					R.layout.chatting_item_from);
			DescriptionViewHolder viewHolder = new DescriptionViewHolder(mRowType);
			viewHolder.initBaseHolder(bubble, true);

			bubble.setTag(viewHolder);
			contentView = bubble;
		}
		return contentView;
	}

	@Override
	public void buildChattingData(Context context, BaseHolder baseHolder, IMessageDetail detail,
			int position) {
		DescriptionViewHolder viewHolder = (DescriptionViewHolder)baseHolder;
        if (detail != null) {
        	viewHolder.getDescTextView().setEmojiText(detail.getMessageBody());
			
			ViewHolderTag tag;
			String udExt = detail.getUserData();
			String confNo = UserData.getInstance().getResultByKey(udExt,"com.ccp.phone.interphone.confNo");
            // Only a non-empty conference number gives the tag type 5; otherwise the tag is
            // created without a type.
            if(!TextUtils.isEmpty(confNo)){
                tag = ViewHolderTag.createTag(detail, 5, position);
            }else {
            	tag = ViewHolderTag.createTag(detail, position);
            }
			
            ChattingUI activity = (ChattingUI) context;
			viewHolder.getDescTextView().setTag(tag);
			viewHolder.getDescTextView().setOnClickListener(activity.getAdapterForce(false).getOnClickListener());
			viewHolder.getDescTextView().setOnLongClickListener(activity.getAdapterForce(false).getOnLongClickListener());
			viewHolder.getDescTextView().setPreviewListener(activity.getAdapterForce(false).getPreviewHelper());
		}
	}
	
	@Override
	public int getChatViewType() {
		return ChattingRowType.DESCRIPTION_ROW_RECEIVED.ordinal();
	}

	@Override
	public boolean onCreateRowContextMenu(ContextMenu menu, View view,
			IMessageDetail detail) {
		ViewHolderTag tag = (ViewHolderTag) view.getTag();
		// The group id carries the row position from the tag set in buildChattingData; the menu
		// holds just this one copy item, with id 1.
		menu.add(tag.position, 1, 0, R.string.chatting_copy);
		return false;
	}

}
