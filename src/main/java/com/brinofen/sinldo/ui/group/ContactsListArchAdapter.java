/*
 * Feeds a grid of group members that can end with an invite (+) tile and a remove (−) tile.
 * setMemberList and removeMembers keep members and mCount in step and refresh the view. getCount
 * adds one cell for each enabled tile flag. getView decides from the position whether a cell is a
 * member, a tile or a blank. It records the tile positions that isInviteViewItem and
 * isRemoveViewItem compare against. Avatars come from the shared ContactPhotoLoader; when a
 * missing photo is fetched, onPhotoLoaded refreshes the whole list. In edit mode the tiles render
 * blank and other members get a delete badge.
 */
package com.brinofen.sinldo.ui.group;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.core.tools.ContactPhotoLoader;
import com.brinofen.sinldo.model.group.IMMember;
import com.brinofen.sinldo.sqlite.UserSipInfoStorage;
import com.brinofen.sinldo.ui.plugin.applet.OnContactArchDataChangeListener;
import com.brinofen.sinldo.utils.Global;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录Adapter
 */
public class ContactsListArchAdapter extends
        BaseAdapter implements ContactPhotoLoader.PhotoLoadCallBack {

    /**
     * Member rows always come first; the optional add and remove tiles follow at positions mCount
     * and mCount + 1 (the remove tile at mCount when there is no add tile).
     */
    private List<IMMember> members = new ArrayList<IMMember>();
    /**
     * Mirrors members.size() after each mutator; getItem and getView use it to tell member cells
     * from tile cells.
     */
    private int mCount;
    private Context mContext;
    /**
     * 获取联系人头像
     */
    private ContactPhotoLoader mContactPhotoLoader;
    private boolean mEditMode = false;
    /**
     * Compared with the current user's VoIP account; the banned marker is shown only when that
     * user is the creator.
     */
    private String mCreater;
    
    private OnContactArchDataChangeListener mListener;
    /**
     * Changing these flags through setRemove or setInvite does not refresh the view; the caller
     * must call notifyDataSetChanged.
     */
    public boolean removable = false;
    public boolean inviteable = false;
    private String mUsername;
    /*
     * 标记 + 下标 和 - 下标
     */
    private int mIncreaseIndex = -1;
    /**
     * Both stay -1 until getView draws a tile, and only getView updates them, so the position
     * checks below answer false before the first draw.
     */
    private int mDecreaseIndex = -1;

    public ContactsListArchAdapter(Context context) {
        mContext = context;
        mContactPhotoLoader = ContactPhotoLoader.getInstance();
        // This adapter registers as the loader's callback so that finished photo loads reach
        // onPhotoLoaded.
        mContactPhotoLoader.setPhotoLoadCallBack(this);
    }

    public void setArchDataChangeListener(OnContactArchDataChangeListener listener) {
        this.mListener = listener;
    }
    
    public void setCreater(String creater) {
        mCreater = creater;
    }
    
    public void setEditMode(boolean editMode) {
        mEditMode = editMode;
    }
    
    public void setInvite(boolean inviteable){
        this.inviteable = inviteable;
    }
    
    public boolean isRemovable(){
        return removable;
    }
    
    public boolean isEditMode(){
        return mEditMode;
    }
    
    public boolean isInviteable(){
        return inviteable;
    }
    
    public void setRemove(boolean removable){
        this.removable = removable;
    }

    private void initData() {
        
    }

    @Override
    public int getCount() {
        // Example: 5 members with both flags set gives 7 cells, with + at position 5 and − at
        // position 6.
        int count = members.size();
        if(inviteable){
            count++;
        }
        if(removable){
            count++;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for tile positions, which getView uses to decide that a cell has no member.
        return position < mCount ? members.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("deprecation")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = 0;
        IMMember member = null;
        // In edit mode the tile positions are still counted by getCount but match no branch here.
        // They keep viewType 0 with a null member and render as a transparent blank.
        if (position < mCount) {
            viewType = 0;
            member = (IMMember) getItem(position);
        } else if (position == mCount && inviteable && !mEditMode) {
            viewType = 1;
            mIncreaseIndex = position;
        } else if (position == mCount + (inviteable ? 1 : 0) && removable && !mEditMode) {
            viewType = 2;
            mDecreaseIndex = position;
        }

        View contentView;
        ViewHolder mViewHolder;
        if (convertView == null) {
            contentView = View.inflate(mContext, R.layout.group_roominfo_contact, null);
        } else {
            contentView = convertView;
        }

        // A view without a tag gets a holder from createViewHolder, which also attaches it as the
        // tag.
        if (null == contentView.getTag()) {
            mViewHolder = createViewHolder(contentView);
        } else {
            mViewHolder = (ViewHolder) contentView.getTag();
        }

        if (member != null) {
            String supplementaryName = "";
            String voip = member.getVoipAccount();
            // The contact display name looked up by VoIP account is preferred; the member's own
            // display name is used when the account is empty or the lookup returns nothing.
            if (!TextUtils.isEmpty(voip)) {
                supplementaryName = Global.getContactDisplayName(voip);
            }
            if (TextUtils.isEmpty(supplementaryName)) {
                supplementaryName = member.getDisplayName();
            }
            mViewHolder.roomContactName.setText(supplementaryName);
            // A member with a nonzero ban value shows the status icon only to the group creator;
            // every other viewer sees it hidden.
            if(member.getIsBan() != 0) {
                if(Global.clientInfo().getVoipAccount().equals(mCreater)) {
                    mViewHolder.roomContactStatus.setVisibility(View.VISIBLE);
                }else {
                    mViewHolder.roomContactStatus.setVisibility(View.GONE);
                }
            }else {
                mViewHolder.roomContactStatus.setVisibility(View.GONE);
            }
            String phone = UserSipInfoStorage.getInstance().getMobilePhoneBySip(voip);
            // With no mapped phone the default avatar is shown, so a recycled view keeps no
            // earlier image.
            if (!TextUtils.isEmpty(phone)) {
                Bitmap headPhoto = mContactPhotoLoader.getPhoto(phone);
                if (headPhoto == null || headPhoto.isRecycled()) {
                    mViewHolder.roomImage.setImageBitmap(mContactPhotoLoader.getDefaultAvatar());
                    // The default avatar is shown while the photo loads; load triggers
                    // onPhotoLoaded, which redraws the list with the photo.
                    mContactPhotoLoader.load(phone);
                } else {
                    mViewHolder.roomImage.setImageBitmap(headPhoto);
                }
            } else {
                mViewHolder.roomImage.setImageBitmap(mContactPhotoLoader.getDefaultAvatar());
            }
            mViewHolder.roomContactName.setVisibility(View.VISIBLE);
        } else {
            // Tile and blank cells hide the name, span, status and delete views, so a recycled
            // member row leaves nothing behind.
            mViewHolder.roomContactName.setVisibility(View.INVISIBLE);
            mViewHolder.roomContactNameSpan.setVisibility(View.GONE);
            mViewHolder.roomContactStatus.setVisibility(View.GONE);
            mViewHolder.roomInfoDel.setVisibility(View.GONE);
            if (viewType == 1)
                mViewHolder.roomImage.setImageResource(R.drawable.big_add_selector);
            else if (viewType == 2)
                mViewHolder.roomImage.setImageResource(R.drawable.big_del_selector);
            else
                mViewHolder.roomImage.setImageResource(R.drawable.ccp_trans);
        }
        
        // The badge appears only in edit mode, only on member rows, and never on the current
        // user's own row. Its click listener is cleared in both branches.
        if(mEditMode && member!= null && !member.getVoipAccount().equals(Global.clientInfo().getVoipAccount())){
            mViewHolder.roomInfoDel.setVisibility(View.VISIBLE);
            mViewHolder.roomInfoDel.setOnClickListener(null);
        }else{
            mViewHolder.roomInfoDel.setOnClickListener(null);
            mViewHolder.roomInfoDel.setVisibility(View.GONE);
        }

        return contentView;
    }

    public void notifyChanged() {

    }

    public void setMemberList(List<IMMember> members) {
        // The list is copied into this adapter's own list, so later changes to the caller's list
        // do not alter what is shown.
        this.members.clear();
        this.members.addAll(members);
        mCount = this.members.size();
        notifyDataSetChanged();
    }
    
    /**
     * Matches are collected first and removed afterwards, because removing inside the for-each
     * would throw ConcurrentModificationException. Accounts with no match are ignored.
     */
    public void removeMembers(String... members) {
        ArrayList<IMMember> removed = new ArrayList<IMMember>();
        for(IMMember mm : this.members) {
            for(int i = 0; i < members.length; i++) {
                if(mm.getVoipAccount().equals(members[i])) {
                    removed.add(mm);
                    break;
                }
            }
        }
        this.members.removeAll(removed);
        mCount = this.members.size();
        notifyDataSetChanged();
    }

    public void setUsername(String username) {
        this.mUsername = username;
    }

    public boolean isNormalViewItem(int position) {
        return false;
    }

    public boolean isInviteViewItem(int position) {
        return position == mIncreaseIndex;
    }

    public boolean isRemoveViewItem(int position) {
        return position == mDecreaseIndex;
    }

    /**
     * True for every non-member position, including the blank cells shown in edit mode.
     */
    public boolean isEditView(int position) {
        return position >= mCount;
    }

    public ViewHolder createViewHolder(View contentView) {
        ViewHolder mViewHolder = new ViewHolder();
        mViewHolder.roomImage = (ImageView) contentView.findViewById(R.id.roominfo_img);
        mViewHolder.roomInfoDel = (ImageView) contentView.findViewById(R.id.room_info_contact_del);
        mViewHolder.roomContactName = (TextView) contentView.findViewById(R.id.roominfo_contact_name);
        mViewHolder.roomContactNameSpan = (TextView) contentView.findViewById(R.id.roominfo_contact_name_for_span);
        mViewHolder.roomContactStatus = (ImageView) contentView.findViewById(R.id.room_info_contact_status);
        mViewHolder.roomImage.setScaleType(ImageView.ScaleType.FIT_XY);
        contentView.setTag(mViewHolder);
        return mViewHolder;
    }

    class ViewHolder {
        ImageView roomImage;
        ImageView roomInfoDel;
        TextView roomContactName;
        TextView roomContactNameSpan;
        ImageView roomContactStatus;
    }

    @Override
    public void onPhotoLoaded() {
        // Redraws every visible cell, so avatars that were missing are read again from the loader.
        notifyDataSetChanged();
    }
}
