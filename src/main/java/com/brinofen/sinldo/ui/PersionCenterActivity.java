/*
 * Builds the "more" list from a string array resource and opens a CCPAppManager screen for the
 * tapped row, chosen only by the row's position.
 */
package com.brinofen.sinldo.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.model.Document;

/**
 * "More" centre: entries for the own profile, the own groups, the enterprise book and settings.
 */
public class PersionCenterActivity extends CASActivity implements AdapterView.OnItemClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.main_more);
		ListView list = (ListView) findViewById(R.id.list_lv);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.persion_center_items)));
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions follow the order of R.array.persion_center_items: 0 opens the own profile, 1
		// the group chats and 2 the enterprise book, and every position from 3 up, however many
		// rows the array holds, opens settings.
		switch (position) {
		case 0:
			CCPAppManager.doViewSettingsPersonalInfoUI(this);
			break;
		case 1:
			CCPAppManager.doGroupChatAction(this, 0);
			break;
		case 2:
			CCPAppManager.doViewSubEnterprse(this, 0);
			break;
		default:
			CCPAppManager.doViewSettingUI(this);
			break;
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.persion_center_activity;
	}

	/**
	 * Nothing on this screen is refreshed from a Document.
	 */
	@Override
	protected void onUpdateUI(Document doc) throws Exception {
	}
}
