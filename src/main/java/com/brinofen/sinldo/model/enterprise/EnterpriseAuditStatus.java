/*
 * Mutable bean with three string fields and no logic. Every value, the invite flag included, is
 * kept as the String it was set to, with no conversion or checking here.
 */
package com.brinofen.sinldo.model.enterprise;

import com.brinofen.sinldo.model.Document;

/**
 * 企业审核状态（GetComStatus 应答），保存到 client_auth 表的企业字段。
 * companyInvite 取值同 ClientAuthInfo.getCompanyInvite()。
 */
public class EnterpriseAuditStatus extends Document {

	private static final long serialVersionUID = -1315407791224730236L;

	private String companyId;

	private String companyName;

	private String companyInvite;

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
	 * A String, not a number, so compare it with string values.
	 */
	public String getCompanyInvite() {
		return companyInvite;
	}

	public void setCompanyInvite(String companyInvite) {
		this.companyInvite = companyInvite;
	}
}
