/*
 * Stand-in for the maker's VoIP/IM SDK (com.brinofen.phone.core.voice), device and server platform.
 * A plain in-process stand-in that lets the app run; it does not reproduce the real SDK.
 */
package com.brinofen.phone.core.voice.model.interphone;

import java.io.Serializable;

/** An invitation to an interphone (walkie-talkie) meeting. */
public class InterphoneInviteMsg implements Serializable {

	private static final long serialVersionUID = 1L;

	public String interphoneId;
	/** "yyyy-MM-dd HH:mm:ss" */
	public String dateCreated;
	/** Account of the inviter. */
	public String from;
}
