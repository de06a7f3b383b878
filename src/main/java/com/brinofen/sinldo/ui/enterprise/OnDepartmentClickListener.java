package com.brinofen.sinldo.ui.enterprise;

import com.brinofen.sinldo.model.enterprise.Department;

/**
 * Implemented by the activities hosting the enterprise book fragments.
 */
public interface OnDepartmentClickListener {

	/** A department row was tapped: show its sub-departments and staff. */
	void onDepartmentClick(Department department);

	/** The enterprise book is ready (membership confirmed or book loaded). */
	void OnEnterpriseInit();
}
