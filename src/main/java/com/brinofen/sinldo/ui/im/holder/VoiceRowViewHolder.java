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
 * Holder of a voice message row: the play area, the playing animation and the duration.
 */
public class VoiceRowViewHolder extends BaseHolder {

	public View appmsgComment;
	private View voicePlayContent;
	private View voiceAnim;
	private TextView voiceLength;

	public VoiceRowViewHolder(int type) {
		super(type);
	}

	public VoiceRowViewHolder initBaseHolder(View view, boolean receive) {
		initCommonViews(view);
		appmsgComment = view.findViewById(R.id.chatting_appmsg_comment_tv);
		voicePlayContent = view.findViewById(R.id.chatting_voice_play_content);
		voiceAnim = view.findViewById(R.id.chatting_voice_anim);
		voiceLength = (TextView) view.findViewById(R.id.chatting_voice_play_anim_tv);
		return this;
	}

	/**
	 * Binds a voice message: duration in seconds, the playing animation when this position is
	 * the one playing, and a tag of type 2 so a tap plays or stops it.
	 */
	public static void initVoiceRow(VoiceRowViewHolder holder, IMessageDetail detail, int position,
			ChattingUI activity, boolean receive) {
		ChattingListAdapter adapter = activity.getAdapterForce(false);
		holder.voiceLength.setText(detail.getDuration() + "''");
		holder.voiceAnim.setVisibility(adapter.mVoicePosition == position ? View.VISIBLE : View.INVISIBLE);
		holder.voicePlayContent.setTag(ViewHolderTag.createTag(detail, 2, position));
		holder.voicePlayContent.setOnClickListener(adapter.getOnClickListener());
		holder.voicePlayContent.setOnLongClickListener(adapter.getOnLongClickListener());
	}
}
