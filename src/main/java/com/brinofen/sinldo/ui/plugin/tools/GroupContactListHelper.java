/*
 * Builds a group's member grid as preference rows on a screen and decides what a tap on a member
 * or slot does. addPreference must first store the screen and an anchor key, otherwise
 * refreshPreference does nothing. setChattingMembers loads the members into the shared adapter,
 * and setChatUser pushes edit mode and rebuilds the rows. refreshPreference removes the rows it
 * added earlier and inserts one row for every four adapter items, each wired to the same click
 * listeners. A tap opens the member's enterprise or local contact detail, removes the member in
 * removable edit mode, starts the invite picker, or toggles edit mode.
 */
package com.brinofen.sinldo.ui.plugin.tools;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.model.ContactState;
import com.brinofen.sinldo.model.enterprise.Employee;
import com.brinofen.sinldo.model.group.IMMember;
import com.brinofen.sinldo.sqlite.DeptEmploSQlManager;
import com.brinofen.sinldo.sqlite.UserSipInfoStorage;
import com.brinofen.sinldo.ui.CASActivity;
import com.brinofen.sinldo.ui.CCPAppManager;
import com.brinofen.sinldo.ui.CapabilityMembers;
import com.brinofen.sinldo.ui.base.DialogManager;
import com.brinofen.sinldo.ui.base.preference.IPreferenceScreen;
import com.brinofen.sinldo.ui.base.preference.Preference;
import com.brinofen.sinldo.ui.contact.ContactDetailActivity;
import com.brinofen.sinldo.ui.group.ContactsListArchAdapter;
import com.brinofen.sinldo.ui.group.GroupInfoUI;
import com.brinofen.sinldo.ui.plugin.applet.ContactListCustomPreference;
import com.brinofen.sinldo.ui.plugin.applet.ContactListExpandPreference;
import com.brinofen.sinldo.ui.plugin.applet.ExpandViewBuilder;
import com.brinofen.sinldo.ui.plugin.applet.OnContactArchDataChangeListener;
import com.brinofen.sinldo.utils.Global;
import com.brinofen.sinldo.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 联系人列表- Helper
 *
 */
public class GroupContactListHelper {

    public static final String TAG = LogUtil.getLogUtilsTag(GroupContactListHelper.class);

    /**
     * Joined with a row number, header or footer to form the keys of the rows this helper adds.
     */
    private static String PREFERENCE_KEY_PREFIX = "pref_contact_list_row_";
    private Context mContext;

    private IPreferenceScreen mIPreferenceScreen;

    private String mPreferenceKey;

    /**
     * Tracks every preference this helper inserted, by key, so the next refresh removes exactly
     * these and no other preferences.
     */
    private HashMap<String, Preference> mExpandPreference = new HashMap<String, Preference>();

    /**
     * Edit mode value that setChatUser copies into the adapter.
     */
    private boolean mEditMode = false;

    /**
     * 联系人列表 - Adapter
     */
    private ContactsListArchAdapter mAdapter;
    /**
     * recycle item 点击listener
     */
    private ExpandViewBuilder.OnExpandItemClickListener onItemClickListener;
    /**
     * recycle item 长按listener
     */
    private ExpandViewBuilder.OnExpandItemLongClickListener onItemLongClickListener;

