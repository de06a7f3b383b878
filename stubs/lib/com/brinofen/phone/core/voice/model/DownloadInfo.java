/*
 * Stand-in for the maker's VoIP/IM SDK (com.brinofen.phone.core.voice), device and server platform.
 * A plain in-process stand-in that lets the app run; it does not reproduce the real SDK.
 */
package com.brinofen.phone.core.voice.model;

/** One attachment to download: where it is on the platform and where to save it. */
public class DownloadInfo {

	private final String url;
	private final String savePath;
	private final boolean chunked;

	public DownloadInfo(String url, String savePath, boolean chunked) {
		this.url = url;
		this.savePath = savePath;
		this.chunked = chunked;
	}

	public String getUrl() {
		return url;
	}

	public String getSavePath() {
		return savePath;
	}

	public boolean isChunked() {
		return chunked;
	}
}
