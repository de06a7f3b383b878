/*
 * Builds and binds a chat row for a received voice message. buildChatView supplies a container
 * tagged with a VoiceRowViewHolder. buildChattingData delegates the voice view setup to
 * VoiceRowViewHolder.initVoiceRow, then adjusts the comment and status views itself. The nested
 * VoiceRxRowViewHolder looks up child views of the voice layout lazily and caches them.
 */
package com.brinofen.sinldo.model.im;

import android.content.Context;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.model.BaseHolder;
import com.brinofen.sinldo.ui.base.CCPAnimImageView;
import com.brinofen.sinldo.ui.base.CCPMaskLayout;
import com.brinofen.sinldo.ui.im.ChattingItemContainer;
import com.brinofen.sinldo.ui.im.ChattingUI;
import com.brinofen.sinldo.ui.im.holder.VoiceRowViewHolder;

public class VoiceRxRow extends BaseChattingRow {
	
	public VoiceRxRow(int rowType) {
		super(rowType);
	}

	@Override
	public View buildChatView(LayoutInflater layoutInflater, View convertView) {
		// Only a null view triggers inflation; any recycled view is reused with its existing tag,
		// whatever type its holder has.
		if (convertView == null) {
			convertView = new ChattingItemContainer(layoutInflater,
					R.layout.chatting_item_from_voice);
			VoiceRowViewHolder rowsHolder = new VoiceRowViewHolder(mRowType);
			convertView.setTag(rowsHolder.initBaseHolder(convertView,true));
		}
		return convertView;
	}

	@Override
	public boolean onCreateRowContextMenu(ContextMenu menu, View view, IMessageDetail baseMsg) {
		return false;
	}

	@Override
	public int getChatViewType() {
		return ChattingRowType.VOICE_ROW_RECEIVED.ordinal();
	}

	@Override
	public void buildChattingData(Context context, BaseHolder baseHolder,
			IMessageDetail detail, int position) {
		VoiceRowViewHolder rowsHolder = (VoiceRowViewHolder) baseHolder;
		if (detail != null) {
			VoiceRowViewHolder.initVoiceRow(rowsHolder,
					detail, position, (ChattingUI) context, true);

			// Runs after initVoiceRow, so the comment view stays hidden whatever that call set.
			rowsHolder.appmsgComment.setVisibility(View.GONE);
         	//设置待読
			if(detail.getReadStatus() != 1 && detail.getSendStatus() == 1) {
				rowsHolder.getUploadState().setVisibility(View.VISIBLE);
			} else {
				rowsHolder.getUploadState().setVisibility(View.GONE);
			}

		}
	}


	
	public static class VoiceRxRowViewHolder extends BaseHolder {
		private FrameLayout mVoicePlayContent;
		private CCPAnimImageView mVoiceAnimation;
		private ImageView mVoiceStatus;
		private TextView mVoicePlay;
		private TextView chattingContent;
		private CCPAnimImageView mCCPAnimImageView;
		private CCPMaskLayout maskLayout;

		public VoiceRxRowViewHolder(View view) {
            super(view);
        }

		/**
		 * Each getter finds its view by id in the base view on the first call and keeps it; a
		 * failed lookup returns null and is tried again on the next call.
		 */
		public CCPAnimImageView getCCPAnimImageView() {
			if (mCCPAnimImageView == null) {
				mCCPAnimImageView = (CCPAnimImageView) getBaseView().findViewById(R.id.chatting_voice_loading);
			}
			return mCCPAnimImageView;
		}

		public FrameLayout getVoicePlayContent() {
			if (mVoicePlayContent == null) {
				mVoicePlayContent = (FrameLayout) getBaseView().findViewById(R.id.chatting_voice_play_content);
			}
			return mVoicePlayContent;
		}

		public CCPAnimImageView getVoicePlayingAnimation() {
			if (mVoiceAnimation == null) {
				mVoiceAnimation = (CCPAnimImageView)
						getBaseView().findViewById(R.id.chatting_voice_anim);
			}
			return mVoiceAnimation;
		}

		public ImageView getVoiceStatus() {
			if (mVoiceStatus == null) {
				mVoiceStatus = (ImageView) getBaseView().findViewById(R.id.chatting_state_iv);
			}
			return mVoiceStatus;
		}

		public TextView getVoicePlay() {
			if (mVoicePlay == null) {
				mVoicePlay = (TextView) getBaseView().findViewById(R.id.chatting_voice_play_anim_tv);
			}
			return mVoicePlay;
		}

        public TextView getChattingContent() {
            if (chattingContent == null) {
				chattingContent = (TextView) getBaseView().findViewById(R.id.chatting_content_itv);
            }
            return chattingContent;
        }

        public CCPMaskLayout getMaskLayout() {
            if (maskLayout == null) {
                maskLayout = (CCPMaskLayout) getBaseView().findViewById(R.id.chatting_avatar_mask);
            }
            return maskLayout;
        }

    }
}
