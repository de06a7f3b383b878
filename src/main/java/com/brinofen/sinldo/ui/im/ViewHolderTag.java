package com.brinofen.sinldo.ui.im;

import com.brinofen.sinldo.model.im.IMessageDetail;

/**
 * Tag set on the clickable views of a chat row. type selects the click action in
 * ChattingListClickListener: 0 none, 1 file, 2 voice, 3 image, 4 resend, 5 conference notice,
 * 6 VoIP/video call back (voipcall true for video).
 */
public class ViewHolderTag {

	public IMessageDetail detail;
	public int position;
	public int type;
	public boolean voipcall;

	public static ViewHolderTag createTag(IMessageDetail detail, int position) {
		return createTag(detail, 0, position);
	}

	public static ViewHolderTag createTag(IMessageDetail detail, int type, int position) {
		ViewHolderTag tag = new ViewHolderTag();
		tag.detail = detail;
		tag.type = type;
		tag.position = position;
		return tag;
	}
}
