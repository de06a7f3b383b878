package com.brinofen.sinldo.model.im;

/**
 * Row kinds of the chat list; the id of each is its ordinal, so it doubles as the list's item
 * view type.
 */
public enum ChattingRowType {
	DESCRIPTION_ROW_RECEIVED, DESCRIPTION_ROW_TRANSMIT,
	FILE_ROW_RECEIVED, FILE_ROW_TRANSMIT,
	VOICE_ROW_RECEIVED, VOICE_ROW_TRANSMIT,
	IMAGE_ROW_RECEIVED, IMAGE_ROW_TRANSMIT,
	VOIP_VIDEO_CALL_ROW_RECEIVED, VOIP_VIDEO_CALL_ROW_TRANSMIT,
	CHATTING_SYSTEM,
	CHATTING_DYEING_TEMPLATE;

	public Integer getId() {
		return ordinal();
	}
}
