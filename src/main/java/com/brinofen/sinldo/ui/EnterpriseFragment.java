/*
 * Builds the page once the host activity exists by adding one child fragment to the enterprise
 * container, chosen from the client's company invite state; later tab taps are passed on to that
 * child.
 */
package com.brinofen.sinldo.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.model.Document;
import com.brinofen.sinldo.ui.enterprise.EnterpriseActivity;
import com.brinofen.sinldo.ui.enterprise.EnterprisePemissionActivity;
import com.brinofen.sinldo.utils.Global;

/**
 * The enterprise address book as a LauncherUI page: the top departments once the user belongs to
 * the company (invite state "3"), else the invitation / permission page.
 */
public class EnterpriseFragment extends TabFragment {

	@Override
	protected int getLayoutId() {
		return R.layout.enterprise_fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A page already in the container, for example one restored after the activity was
		// recreated, is kept as it is, so a second page is never stacked on top of it.
		if (getChildFragmentManager().findFragmentById(R.id.enterprise_fragment_container) != null) {
			return;
		}
		// Any invite state other than the belong constant, null included, leads to the permission
		// page.
		Fragment page = EnterprisePemissionActivity.EnterprisePemissionFragment.TYPE_ENTERPRISE_BELONG.equals(Global.clientInfo().getCompanyInvite())
				? new EnterpriseActivity.EnterpriseListFragment()
				: new EnterprisePemissionActivity.EnterprisePemissionFragment();
		getChildFragmentManager().beginTransaction().add(R.id.enterprise_fragment_container, page).commit();
	}

	@Override
	protected void onTabFragmentClick() {
		Fragment page = getChildFragmentManager().findFragmentById(R.id.enterprise_fragment_container);
		// Only a list child reacts to the repeated tab tap; the permission page ignores it.
		if (page instanceof CCPListFragment) {
			((CCPListFragment) page).onTabFragmentClick();
		}
	}

	@Override
	protected void onReleaseTabUI() {
	}

	@Override
	protected void onUpdateUI(Document doc) throws Exception {
	}
}
