package com.brinofen.sinldo.ui.im.holder;

import android.view.View;
import android.widget.TextView;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.model.BaseHolder;
import com.brinofen.sinldo.model.im.IMessageDetail;
import com.brinofen.sinldo.ui.im.ChattingListAdapter;
import com.brinofen.sinldo.ui.im.ChattingUI;
import com.brinofen.sinldo.ui.im.ViewHolderTag;

/**
 * Holder of a VoIP / video call record row. A tap on the text calls the peer back; on a chat room
 * invitation (message type 10) it offers to join the room (tag type 5).
 */
public class VoIPAndVideoCallViewHolder extends BaseHolder {

	/** Message type of a video call record; the other call records are voice calls. */
	public static final int MESSAGE_TYPE_VIDEO = 9;

	private TextView contentTv;

	public VoIPAndVideoCallViewHolder(int type) {
		super(type);
	}

	public VoIPAndVideoCallViewHolder initBaseHolder(View view, boolean receive) {
		initCommonViews(view);
		contentTv = (TextView) view.findViewById(R.id.chatting_content_itv);
		return this;
	}

	/**
	 * Binds a call record: the text is the message body, the tag (type 6) carries whether it was
	 * a video call.
	 */
	public static void initVoIPandVideoCallView(VoIPAndVideoCallViewHolder holder, IMessageDetail detail,
			boolean send, int position, ChattingUI activity) {
		holder.contentTv.setText(detail.getMessageBody());
		ViewHolderTag tag = ViewHolderTag.createTag(detail, detail.getMessageType() == 10 ? 5 : 6, position);
		tag.voipcall = detail.getMessageType() == MESSAGE_TYPE_VIDEO;
		ChattingListAdapter adapter = activity.getAdapterForce(false);
		holder.contentTv.setTag(tag);
		holder.contentTv.setOnClickListener(adapter.getOnClickListener());
		holder.contentTv.setOnLongClickListener(adapter.getOnLongClickListener());
	}
}
