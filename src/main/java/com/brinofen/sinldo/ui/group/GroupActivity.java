/*
 * Shows either the user's own groups or the public groups in a single fragment, chosen by an int
 * extra on the launching intent. For the public list, onCreate also sends a server query. Its
 * reply arrives in onUpdateUI, which saves every returned group to the local database and then
 * asks the fragment to reload from there.
 */
package com.brinofen.sinldo.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;
import android.view.View;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.core.ContactService;
import com.brinofen.sinldo.model.Document;
import com.brinofen.sinldo.model.group.IMGroup;
import com.brinofen.sinldo.sqlite.SQLiteManager;
import com.brinofen.sinldo.ui.CASActivity;

import java.util.List;

/**
 * Hosts one PublicGroupsFragment whose list is chosen by mIndex; for the public list the
 * server's public groups are fetched and stored first.
 */
public class GroupActivity extends CASActivity implements View.OnClickListener {

	/**
	 * Stays 0 when the intent lacks the extra; 0 selects the own-groups title, and any other value
	 * selects the public list and triggers the query.
	 */
	private int mIndex;

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent(getIntent());
		FragmentManager fm = getSupportFragmentManager();
		// After the activity is recreated, the FragmentManager has already restored the fragment,
		// so this check prevents adding a second one.
		if (fm.findFragmentById(R.id.group_container) == null) {
			PublicGroupsFragment list = PublicGroupsFragment.newInstance(mIndex);
			fm.beginTransaction().add(R.id.group_container, list).commit();
		}
		if (mIndex == 0) {
			setActionBarTitle(R.string.group_tab_selft);
		} else {
			setActionBarTitle(R.string.popu_group_list);
			ContactService.getInstance().doQueryPublicGroups(this);
		}
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				finish();
				return false;
			}
		});
	}

	/**
	 * The request key is not checked here, so each reply's data list is cast to IMGroup before the
	 * fragment is refreshed.
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected void onUpdateUI(Document document) throws Exception {
		// 服务器的公开群组存入本机，列表重新读取
		for (IMGroup g : (List<IMGroup>) document.getDataList()) {
			SQLiteManager.getInstance().insertIMGroupInfo(g);
		}
		((PublicGroupsFragment) getSupportFragmentManager().findFragmentById(R.id.group_container)).load();

	}

	private void handleIntent(Intent intent) {
		if (intent.hasExtra("com.brinofen.sinldo.GROUP_INDEX")) {
			// A default of 1 applies only when the key exists but does not hold an int.
			mIndex = intent.getIntExtra("com.brinofen.sinldo.GROUP_INDEX", 1);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.groupui_activity_container;
	}

}
