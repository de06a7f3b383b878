/*
 * Builds and shows the plus popup menu with one row per MenuKey constant from 1 to 4. tryShow
 * rebuilds a SparseArray indexed by list position, then defers to the base class, which uses the
 * adapter from buildMenuAdapter. Both the adapter and onItemClick read that array, so tryShow must
 * run first. A click refreshes the activity's options menu, routes the entry's menu id to a
 * CCPAppManager action, and then calls the base handler.
 */
package com.brinofen.sinldo.ui.plugin;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.ui.CCPAppManager;
import com.brinofen.sinldo.ui.CapabilityMembers;
import com.brinofen.sinldo.ui.tools.SubMenuHelperBase;
import com.brinofen.sinldo.utils.LogUtil;

@SuppressLint("NewApi")
public class PlusSubMenuHelper extends SubMenuHelperBase {
    /**
     * Index is the list position and the value is that row's entry; it is null until the first
     * tryShow.
     */
    private SparseArray<SubMenu> mSparseArray;
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    private PlusSubMenuAdapter mPlusSubMenuAdapter;

    public PlusSubMenuHelper(ActionBarActivity context) {
        super(context);
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(mContext);
        this.enableStatuBar();
    }

    /**
     * Created once and reused on later calls.
     */
    @Override
    protected BaseAdapter buildMenuAdapter() {
        if (mPlusSubMenuAdapter == null) {
            mPlusSubMenuAdapter = new PlusSubMenuAdapter();
        }
        return mPlusSubMenuAdapter;
    }

    @Override
    public boolean tryShow() {
        // This message is logged on every call, since this path always builds the default entries.
        LogUtil.d(LogUtil.getLogUtilsTag(PlusSubMenuHelper.class),
                "custom plus config is null, we use default one");

        if (mSparseArray == null) {
            mSparseArray = new SparseArray<SubMenu>();
        }
        mSparseArray.clear();
        // The bounds 1 to 4 match the MenuKey constants, stored at index i - 1. For example,
        // MENU_CHATROOM (3) sits at position 2.
        for (int i = 1; i <= 4; i++) {
            SubMenu submenu = createMenu(i);
            mSparseArray.put(i - 1, submenu);
        }
        return super.tryShow();
    }

    /**
     * Any action other than the four MenuKey constants returns null. Every entry has -1 as its
     * icon, which getView hides, and an empty description.
     */
    public static SubMenu createMenu(int action) {
        Context context = CCPAppManager.getContext();

        SubMenu submenu = null;
        switch (action) {
            case MenuKey.MENU_CREATE_GROUP:
                submenu = new SubMenu(
                        action,
                        -1, context
                        .getString(R.string.menu_item_add_group), "");
                break;

            case MenuKey.MENU_JOIN_GROUP:
                submenu = new SubMenu(
                        action,
                        -1, context
                        .getString(R.string.menu_item_join_group), "");
                break;

            case MenuKey.MENU_CHATROOM:
                submenu = new SubMenu(
                        action,
                        -1, context
                        .getString(R.string.menu_item_chatroom), "");
                break;

            case MenuKey.MENU_TALKROOM:
                submenu = new SubMenu(
                        action,
                        -1, context
                        .getString(R.string.menu_item_talkroom), "");
                break;
        }
        return submenu;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Asks the activity to rebuild its options menu before running the chosen action.
        if (mContext instanceof ActionBarActivity) {
            ((ActionBarActivity) mContext).supportInvalidateOptionsMenu();
        }
        // The position comes from a list sized by mSparseArray, so it indexes a stored entry.
        SubMenu submenu = mSparseArray.get(position);
        int menuId = submenu.getMenuId();
        // Dispatch uses the entry's menu id, not the position, so it holds even if the ordering in
        // tryShow changes.
        switch (menuId) {
            case MenuKey.MENU_JOIN_GROUP:
                CCPAppManager.doGroupChatAction(mContext, 1);
                break;

            case MenuKey.MENU_CHATROOM:
                CCPAppManager.doCapabilityAction(mContext, CapabilityMembers.CAPABILITY_TYPE_CHAT_ROOM);
                break;

            case MenuKey.MENU_TALKROOM:
                CCPAppManager.doCapabilityAction(mContext, CapabilityMembers.CAPABILITY_TYPE_TALK_ROOM);
                break;
            case MenuKey.MENU_CREATE_GROUP:
                CCPAppManager.doStartNewGroup(mContext);
                break;
        }
        super.onItemClick(parent, view, position, id);
    }

    private class PlusSubMenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // After tryShow this is 4.
            return mSparseArray.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder mViewHolder;
            View item = null;
            // Rows are reused only when they carry a ViewHolder tag; otherwise the item layout is
            // inflated and its views are cached in a new holder.
            if (convertView != null && convertView.getTag() != null) {
                item = convertView;
                mViewHolder = (ViewHolder) item.getTag();
            } else {
                item = mLayoutInflater.inflate(R.layout.ccp_submenu_item,
                        parent, false);
                mViewHolder = new ViewHolder();
                mViewHolder.mTitle = (TextView) item.findViewById(R.id.title);
                mViewHolder.mNewTips = (TextView) item
                        .findViewById(R.id.new_tips);
                mViewHolder.mUnreadCount = (TextView) item
                        .findViewById(R.id.unread_count);
                mViewHolder.mIcon = (ImageView) item.findViewById(R.id.icon);
                mViewHolder.mNewDot = (ImageView) item
                        .findViewById(R.id.new_dot);
                item.setTag(mViewHolder);
            }
            SubMenu submenu = mSparseArray.get(position);
            // Only the icon, its description and the title are filled; the tip, badge and dot
            // views are looked up but left as the layout or a recycled row set them.
            if (submenu != null) {
                if (submenu.getIcon() > 0) {
                    mViewHolder.mIcon.setImageResource(submenu.getIcon());
                    mViewHolder.mIcon.setVisibility(View.VISIBLE);
                } else {
                    mViewHolder.mIcon.setVisibility(View.GONE);
                }

                if (!TextUtils.isEmpty(submenu.getDesc())) {
                    mViewHolder.mIcon.setContentDescription(submenu.getDesc());
                }

                mViewHolder.mTitle.setText(submenu.getTitle());
            }

            // Only the final row, position 3 with four entries, uses the background without a
            // divider.
            if (getCount() - 1 == position) {
                item.setBackgroundResource(R.drawable.submenu_item_selector_no_divider);
            } else {
                item.setBackgroundResource(R.drawable.submenu_item_selector);
            }

            return item;
        }

        class ViewHolder {
            TextView mTitle;
            TextView mNewTips;
            TextView mUnreadCount;
            ImageView mIcon;
            ImageView mNewDot;
        }
    }
}
