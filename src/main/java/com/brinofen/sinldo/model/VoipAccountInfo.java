/*
 * Getter and setter bean for one VoIP account's identity and profile fields, built on Document. It
 * does no checks, and every field starts null until set.
 */
package com.brinofen.sinldo.model;

/**
 * VOIP 账户信息（sip_config 表的一行）。
 */
public class VoipAccountInfo extends Document {

	private static final long serialVersionUID = 8719574402406536094L;

	private String userid;

	private String mdn;

	/**
	 * The accessors are getVoipaccount and setVoipaccount with a lowercase a, unlike
	 * getVoipAccount in ClientAuthInfo.
	 */
	private String voipaccount;

	private String signature;

	private String photourl;

	/**
	 * A hash string kept beside photourl; this class never computes or checks it.
	 */
	private String photoMD5;

	private String displayName;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	/** 手机号码 */
	public String getMdn() {
		return mdn;
	}

	public void setMdn(String mdn) {
		this.mdn = mdn;
	}

	public String getVoipaccount() {
		return voipaccount;
	}

	public void setVoipaccount(String voipaccount) {
		this.voipaccount = voipaccount;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getPhotourl() {
		return photourl;
	}

	public void setPhotourl(String photourl) {
		this.photourl = photourl;
	}

	public String getPhotoMD5() {
		return photoMD5;
	}

	public void setPhotoMD5(String photoMD5) {
		this.photoMD5 = photoMD5;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
}
