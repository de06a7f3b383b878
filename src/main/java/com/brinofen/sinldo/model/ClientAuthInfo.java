/*
 * Getter and setter bean for the account, client update and company fields, built on SysPacket.
 * Every value is a String, including the size and the numeric flags, so callers must parse them
 * and handle null or non-numeric text. clone is public and returns whatever super.clone() gives.
 */
package com.brinofen.sinldo.model;

import com.brinofen.sinldo.model.nat.SysPacket;

/**
 * 客户端认证信息：登录/激活后的账户信息、版本信息与企业状态，保存在 client_auth 表中。
 */
public class ClientAuthInfo extends SysPacket implements Cloneable {

	private static final long serialVersionUID = -4317562718924411130L;

	/** 用户ID（手机号码） */
	private String userid;

	/** VOIP 账号 */
	private String voipAccount;

	/** VOIP 密码 */
	private String voipPwd;

	/** 服务端最新客户端版本 */
	private String clientVersion;

	/** 新版本号 */
	private String newVersion;

	/** 新版本说明 */
	private String clientVerdesc;

	/** 更新标志，大于 0 表示需要更新 */
	private String clientUpdateTag;

	/** 新版本下载地址 */
	private String downloadAddr;

	/** 安装包大小（字节） */
	private String size;

	/** 企业ID */
	private String companyId;

	/** 企业名称 */
	private String companyName;

	/** 企业邀请状态：0 非企业，1 已邀请未确认，2 等待审核，3 属于企业 */
	private String companyInvite;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getVoipAccount() {
		return voipAccount;
	}

	public void setVoipAccount(String voipAccount) {
		this.voipAccount = voipAccount;
	}

	public String getVoipPwd() {
		return voipPwd;
	}

	public void setVoipPwd(String voipPwd) {
		this.voipPwd = voipPwd;
	}

	public String getClientVersion() {
		return clientVersion;
	}

	public void setClientVersion(String clientVersion) {
		this.clientVersion = clientVersion;
	}

	public String getNewVersion() {
		return newVersion;
	}

	public void setNewVersion(String newVersion) {
		this.newVersion = newVersion;
	}

	public String getClientVerdesc() {
		return clientVerdesc;
	}

	public void setClientVerdesc(String clientVerdesc) {
		this.clientVerdesc = clientVerdesc;
	}

	/**
	 * Raw string; callers parse it and compare it with 0 to decide on an update, so null or text
	 * that is not a number needs handling.
	 */
	public String getClientUpdateTag() {
		return clientUpdateTag;
	}

	public void setClientUpdateTag(String clientUpdateTag) {
		this.clientUpdateTag = clientUpdateTag;
	}

	public String getDownloadAddr() {
		return downloadAddr;
	}

	public void setDownloadAddr(String downloadAddr) {
		this.downloadAddr = downloadAddr;
	}

	/**
	 * A byte count held as text; convert it before any arithmetic or formatting.
	 */
	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	/**
	 * One of the codes 0 to 3 described on the field, held as a string, so compare it with "3" and
	 * not with the number 3.
	 */
	public String getCompanyInvite() {
		return companyInvite;
	}

	public void setCompanyInvite(String companyInvite) {
		this.companyInvite = companyInvite;
	}

	/**
	 * Public override so callers outside the package can copy the object; the return type stays
	 * Object and needs a cast.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
