package com.brinofen.sinldo.ui.group;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.model.group.IMGroup;
import com.brinofen.sinldo.sqlite.SQLiteManager;
import com.brinofen.sinldo.ui.CCPAppManager;

import java.util.ArrayList;

/**
 * The stored groups: index 0 lists the groups the user is in, any other index all known groups
 * (GroupActivity stores the server's public groups and then calls {@link #load()}).
 * A tap opens the group's detail.
 */
public class PublicGroupsFragment extends ListFragment {

	private ArrayList<IMGroup> mGroups;

	public static PublicGroupsFragment newInstance(int index) {
		PublicGroupsFragment f = new PublicGroupsFragment();
		Bundle args = new Bundle();
		args.putInt("index", index);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onResume() {
		super.onResume();
		load();
	}

	void load() {
		mGroups = SQLiteManager.getInstance().queryIMGroups(getArguments().getInt("index") == 0);
		ArrayList<String> names = new ArrayList<String>();
		for (IMGroup g : mGroups) {
			names.add(g.getName());
		}
		setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
		setEmptyText(getString(R.string.group_list_empty));
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		IMGroup g = mGroups.get(position);
		CCPAppManager.doViewForGroupDetail(getActivity(), g.getGroupId(), g.getName(), g.getJoined() == 1);
	}
}
