/*
 * Shows a group's settings screen, built from a preference XML, and fills it from local storage:
 * the group row and members come from SQLiteManager, and the per-group switches come from
 * UserSettingInfoStorage. Owner-only actions (rename, notice edit, invite, remove) are enabled by
 * comparing the stored owner with this client's VoIP account. Requests go through ContactService,
 * which reports back by request key to onUpdateUI on success or to onError on failure, and both
 * close the progress dialog opened before the request. mImGroup caches the group lazily, so
 * onCreate must set mRoomId before the first getGroup call. The screen returns to the chatting
 * screen with EXTRA_QUEIT after a quit or dismiss, or with EXTRA_RELOAD when leaving normally.
 */
package com.brinofen.sinldo.ui.group;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.core.ContactService;
import com.brinofen.sinldo.dialog.CCPAlertBuilder;
import com.brinofen.sinldo.dialog.CCPProgressDialog;
import com.brinofen.sinldo.model.Document;
import com.brinofen.sinldo.model.group.IMGroup;
import com.brinofen.sinldo.model.group.IMMember;
import com.brinofen.sinldo.model.im.UserSetting;
import com.brinofen.sinldo.sqlite.SQLiteManager;
import com.brinofen.sinldo.sqlite.UserSettingInfoStorage;
import com.brinofen.sinldo.ui.base.DialogManager;
import com.brinofen.sinldo.ui.base.preference.CCPPreference;
import com.brinofen.sinldo.ui.base.preference.CheckBoxPreference;
import com.brinofen.sinldo.ui.base.preference.IPreferenceScreen;
import com.brinofen.sinldo.ui.base.preference.Preference;
import com.brinofen.sinldo.ui.base.preference.SignaturePreference;
import com.brinofen.sinldo.ui.im.ChattingUI;
import com.brinofen.sinldo.ui.plugin.applet.ChatroomMemberSyncHelper;
import com.brinofen.sinldo.ui.plugin.applet.ContactListExpandPreference;
import com.brinofen.sinldo.utils.Global;
import com.brinofen.sinldo.utils.LogUtil;
import com.brinofen.sinldo.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组信息界面
 */
public class GroupInfoUI extends CCPPreference implements ChatroomMemberSyncHelper.OnChatroomMemberRefreshListener{
    public static final String TAG = LogUtil.getLogUtilsTag(GroupInfoUI.class);
    /** 修改群公告 */
    static public final int REQUEST_CODE_EDIT_DECLARED = 0x1;
    /** 选择邀请的成员 */
    static public final int REQUEST_CODE_CAPABILITY_MEMBER = 0x2;
    /** 发送邀请信息 */
    private static final int REQUEST_CODE_INVITE_MEMBER = 0x3;
    
    // 返回码
    /** 已退出群组 */
    static public final String EXTRA_QUEIT = "com.brinofen.cas_quit";
    /** 是否需要重新加载消息 */
    static public final String EXTRA_RELOAD = "com.brinofen.cas_reload";

    /**
     * Group id from the "group_id" intent extra; it keys every database query, sync call and
     * user-setting row on this screen.
     */
    private String mRoomId;
    private String mRoomName;
    /**
     * Lazily loaded copy of the stored group, refilled by getGroup whenever it is null; edits are
     * made on this object before being sent.
     */
    private IMGroup mImGroup;
    /** 修改成功（201019）时的提示：群组名称或群组公告 */
    private int mModifyToast;
    /**
     * Cached per-group setting; getUserSetting fills it once and the checkbox handlers change and
     * persist this same object.
     */
    private UserSetting mUserSetting;
    