    public GroupContactListHelper(Context context) {
        mContext = context;
        mAdapter = new ContactsListArchAdapter(context);
        mAdapter.setArchDataChangeListener(mArchDataChangeListener);
        onItemClickListener = new ExpandViewBuilder.OnExpandItemClickListener() {

            @Override
            public void OnExpandItemClick(int position) {
                LogUtil.d(TAG, "OnExpandItemClick " + position);
                if (mAdapter != null) {
                    IMMember item = (IMMember) mAdapter.getItem(position);
                    if (item != null) {
                        // The member's VoIP account gives a contact state, and that state's mobile
                        // number is then used to find an enterprise employee or a cached local
                        // contact.
                        ContactState.Entry entry = UserSipInfoStorage.getInstance().queryContactStateBySipaccount(item.getVoipAccount());
                        // A member whose SIP account has no contact state opens nothing; in
                        // removable edit mode it is removed like any other member.
                        if(entry == null) {
                            if (mAdapter.isRemovable() && mAdapter.isEditMode()) {
                                doRemoveMemberFromGroup(item);
                            }
                            return;
                        }
                        // An enterprise directory match takes precedence over a cached local
                        // contact with the same mobile number.
                        Employee emp = DeptEmploSQlManager.getInstance().queryEmployeeName(entry.getMobile());
                        if (emp != null) {
                            if (mAdapter.isRemovable() && mAdapter.isEditMode()) {
                                doRemoveMemberFromGroup(item);
                            } else {
                                CCPAppManager.doViewEnterpriseContactDetail(mContext, emp.getId());
                            }


                            return;
                        } else if (Global.getCacheContact(entry.getMobile()) != null) {
                            if (mAdapter.isRemovable() && mAdapter.isEditMode()) {
                                doRemoveMemberFromGroup(item);
                            } else {
                                long rawContactId = Global.getCacheContact(entry.getMobile()).getId();
                                Intent intent = new Intent(mContext, ContactDetailActivity.class);
                                intent.putExtra("rawContactId", rawContactId);
                                mContext.startActivity(intent);
                            }
                            return;
                        } else if (mAdapter.isRemovable() && mAdapter.isEditMode()) {
                            doRemoveMemberFromGroup(item);
                            return;
                        }
                    }
                    // This is reached when the tapped item is null or, outside edit mode, has no
                    // known contact. Only the invite or remove slots act, and only outside edit
                    // mode; any other tap leaves edit mode.
                    if (mAdapter.isEditView(position) && !mAdapter.isEditMode()) {
                        if (mAdapter.isInviteViewItem(position)) {
                            LogUtil.d(TAG, "OnExpandItemClick invite member ");
                            Intent intent = new Intent(mContext, CapabilityMembers.class);
                            intent.putExtra(CapabilityMembers.CAPABILITY_TYPE, CapabilityMembers.CAPABILITY_TYPE_CHAT_GROUP);
                            ((CASActivity) mContext).startActivityForResult(intent, GroupInfoUI.REQUEST_CODE_CAPABILITY_MEMBER);

                        } else if (mAdapter.isRemoveViewItem(position)) {
                            LogUtil.d(TAG, "OnExpandItemClick remove member ");
                            // Rows are rebuilt so that they redraw in edit mode.
                            mAdapter.setEditMode(true);
                            refreshPreference();
                        }
                    } else {
                        mAdapter.setEditMode(false);
                        refreshPreference();
                    }
                }
            }

        };
        onItemLongClickListener = new ExpandViewBuilder.OnExpandItemLongClickListener() {

            @Override
            public boolean OnExpandItemLongClick(int position) {
                LogUtil.d(TAG, "onItemLongClick " + position);
                // Long presses are consumed and do nothing else.
                return true;
            }

        };
    }

