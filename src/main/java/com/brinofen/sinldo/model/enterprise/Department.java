/*
 * Mutable bean for one department, with id and parentId linking departments into a tree. The two
 * counts are stored exactly as set; nothing here computes them from child departments or
 * employees.
 */
package com.brinofen.sinldo.model.enterprise;

import com.brinofen.sinldo.model.Document;

/**
 * 企业通讯录中的部门。parentId 为 0 表示顶级部门；subDeptCount 与 childCount 由查询时统计
 * （下级部门数、部门成员数）。
 */
public class Department extends Document {

	private static final long serialVersionUID = 2745946364880915727L;

	private int id;

	/**
	 * Holds another department's id, which is how the tree is built; 0 is the top-level value.
	 */
	private int parentId;

	private String departmentName;

	/**
	 * Set from outside; it is not kept in step with any list of sub-departments.
	 */
	private int subDeptCount;

	private int childCount;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	/** 下级部门数 */
	public int getSubDeptCount() {
		return subDeptCount;
	}

	public void setSubDeptCount(int subDeptCount) {
		this.subDeptCount = subDeptCount;
	}

	/** 部门成员数 */
	public int getChildCount() {
		return childCount;
	}

	public void setChildCount(int childCount) {
		this.childCount = childCount;
	}
}