    private boolean mJoined;
    /** 是否已清除群消息 */
    private boolean mClearMsg = false;
    /**
     * Assigned in initBaseChatRoomView, which therefore has to run before
     * initBaseChatEnableSetting and setRoomBaseInfo, since both dereference it.
     */
    private IPreferenceScreen iPreferenceScreen;
    /**群成员列表*/
    private ContactListExpandPreference mConactArchListPref;
    /**
     * Success callback for ContactService requests, dispatched on the request key after the
     * progress dialog is closed.
     */
    @Override
    protected void onUpdateUI(Document doc) throws Exception {
        closeConnectionProgress();
       // Setting mClearMsg makes goBack report EXTRA_RELOAD true, so the chatting screen reloads
       // its now empty history.
       if(Global.RequestKey.KEY_DELETE_GROUP_MESSAGE.equals(doc.getRequestKey())){
            // 删除群会话消息
           mClearMsg = true;
       }else  if(Global.RequestKey.KEY_QUIT_GROUPS.equals(doc.getRequestKey()) || Global.RequestKey.KEY_DISMISS_GROUPS.equals(doc.getRequestKey())){
            // Quitting keeps the group row with its joined flag set to 0, while dismissing deletes
            // the row; in both cases the room's local messages are deleted and the screen closes
            // with EXTRA_QUEIT true.
            if(Global.RequestKey.KEY_QUIT_GROUPS.equals(doc.getRequestKey())){
               SQLiteManager.getInstance().updateGroupJoined(mRoomId, 0);
            }else{
               SQLiteManager.getInstance().deleteGroupsByid(mRoomId);
            }
            SQLiteManager.getInstance().deleteIMessage(mRoomId);
            Intent intent = new Intent(this, ChattingUI.class);
            intent.putExtra(EXTRA_QUEIT, true);
            this.setResult(RESULT_OK, intent);
            finish();
       }else if(Global.RequestKey.KEY_MODIFY_GROUP_DECLARE.equals(doc.getRequestKey())){
           // The cached group already holds the new name or notice, so it is stored as is, the
           // summaries are refreshed, and mModifyToast chooses which success message is shown.
           SQLiteManager.getInstance().updateGroupInfo(this.getGroup());
           this.setRoomBaseInfo();
           ToastUtil.showMessage(mModifyToast);
       }else if(Global.RequestKey.KEY_DELETE_GROUP_MEMBER.equals(doc.getRequestKey())){
           
       }
    }

    
    @Override
    public void onError(String requestKey, Exception ex) {
        closeConnectionProgress();
        // A refused name or notice is dropped from the cached group: it is read again as stored.
        if(Global.RequestKey.KEY_MODIFY_GROUP_DECLARE.equals(requestKey)){
            mImGroup = null;
        }
        super.onError(requestKey, ex);
    }
   
    

    /**
     * The back key goes through goBack instead of the default finish, so the result carries the
     * reload flag.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if(keyCode == KeyEvent.KEYCODE_BACK){
            goBack();
            ret = true;
        }else{
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
    
    /**
     * Always RESULT_OK; EXTRA_RELOAD is true only if chat history was cleared from this screen.
     */
    private void goBack(){
        Intent intent = new Intent(this, ChattingUI.class);
        intent.putExtra(EXTRA_RELOAD, mClearMsg);
        this.setResult(RESULT_OK, intent);
        finish();
    }
    
    
    
    @Override
    protected int getPreferencesFromResourceId() {
        return R.xml.roominfo_pref;
    }

