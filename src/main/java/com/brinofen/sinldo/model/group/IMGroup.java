/*
 * Mutable bean for one chat group: each column is a private field with a plain getter and setter
 * and no validation, so flags such as joined and counts such as count hold whatever was last set.
 */
package com.brinofen.sinldo.model.group;

import com.brinofen.sinldo.model.Document;

/**
 * 群组信息（im_group 表的一行）。
 */
public class IMGroup extends Document {

	private static final long serialVersionUID = -5409722914462125474L;

	/** 群组ID */
	private String groupId;

	/** 群组名称 */
	private String name;

	/** 群主 VOIP 账号 */
	private String owner;

	/** 群公告 */
	private String declared;

	/** 群组类型 */
	private int type;

	/** 加入权限 */
	private int permission;

	/** 是否已加入：1 已加入，0 未加入 */
	private int joined;

	/** 成员数 */
	private int count;

	/** 创建时间（毫秒） */
	private long createdDate;

	/**
	 * This id is the value a member stores in IMMember.belong.
	 */
	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getDeclared() {
		return declared;
	}

	public void setDeclared(String declared) {
		this.declared = declared;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPermission() {
		return permission;
	}

	public void setPermission(int permission) {
		this.permission = permission;
	}

	/**
	 * A fresh object reads 0 here, which means not joined until setJoined(1) is called.
	 */
	public int getJoined() {
		return joined;
	}

	public void setJoined(int joined) {
		this.joined = joined;
	}

	/**
	 * Stored as given; it is not derived from any member list.
	 */
	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Milliseconds, so it compares directly with System.currentTimeMillis().
	 */
	public long getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(long createdDate) {
		this.createdDate = createdDate;
	}

}
