/*
 * Mutable bean for one directory employee: a public group letter plus private contact fields, each
 * with a plain getter and setter and no validation.
 */
package com.brinofen.sinldo.model.enterprise;

import com.brinofen.sinldo.model.Document;

/**
 * 企业通讯录中的员工。letter 为姓名拼音首字母（大写，非字母为 "#"），用于分组显示。
 */
public class Employee extends Document {

	private static final long serialVersionUID = 5523170741253117386L;

	/** 姓名拼音首字母分组 */
	public String letter = "#";

	/**
	 * A long, while department ids in this model are int.
	 */
	private long id;

	/** 所属部门ID */
	private int departmentId;

	/** 姓名 */
	private String displayName;

	/** 手机号码 */
	private String mobileNum;

	/** 邮箱 */
	private String email;

	/** 分机号 */
	private String extNumber;

	/** QQ */
	private String qq;

	/** 头像 MD5 */
	private String urlmd5;

	/** VOIP 账号 */
	private String voipaccount;

	/** 职位 */
	private String workPosition;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(int departmentId) {
		this.departmentId = departmentId;
	}

	/**
	 * Returns the name as set; the letter field is not derived from it here, so callers must set
	 * both.
	 */
	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getMobileNum() {
		return mobileNum;
	}

	public void setMobileNum(String mobileNum) {
		this.mobileNum = mobileNum;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getExtNumber() {
		return extNumber;
	}

	public void setExtNumber(String extNumber) {
		this.extNumber = extNumber;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	/**
	 * Holds the avatar hash only; the image itself is not stored in this bean.
	 */
	public String getUrlmd5() {
		return urlmd5;
	}

	public void setUrlmd5(String urlmd5) {
		this.urlmd5 = urlmd5;
	}

	public String getVoipaccount() {
		return voipaccount;
	}

	public void setVoipaccount(String voipaccount) {
		this.voipaccount = voipaccount;
	}

	public String getWorkPosition() {
		return workPosition;
	}

	public void setWorkPosition(String workPosition) {
		this.workPosition = workPosition;
	}

}