    /**
     * Returns true when a key is handled; the notice and non-owner name branches leave it false.
     * The checkbox branches read the value that the preference has just written to shared
     * preferences, copy it into the UserSetting and persist it.
     */
    @Override
    protected boolean onPreferenceClick(IPreferenceScreen screen,
            Preference preference) {
        String key = preference.getKey();
        boolean ret = false;
        if("room_clear_chatting_history".equals(key)){
            CCPAlertBuilder builder = new CCPAlertBuilder(this);
            builder.setMessage(getString(R.string.fmt_delcontactmsg_confirm_group))
                .setPositiveButton(R.string.dialog_ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is set before the delete request, so goBack asks for a reload
                        // even if the reply never reaches onUpdateUI.
                        showConnectionProgress(CCPProgressDialog.STYLE_DIALOG, getString(R.string.fmt_delcontactmsg_confirm, mRoomName));
                        mClearMsg = true;
                        // 删除本地消息记录
                        ContactService.getInstance().deleteIMessageByContactId(GroupInfoUI.this, mRoomId);
                    }
                })
                .setNegativeButton(R.string.dialog_cancel_button, null);
            builder.create().show();
            ret= true;
        }else if("room_del_quit".equals(key)){
            // The owner sees the dismiss label and anyone else the quit label; the same test,
            // negated, is passed as the last argument of doQuitOrDelFromGroup.
            int resId = this.isGroupOwner() ? R.string.del_groups : R.string.quit_groups;
            String message = this.getString(R.string.del_room_mem_comfirm);
            CCPAlertBuilder builder = new CCPAlertBuilder(this);
            builder.setMessage(message)
                .setPositiveButton(resId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showConnectionProgress(CCPProgressDialog.STYLE_DIALOG, getString(R.string.str_group_quit));
                        // 退群或解散群
                        ContactService.getInstance().doQuitOrDelFromGroup(GroupInfoUI.this, mRoomId, !isGroupOwner());
                    }
                })
                .setNegativeButton(R.string.dialog_cancel_button, null);
            builder.create().show();
            ret= true;
        }else if("room_name".equals(key)){
            // For non-owners the click is not handled and the method returns false.
            if(!this.isGroupOwner()){
            }else{
                IMGroup group = getGroup();
                
                if(group == null){
                    return false;
                }
                String name = group.getName();
                // The name is cut to 50 characters before filling the edit dialog, the same limit
                // that doEditRoomName enforces.
                if(!TextUtils.isEmpty(name) && name.length() > 50){
                    name = name.substring(0, 50);
                }
                DialogManager.showDialog(this, this.getString(R.string.room_name_modify), name, "", new DialogManager.OnEditDialogClickListener() {
                    @Override
                    public boolean onEditClick(CharSequence newName) {
                       return doEditRoomName(newName);
                    }
                });
                ret = true;
            }
        }else if("room_notice".equals(key)){
            if(!this.isGroupOwner()){
            }else{
                // 群公告
                Intent intent = new Intent(this, ModifyGroupNoticeUI.class);
                intent.putExtra("group_id", getGroup().getGroupId());
                // The reply is handled in onActivityResult under REQUEST_CODE_EDIT_DECLARED, which
                // also accepts results that are not RESULT_OK.
                startActivityForResult(intent, REQUEST_CODE_EDIT_DECLARED);
            }
        }else if("room_notify_new_msg".equals(key)){
            UserSetting us = this.getUserSetting();
            // Defaults when the key is absent: notifications on, pinning and member names off,
            // matching what initBaseChatEnableSetting writes at start.
            us.newMsgNotification = getSharedPreferences().getBoolean("room_notify_new_msg", true);
            this.updateUserSetting(us);
            ret =  true;
        }else if("room_placed_to_the_top".equals(key)){
            UserSetting us = this.getUserSetting();
            us.stickyTop = getSharedPreferences().getBoolean("room_placed_to_the_top", false);
            this.updateUserSetting(us);
            ret =  true;
        }else if("room_msg_show_username".equals(key)){
            UserSetting us = this.getUserSetting();
            us.onScreenName = getSharedPreferences().getBoolean("room_msg_show_username", false);
            this.updateUserSetting(us);
            ret =  true;
        }
        return ret;
    }
    
    /**
     * A null username means no stored row yet: the room id is set as username and the row is
     * inserted, so later calls on the same cached object take the update path.
     */
    private void updateUserSetting(UserSetting us){
        if(us != null){
            if(us.username != null){
                UserSettingInfoStorage.getInstance().updateUserSettingInfo(us);
            }else{
                us.username = this.mRoomId;
                UserSettingInfoStorage.getInstance().insertUserSettingInfo(us);
            }
        }
    }
    
    /**
     * When no row exists the field stays null and the database is queried again on the next call.
     */
    private IMGroup getGroup(){
        if(mImGroup == null){
            mImGroup = SQLiteManager.getInstance().queryGroupByGroupid(mRoomId);
        }
        return mImGroup;
    }
    
    /**
     * Returns false to keep the dialog's input rejected; for example, "  Team  " trims to "Team",
     * and if the stored name is "Team" nothing is sent and true is returned. Because equality is
     * checked first, an empty entry counts as unchanged when the stored name is also empty.
     */
    private boolean doEditRoomName(CharSequence newName){
        boolean ret = true;
        String name;
        if(newName == null){
            name = "";
        }else{
            name = newName.toString().trim();
        }
        // 取消或者没有进行任何更改
        if(name.equals(getGroup().getName())){
            LogUtil.d(TAG, "same room name return");
        }else if(name.length() > 50){
            ToastUtil.showMessage(R.string.room_chartting_room_max_len_tip);
            ret = false;
        }else if(name.length() == 0){
            ToastUtil.showMessage(R.string.room_chartting_room_null_len_tip);
            ret = false;
        }else{
            showConnectionProgress(CCPProgressDialog.STYLE_DIALOG, this.getString(R.string.right_button_modify_group));
            IMGroup group = getGroup();
            // The cached group is changed in place before the request; if it fails, onError drops
            // the cache so the stored name is read again.
            group.setName(name);
            // 修改群名称
            mModifyToast = R.string.toast_modify_name;
            ContactService.getInstance().doModifyGroup(this, group);
        }
        return ret;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRoomId = getIntent().getStringExtra("group_id");
        mRoomName = getIntent().getStringExtra("group_name");
        mJoined = getIntent().getBooleanExtra("group_joined", false);
        mImGroup = this.getGroup();
        this.initBaseChatRoomView();
        this.initBaseChatEnableSetting();
        IMGroup imgroup = getGroup();
        // A count of 0, or no stored group yet, is shown as 1, for example "…(1)", because the
        // current user is always a member.
        String titleformat = getString(R.string.fmt_chatting_title_group, getString(R.string.chatting_profile_desc), (imgroup == null || imgroup.getCount()==0?1:imgroup.getCount()));
        setActionBarTitle(titleformat);
        
        setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                hideSoftKeyboard();
                goBack();
                return true;
            }
        });
    }
    
    /**
     * Copies the stored settings into shared preferences and the checkboxes, so the values
     * onPreferenceClick later reads start from what is stored; each checkbox missing from the XML
     * is skipped.
     */
    private void initBaseChatEnableSetting() {
        UserSetting us = this.getUserSetting();
        //初始化是否显示昵称
        
        CheckBoxPreference cBox = (CheckBoxPreference)iPreferenceScreen.getBasePreference("room_msg_show_username");
        if(cBox != null){
            this.getSharedPreferences().edit().putBoolean("room_msg_show_username", us.onScreenName).commit();
            cBox.setChecked(us.onScreenName);
        }
        cBox = (CheckBoxPreference)iPreferenceScreen.getBasePreference("room_placed_to_the_top");
        if(cBox != null){
            this.getSharedPreferences().edit().putBoolean("room_placed_to_the_top", us.stickyTop).commit();
            cBox.setChecked(us.stickyTop);
        }
        cBox = (CheckBoxPreference)iPreferenceScreen.getBasePreference("room_notify_new_msg");
        if(cBox != null){
            this.getSharedPreferences().edit().putBoolean("room_notify_new_msg", us.newMsgNotification).commit();
            cBox.setChecked(us.newMsgNotification);
        }
        iPreferenceScreen.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    
    /**
     * False when mRoomId is null, which also keeps the owner-only actions disabled.
     */
    private boolean isGroupOwner(){
        boolean ret = false;
        if(mRoomId != null){
            IMGroup group = getGroup();
            // Compares the owner with this client's VoIP account; a group with no stored row yet
            // has no owner to compare.
            ret = group != null && Global.clientInfo().getVoipAccount().equals(group.getOwner());
        }
        return ret;
    }
    
    /**
     * The setting is cached whether it comes from storage or is new, so storage is read once per
     * screen. A loaded setting with a null username counts as not stored and is replaced by
     * getNewUserSetting.
     */
    private UserSetting getUserSetting(){
        if(mUserSetting != null){
            return mUserSetting;
        }
        UserSetting ret = UserSettingInfoStorage.getInstance().getUserSetting(mRoomId);
        if(ret.username != null){
            this.mUserSetting = ret;
        }else{
            this.mUserSetting = UserSettingInfoStorage.getInstance().getNewUserSetting();
        }
       return mUserSetting; 
    }
    
    /**
     * Fills the member list with stored members or a placeholder, starts a background member sync,
     * then sets the name and notice summaries.
     */
    private void initBaseChatRoomView(){
        LogUtil.d(TAG, "initBaseChatRoomView");
        iPreferenceScreen = getIPreferenceScreen();
        mConactArchListPref = (ContactListExpandPreference)iPreferenceScreen.getBasePreference("roominfo_contact_anchor");
        mConactArchListPref.setExpandArch(iPreferenceScreen, mConactArchListPref.getKey());
        ArrayList<IMMember> members = this.getChatroomMembers();
       
        syncContactListPref(members);
        // 设置群名称
        this.setRoomBaseInfo();
        iPreferenceScreen.getBasePreference("room_upgrade_entry").setSummary(R.string.room_upgrade_entry_maxcount_summary_normal);
    }
    
    /**
     * 同步List数据
     */
    private void syncContactListPref(ArrayList<IMMember> members){
        // Non-owners can neither invite nor remove, and an owner alone (size 1) may only invite.
        // For example, an owner with two other members (size 3) gets both.
        if(!this.isGroupOwner()){
            mConactArchListPref.setCanInvite(false).setRemovable(false);
        }else if(members.size() == 1){
            // 有邀请但是不能移除
            mConactArchListPref.setCanInvite(true).setRemovable(false);
        }else{
            mConactArchListPref.setCanInvite(true).setRemovable(true);
        }
        // 设置
        mConactArchListPref.setChattingMembers(mRoomId, members);
    }
    
    
    /**
     * A null or empty result becomes a one-member list holding this client's account, so the list
     * is never empty. The sync started here reports back through OnChatroomMemberRefresh.
     */
    private ArrayList<IMMember> getChatroomMembers(){
        // 初始化群成员
        ArrayList<IMMember> members = (ArrayList<IMMember>) SQLiteManager.getInstance().queryGroupMembersByGroupId(mRoomId);
        if(members ==null || members.isEmpty()){
            members = new  ArrayList<IMMember>();
            IMMember mem = new IMMember();
            mem.setBelong(mRoomId);
            mem.setVoipAccount(Global.clientInfo().getVoipAccount());
            members.add(mem);
        }
        ChatroomMemberSyncHelper.getIHelper().doSyncChatroomMember(mRoomId, this);
        
        return members;
    }
    
    /**
     * With no stored group nothing is changed, so the summaries keep their XML defaults.
     */
    private void setRoomBaseInfo(){
        IMGroup group = getGroup();
        if(group != null){
            SignaturePreference roomName = (SignaturePreference)iPreferenceScreen.getBasePreference("room_name");
            roomName.setSummary(getGroup().getName());
            Preference  roomNotice = iPreferenceScreen.getBasePreference("room_notice");
            roomNotice.setSummary(group.getDeclared());
            iPreferenceScreen.notifyDataSetChanged();
        }
        
    }
    
    /**
     * The notice editor's reply is handled for any non-null data whatever the result code; every
     * other request needs RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d("onActivityResult: requestCode=" + requestCode + ", resultCode="+ resultCode + ", data=" + data);
        if(requestCode == REQUEST_CODE_EDIT_DECLARED){
            if(data == null)
               return;
        }else if (resultCode != RESULT_OK) {
            LogUtil.d("onActivityResult: bail due to resultCode=" + resultCode);
            return;
        }
        switch (requestCode) {
        // The picker's extras, including "extra_members", are forwarded together with the group id
        // to the screen that sends the invitation.
        case REQUEST_CODE_CAPABILITY_MEMBER: {
            if (data.hasExtra("extra_members")) {
                final Bundle extras = data.getExtras();
                Intent intent = new Intent(this, GroupInviteMembers.class);
                intent.putExtras(extras);
                intent.putExtra("group_id", mRoomId);
                startActivityForResult(intent, REQUEST_CODE_INVITE_MEMBER);
            }
            break;
        }
        case REQUEST_CODE_INVITE_MEMBER: {
            // When invitees need not consent they join at once, so the members are reloaded both
            // through ContactService and through the sync helper.
            if(data.hasExtra(GroupInviteMembers.IS_NEED_SURE)){
                boolean isNeedSure = data.getBooleanExtra(GroupInviteMembers.IS_NEED_SURE, false);
                // 如果不需要成员同意
                if(!isNeedSure){
                    // 重新加载群成员
                    this.showConnectionProgress(CCPProgressDialog.STYLE_DIALOG, this.mRoomName);
                    ContactService.getInstance().doQueryGroupMembersWithGroupId(GroupInfoUI.this, mRoomId);
                    ChatroomMemberSyncHelper.getIHelper().doQueryChatroomMembers(mRoomId, this);
                }
            }
            break;
        }
        case REQUEST_CODE_EDIT_DECLARED: {
            String  desc = data.getStringExtra("com.brinofen.sinldo_declared");
            // An empty notice is ignored without a request or a message.
            if(!TextUtils.isEmpty(desc)){
                this.showConnectionProgress(CCPProgressDialog.STYLE_DIALOG, getString(R.string.right_button_modify_group));
                IMGroup group = this.getGroup();
                group.setDeclared(desc);
                mModifyToast = R.string.toast_modify_declared;
                ContactService.getInstance().doModifyGroup(this, group);
            }
            break;
        }

        }
    }
    /**
     * remove 请求
     */
    public void doRemoveMember(String... members){
        ChatroomMemberSyncHelper.getIHelper().doDeleteChatroomMember(this, mRoomId, this, members);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending helper work is cancelled when the screen is destroyed.
        ChatroomMemberSyncHelper.getIHelper().cancle();
    }
    
    /**
     * Updates for another room are ignored; for this room the invite and remove rights are worked
     * out again from the new list and the summaries are refreshed.
     */
    @Override
    public void OnChatroomMemberRefresh(String roomId,
            List<IMMember> listMember) {
        if(mRoomId.equals(roomId)){
            this.syncContactListPref((ArrayList<IMMember>) listMember);
            this.setRoomBaseInfo();
            iPreferenceScreen.notifyDataSetChanged();
        }
    }


    @Override
    public void OnChatroomRemoveMember(String roomId, String... removedMembers) {
        // Re-reads the members from the database instead of using removedMembers, so the helper is
        // expected to have already updated the stored rows.
        List<IMMember> listMember = SQLiteManager.getInstance().queryGroupMembersByGroupId(this.mRoomId);
        
        mConactArchListPref.setChattingMembers(mRoomId, listMember);
    }

}
