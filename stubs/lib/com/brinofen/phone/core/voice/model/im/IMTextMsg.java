/*
 * Stand-in for the maker's VoIP/IM SDK (com.brinofen.phone.core.voice), device and server platform.
 * A plain in-process stand-in that lets the app run; it does not reproduce the real SDK.
 */
package com.brinofen.phone.core.voice.model.im;

/** A text message. */
public class IMTextMsg extends InstanceMsg {

	private static final long serialVersionUID = 1L;

	private final String message;

	/** @param type kind of text message, "0" for an ordinary one (the stand-in has no other kind) */
	public IMTextMsg(String msgId, String dateCreated, String receiver, String sender, String message, String type) {
		super(msgId, dateCreated, receiver, sender, null);
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
