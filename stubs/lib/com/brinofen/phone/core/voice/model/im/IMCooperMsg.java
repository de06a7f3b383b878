/*
 * Stand-in for the maker's VoIP/IM SDK (com.brinofen.phone.core.voice), device and server platform.
 * A plain in-process stand-in that lets the app run; it does not reproduce the real SDK.
 */
package com.brinofen.phone.core.voice.model.im;

/** A message from a cooperating system account (e.g. the enterprise administrator): text and maybe a file. */
public class IMCooperMsg extends InstanceMsg {

	private static final long serialVersionUID = 1L;

	private final String message;
	private final String fileUrl;
	private String ext;
	private final boolean chunked;

	public IMCooperMsg(String msgId, String dateCreated, String receiver, String sender, String message,
			String fileUrl, String ext, String userData, boolean chunked) {
		super(msgId, dateCreated, receiver, sender, userData);
		this.message = message;
		this.fileUrl = fileUrl;
		this.ext = ext;
		this.chunked = chunked;
	}

	public String getMessage() {
		return message;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public boolean isChunked() {
		return chunked;
	}
}
