/*
 * Holds the employee list and the update time of a downloaded enterprise directory. The setter
 * stores the given list and the getter returns that same reference, so changes made through either
 * show in this object.
 */
package com.brinofen.sinldo.model.enterprise;

import com.brinofen.sinldo.model.Document;

import java.util.List;

/**
 * 企业通讯录下载结果：dataList 为部门列表，employeeDataList 为员工列表，
 * updateTime 为服务端通讯录的更新时间。
 */
public class EnterpriseBook extends Document {

	private static final long serialVersionUID = -7446316279571409695L;

	private List<Employee> employeeDataList;

	/**
	 * Kept as the server's string rather than parsed into a time value.
	 */
	private String updateTime;

	public List<Employee> getEmployeeDataList() {
		return employeeDataList;
	}

	public void setEmployeeDataList(List<Employee> employeeDataList) {
		this.employeeDataList = employeeDataList;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}
