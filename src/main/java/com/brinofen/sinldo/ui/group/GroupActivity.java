package com.brinofen.sinldo.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;
import android.view.View;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.model.Document;
import com.brinofen.sinldo.ui.CASActivity;

/**
 * Hosts one PublicGroupsFragment whose list is chosen by mIndex.
 */
public class GroupActivity extends CASActivity implements View.OnClickListener {

	private int mIndex;

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent(getIntent());
		FragmentManager fm = getSupportFragmentManager();
		// After a recreation the fragment already exists, so it is added only once.
		if (fm.findFragmentById(R.id.group_container) == null) {
			PublicGroupsFragment list = PublicGroupsFragment.newInstance(mIndex);
			fm.beginTransaction().add(R.id.group_container, list).commit();
		}
		// Index 0 gets the own-groups title; any other value gets the public list title.
		if (mIndex == 0) {
			setActionBarTitle(R.string.group_tab_selft);
		} else {
			setActionBarTitle(R.string.popu_group_list);
		}
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				finish();
				return false;
			}
		});
	}

	@Override
	protected void onUpdateUI(Document document) throws Exception {

	}

	private void handleIntent(Intent intent) {
		// mIndex stays 0 when the extra is absent, but becomes 1 if it is present with a non-int
		// value.
		if (intent.hasExtra("com.brinofen.sinldo.GROUP_INDEX")) {
			mIndex = intent.getIntExtra("com.brinofen.sinldo.GROUP_INDEX", 1);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.groupui_activity_container;
	}

}
