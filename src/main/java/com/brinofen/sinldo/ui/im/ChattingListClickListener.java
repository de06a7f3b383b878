/*
 * Handles taps on chat list rows, choosing an action from the type number in the row's
 * ViewHolderTag: open a file preview, play or stop a voice clip, open a cached image, ask the
 * activity to resend, mark a message read and maybe offer to join a chat room, or start a voice or
 * video call. It shares the activity's list adapter with the chat screen: voice playback stores
 * the playing row in the adapter's mVoicePosition, a completion listener clears it, and the
 * adapter is refreshed so rows redraw. Read status is written to the database and to the in-memory
 * message, so a later tap skips the write.
 */
package com.brinofen.sinldo.ui.im;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.core.io.FileAccessor;
import com.brinofen.sinldo.core.platformtools.FileOperation;
import com.brinofen.sinldo.dialog.CCPAlertBuilder;
import com.brinofen.sinldo.dialog.CCPAlertDialog;
import com.brinofen.sinldo.model.im.IMessageDetail;
import com.brinofen.sinldo.model.im.ImageMsgInfoEntry;
import com.brinofen.sinldo.model.im.ImgInfo;
import com.brinofen.sinldo.sqlite.ImgInfoStorage;
import com.brinofen.sinldo.sqlite.SQLiteManager;
import com.brinofen.sinldo.ui.CCPAppManager;
import com.brinofen.sinldo.utils.Global;
import com.brinofen.sinldo.utils.MediaPlayTools;
import com.brinofen.sinldo.utils.UserData;

import java.io.File;

public class ChattingListClickListener implements View.OnClickListener {

	/**
	 * Owning chat activity, used as the dialog and intent context and to reach the list adapter
	 * and the call panel listener.
	 */
	private ChattingUI mContext;

	public ChattingListClickListener(ChattingUI activity, String groupID) {
		mContext = activity;
	}

