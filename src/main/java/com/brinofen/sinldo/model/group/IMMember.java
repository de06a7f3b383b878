/*
 * Mutable bean for one member of a group, tied to its group through belong; all fields are plain
 * values with getters, setters and no checks.
 */
package com.brinofen.sinldo.model.group;

import com.brinofen.sinldo.model.Document;

/**
 * 群组成员（im_group_member 表的一行）。
 */
public class IMMember extends Document {

	private static final long serialVersionUID = 7351982645390217316L;

	/** 所属群组ID */
	private String belong;

	/** 成员 VOIP 账号 */
	private String voipAccount;

	/** 显示名称 */
	private String displayName;

	/** 手机号码 */
	private String tel;

	/** 是否被禁言：非 0 为禁言 */
	private int isBan;

	public String getBelong() {
		return belong;
	}

	public void setBelong(String belong) {
		this.belong = belong;
	}

	public String getVoipAccount() {
		return voipAccount;
	}

	public void setVoipAccount(String voipAccount) {
		this.voipAccount = voipAccount;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	/**
	 * Any non-zero value means banned, so test against 0 rather than 1.
	 */
	public int getIsBan() {
		return isBan;
	}

	public void setIsBan(int isBan) {
		this.isBan = isBan;
	}

}
