package com.brinofen.sinldo.ui.plugin.applet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brinofen.sinldo.model.group.IMMember;
import com.brinofen.sinldo.ui.base.preference.IPreferenceScreen;
import com.brinofen.sinldo.ui.base.preference.Preference;
import com.brinofen.sinldo.ui.plugin.tools.GroupContactListHelper;

import java.util.List;

/**
 * The member grid of the chat info screens. Declared once in the preference XML it is the anchor:
 * {@link #setExpandArch} ties it to the screen, and setting the members puts one preference of
 * type {@link #TYPE_ROW} per grid row in front of it. A row shows the cells its
 * {@link #getTelescopicBuilder() builder} builds; the anchor itself shows nothing.
 */
public class ContactListExpandPreference extends Preference {

	/** A preference showing one row of member cells. */
	public static final int TYPE_ROW = 1;

	private final ExpandViewBuilder mBuilder = new ExpandViewBuilder();
	private GroupContactListHelper mContactListHelper;

	/** The anchor, from the preference XML. */
	public ContactListExpandPreference(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		setSelectable(false);
	}

	/** @param type {@link #TYPE_ROW} */
	public ContactListExpandPreference(Context context, int type) {
		super(context, null, 0);
		setSelectable(false);
	}

	public ExpandViewBuilder getTelescopicBuilder() {
		return mBuilder;
	}

	/** Makes this preference the anchor of the grid on that screen under the given key. */
	public void setExpandArch(IPreferenceScreen screen, String key) {
		mContactListHelper = new GroupContactListHelper(getContext());
		mContactListHelper.addPreference(screen, key);
	}

	/** Whether the grid ends with the invite cell. */
	public ContactListExpandPreference setCanInvite(boolean invite) {
		mContactListHelper.setInviteable(invite);
		return this;
	}

	/** Whether the grid ends with the remove cell. */
	public ContactListExpandPreference setRemovable(boolean remove) {
		mContactListHelper.setRemoveable(remove);
		return this;
	}

	/** Shows these members of the chat with username, rebuilding the rows. */
	public void setChattingMembers(String username, List<IMMember> members) {
		mContactListHelper.setChattingMembers(username, members);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setWeightSum(ExpandViewBuilder.ROW_CHILD_COUNT);
		return row;
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		mBuilder.bindRowView((LinearLayout) view);
	}
}