    /**
     * Removing yourself is refused with a tip dialog. Any other member is removed through
     * GroupInfoUI, but only when the context is that activity; otherwise nothing happens.
     */
    protected void doRemoveMemberFromGroup(IMMember member) {
        if (member != null) {
            if (Global.clientInfo().getVoipAccount().equals(member.getVoipAccount())) {
                DialogManager.showDialog(mContext, mContext.getString(R.string.app_tip),
                        mContext.getString(R.string.room_delete_self_tip),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            } else {
                if (mContext instanceof GroupInfoUI) {
                    ((GroupInfoUI) mContext).doRemoveMember(member.getVoipAccount());
                }
            }
        }
    }


    private final OnContactArchDataChangeListener mArchDataChangeListener = new OnContactArchDataChangeListener() {
        @Override
        public void OnContactArchDataChanged() {
        }
    };

    private void setChatUser(String username) {
        // The adapter is updated and notified before the rows are rebuilt, so refreshPreference
        // counts the new member list.
        mAdapter.setUsername(username);
        mAdapter.setEditMode(mEditMode);
        mAdapter.notifyChanged();
        refreshPreference();
    }

    /**
     * Maps a row to its key, for example row 2 to "pref_contact_list_row_2", -1 to the header key
     * and -2 to the footer key. Any other negative value gets the "unkown" key.
     */
    private static String getPreferenceKey(int row) {
        if (row >= 0) {
            return PREFERENCE_KEY_PREFIX + row;
        }
        if (row == -1) {
            return PREFERENCE_KEY_PREFIX + "header";
        }
        if (row == -2) {
            return PREFERENCE_KEY_PREFIX + "footer";
        }
        return PREFERENCE_KEY_PREFIX + "unkown";
    }


    /**
     * Null arguments leave the helper unbound, and later refreshes are skipped.
     */
    public void addPreference(IPreferenceScreen screen, String groupkey) {
        if (screen == null || groupkey == null) {
            return;
        }
        mIPreferenceScreen = screen;
        mPreferenceKey = groupkey;
        screen.syncPreferenceGroup(groupkey, true);
    }

    public void refreshPreference() {
        if (mIPreferenceScreen == null || mPreferenceKey == null) {
            return;
        }

        // The old rows are removed by their saved keys, and the map is cleared so that it holds
        // only the rows added below.
        for (String key : mExpandPreference.keySet()) {
            mIPreferenceScreen.removePreference(key);
        }
        mExpandPreference.clear();
        // Row r is inserted at the anchor's index plus r. For example, 10 adapter items give i =
        // 0, 4 and 8, which makes three rows keyed _0, _1 and _2.
        int preferenceindex = mIPreferenceScreen.indexOf(mPreferenceKey);
        // one row per 4 members
        for (int i = 0, row = 0; i < mAdapter.getCount(); i += 4, row++) {
            ContactListExpandPreference expand = new ContactListExpandPreference(mContext, 1);
            expand.setKey(getPreferenceKey(row));
            ExpandViewBuilder builder = expand.getTelescopicBuilder();
            // Each row's builder gets the shared adapter and its row number. Taps therefore report
            // adapter positions, which the click listener reads back through mAdapter.getItem.
            builder.setRow(mAdapter, row);
            builder.resetEachRowChildCount();
            builder.setOnExpandItemClickListener(onItemClickListener);
            builder.setOnExpandItemLongClickListener(onItemLongClickListener);
            mIPreferenceScreen.addItemFromInflater(expand, preferenceindex + row);
            mExpandPreference.put(expand.getKey(), expand);
        }
    }

    /**
     * Adds a header row keyed with -1, with no click handler and no custom view. It is tracked in
     * the map so the next refresh removes it. mIPreferenceScreen must already be set.
     */
    private void buildCustomPreferenceHeader(int index) {

        ContactListCustomPreference header = new ContactListCustomPreference(mContext);
        header.setKey(getPreferenceKey(-1));
        header.setBackgroundResource(R.drawable.comm_list_item_selector);
        header.setOnClickListener(null);
        header.setCustomView(null);

        mIPreferenceScreen.addItemFromInflater(header, index);

        mExpandPreference.put(header.getKey(), header);
    }


    /**
     * 设置群组聊成员
     */
    public void setChattingMembers(String username, List<IMMember> members) {
        // A null list becomes an empty one, so the adapter always gets a list. setChatUser then
        // applies the username and edit mode and rebuilds the rows.
        List<IMMember> temp = (members == null ? new ArrayList<IMMember>() : members);
        mAdapter.setMemberList(temp);
        setChatUser(username);

    }

    /**
     * 移除群组聊天成员
     */
    public void removeMember(String username, String... members) {
        // A null or empty list does nothing. Only the adapter's list changes here, and the rows
        // change only when refreshPreference is called.
        if (members == null || members.length == 0) {
            return;
        }
        mAdapter.removeMembers(members);
    }

    /**
     * 设置是否显示邀请按钮
     */
    public void setInviteable(boolean invite) {
        // These flags affect the visible slots only after the rows are next rebuilt.
        if (mAdapter != null) {
            mAdapter.setInvite(invite);
        }
    }

    /**
     * 设置是否显示移除按钮
     */
    public void setRemoveable(boolean remove) {
        if (mAdapter != null) {
            mAdapter.setRemove(remove);
        }
    }


    /**
     * getter
     */
    public ContactsListArchAdapter getContactsListArchAdapter() {
        return mAdapter;
    }

    public void setMemberList(ArrayList<IMMember> chattingMembers) {
        // Like setChattingMembers, null becomes an empty list, but here the adapter is not
        // notified and no rows are rebuilt.
        ArrayList<IMMember> temp = (chattingMembers == null ? new ArrayList<IMMember>() : chattingMembers);
        mAdapter.setMemberList(temp);
    }

}