	@Override
	public void onClick(View v) {
		// Each clickable row view must carry a ViewHolderTag; a type outside 1 to 6 matches no
		// case and the tap does nothing.
		ViewHolderTag holderTag = (ViewHolderTag) v.getTag();
		final IMessageDetail iMessage = holderTag.detail;
		switch (holderTag.type) {
		case 1:
			CCPAppManager.doViewFilePrevieIntent(mContext,
					holderTag.detail.getFileLocalPath());
			break;
		case 2:
			doVoicePlayAction(iMessage, holderTag.position);
			break;
		case 3:
			doImagePreviewAction(iMessage);
			break;

		case 4:
			// The activity receives both the message and its row position and decides what the
			// retry does.
			mContext.doResendMsgRetryTips(iMessage, holderTag.position);
			break;
		case 5:
			if (iMessage != null) {
				int currentReadStatus = iMessage.getReadStatus();
				final String userData = iMessage.getUserData();
				// The join dialog appears only when this conference number is non-empty and the
				// message type key equals "1"; otherwise the tap just marks the message read.
				final String confNo = UserData.getInstance().getResultByKey(
						userData, "com.ccp.phone.interphone.confNo");
				if (currentReadStatus != 1) {
					SQLiteManager.getInstance().setIMessageRead(
							iMessage.getMessageId());
					iMessage.setReadStatus(1);
				}
				String currentType = UserData.getInstance().getResultByKey(
						userData, "com.brinofen.sinldo.message_type");
				if (!TextUtils.isEmpty(confNo)) {
					if ("1".equals(currentType)) {
						String currentContactId = UserData.getInstance()
								.getResultByKey(userData,
										"contact_user");
						// Falls back to the raw contact id when no display name is known, so the
						// dialog text is never built with an empty name.
						String contactName = Global
								.getDisplayName(currentContactId);
						if (TextUtils.isEmpty(contactName)) {
							contactName = currentContactId;
						}
						CCPAlertBuilder builder = new CCPAlertBuilder(mContext);
						builder.setMessage(
								mContext.getString(
										R.string.str_dialog_join_chatroom,
										contactName))
								.setPositiveButton(
										R.string.dialog_ok_button,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												CCPAppManager
														.doJoinChatroomAction(
																mContext,
																confNo);

											}
										})
								.setNegativeButton(
										R.string.dialog_cancel_button, null);
						CCPAlertDialog dialog = builder.create();
						dialog.show();
					}
				}
				// Runs whether or not a dialog was shown, so the row redraws with its new read
				// state.
				mContext.getAdapterForce(false).notifyDataSetChanged();
			}
			break;
		case 6:
			if (mContext.getOnChattingPanelClickListener() != null) {

				// The tag's voipcall flag picks a video call when true and a voice call when
				// false; nothing happens if the activity has no panel listener.
				boolean isVideo = holderTag.voipcall;
				if (isVideo) {
					mContext.getOnChattingPanelClickListener()
							.OnVideoCallReuqest();
				} else {
					mContext.getOnChattingPanelClickListener()
							.OnVoIPCallRequest();
				}
			}
			break;
		}
	}

	/**
	 * Toggles voice playback for one row. With row 3 playing, tapping row 3 stops it and sets
	 * mVoicePosition to -1. Tapping row 5 instead stops row 3, plays row 5's file and sets
	 * mVoicePosition to 5.
	 */
	private void doVoicePlayAction(IMessageDetail iMessage, int position) {
		if (iMessage != null) {
			if (iMessage.getReadStatus() != 1) {
				SQLiteManager.getInstance().setIMessageRead(
						iMessage.getMessageId());
				iMessage.setReadStatus(1);
			}
			final MediaPlayTools instance = MediaPlayTools.getInstance();
			final ChattingListAdapter adapterForce = mContext
					.getAdapterForce(false);
			if (instance.isPlaying()) {
				// Any clip still playing is stopped first, so only one voice message plays at a
				// time.
				instance.stop();
			}
			// tapping the voice item that is currently playing only stops it
			if (adapterForce.mVoicePosition == position) {
				adapterForce.mVoicePosition = -1;
				adapterForce.notifyDataSetChanged();
			} else {
				// The listener is set before playback starts; when the clip ends it clears the
				// playing row and redraws the list.
				instance
						.setOnVoicePlayCompletionListener(new MediaPlayTools.OnVoicePlayCompletionListener() {

							@Override
							public void OnVoicePlayCompletion() {
								adapterForce.mVoicePosition = -1;
								adapterForce.notifyDataSetChanged();
							}
						});
				String voicePath = iMessage.getFileLocalPath();
				instance.playVoice(voicePath, false);
				adapterForce.setVoicePosition(position);
				adapterForce.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Opens the image viewer only when the stored ImgInfo has both a big and a thumbnail path and
	 * the thumbnail file exists under the IMESSAGE_IMAGE directory; a missing record or file makes
	 * the tap do nothing.
	 */
	private void doImagePreviewAction(IMessageDetail iMessage) {
		if (iMessage != null) {
			ImgInfoStorage storage = ImgInfoStorage.getInstance();
			ImgInfo imgInfo = storage.getImgInfo(iMessage.getMessageId());

			boolean cacheExist = false;
			if (imgInfo != null) {
				if (!TextUtils.isEmpty(imgInfo.getBigImgPath())
						&& !TextUtils.isEmpty(imgInfo.getThumbImgPath())
						&& !TextUtils.isEmpty(FileOperation
								.getFileUrlByFileName(
										FileAccessor.IMESSAGE_IMAGE,
										imgInfo.getThumbImgPath()))
						&& new File(FileOperation.getFileUrlByFileName(
								FileAccessor.IMESSAGE_IMAGE,

								imgInfo.getThumbImgPath())).exists()) {
					cacheExist = true;
				}

				if (cacheExist) {
					// Stored names are turned into full paths under the image directory; the
					// thumbnail path is passed twice, in the third and last arguments.
					ImageMsgInfoEntry imageMsgInfoEntry = new ImageMsgInfoEntry(
							iMessage.getMessageId(),
							FileOperation.getFileUrlByFileName(
									FileAccessor.IMESSAGE_IMAGE,
									imgInfo.getBigImgPath()),
							FileOperation.getFileUrlByFileName(
									FileAccessor.IMESSAGE_IMAGE,
									imgInfo.getThumbImgPath()), "0", null, "0",
							FileOperation.getFileUrlByFileName(
									FileAccessor.IMESSAGE_IMAGE,
									imgInfo.getThumbImgPath()));
					CCPAppManager.startChattingImageViewAction(mContext,
							imageMsgInfoEntry);
				}
			}
		}
	}

}
