/*
 * Stand-in for the maker's VoIP/IM SDK (com.brinofen.phone.core.voice), device and server platform.
 * A plain in-process stand-in that lets the app run; it does not reproduce the real SDK.
 */
package com.brinofen.phone.core.voice.model.im;

/** A message carrying a file (voice, picture or any file) kept on the platform at its file URL. */
public class IMAttachedMsg extends InstanceMsg {

	private static final long serialVersionUID = 1L;

	private final String fileUrl;
	private String ext;
	private final boolean chunked;

	public IMAttachedMsg(String msgId, String dateCreated, String receiver, String sender, String fileUrl,
			String ext, String userData, boolean chunked) {
		super(msgId, dateCreated, receiver, sender, userData);
		this.fileUrl = fileUrl;
		this.ext = ext;
		this.chunked = chunked;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	/** Extension of the file without the dot, e.g. "amr". */
	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	/** Whether the file was sent while being recorded. */
	public boolean isChunked() {
		return chunked;
	}
}
