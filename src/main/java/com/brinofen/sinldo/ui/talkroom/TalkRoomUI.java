package com.brinofen.sinldo.ui.talkroom;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.model.im.IMessageDetailFactory;
import com.brinofen.sinldo.ui.chatroom.ChatroomUI;

/**
 * Talk room (push-to-talk group) screen: the chat room screen with its own title and type, joining
 * the room "com.ccp.phone.interphone.confNo" or making one with the members invited ("talkroom_members").
 */
public class TalkRoomUI extends ChatroomUI {

	@Override
	protected String getRoomTitle() {
		return getString(R.string.talkroom_title);
	}

	@Override
	protected String getMembersExtra() {
		return "talkroom_members";
	}

	@Override
	protected int getRoomType() {
		return IMessageDetailFactory.CONFERENCE_TYPE_TALKROOM;
	}
}
