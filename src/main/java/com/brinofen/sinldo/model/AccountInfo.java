/*
 * Holds the profile fields sent on upload, with the avatar as raw bytes plus a format tag.
 */
package com.brinofen.sinldo.model;

/**
 * 上传的个人资料：昵称、签名、头像数据及头像格式。
 */
public class AccountInfo {

	private String displayName;

	private String signature;

	/**
	 * The array is stored and returned as given, with no copy made in either direction.
	 */
	private byte[] icon;

	/** 头像格式，如 "png" */
	private String phototag;

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public byte[] getIcon() {
		return icon;
	}

	public void setIcon(byte[] icon) {
		this.icon = icon;
	}

	public String getPhototag() {
		return phototag;
	}

	public void setPhototag(String phototag) {
		this.phototag = phototag;
	}
}
