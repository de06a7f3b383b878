/*
 * Lets the user write an invitation message and choose whether invitees must consent, then sends
 * the invitation for one group. It is started with "group_id" and a comma-separated
 * "extra_members" string and closes with RESULT_CANCELED when either is missing or the user backs
 * out. The send button calls ContactService.doInviteGroupMembers, and on KEY_INVITE_JOIN_GROUP
 * success onUpdateUI returns RESULT_OK with IS_NEED_SURE, which the caller uses to decide whether
 * to reload members at once.
 */
package com.brinofen.sinldo.ui.group;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.core.ContactService;
import com.brinofen.sinldo.dialog.CCPAlertBuilder;
import com.brinofen.sinldo.dialog.CCPProgressDialog;
import com.brinofen.sinldo.model.Document;
import com.brinofen.sinldo.ui.CASActivity;
import com.brinofen.sinldo.ui.base.CCPClearEditText;
import com.brinofen.sinldo.ui.plugin.ActionMenuItem;
import com.brinofen.sinldo.utils.Global;
import com.brinofen.sinldo.utils.ToastUtil;

/**
 * 询问是否需要成员同意加群的UI</br>
 *
 */
public class GroupInviteMembers extends CASActivity{
    /**
     * Result extra key; its value is the checkbox state when the invitation was sent.
     */
    public static final String IS_NEED_SURE="isNeedSure";
    private CCPClearEditText mSayHiEdit;
    private TextView mMemberSpit;
    private String mGroupId;
    private CheckBox mCheckBox;
    /**
     * Ids split from "extra_members"; it stays null when the intent has no extras.
     */
    private String[] members;
    
    @Override
    protected void onUpdateUI(Document doc) throws Exception {
        // The result intent only carries IS_NEED_SURE back to the calling activity.
        if(Global.RequestKey.KEY_INVITE_JOIN_GROUP.equals(doc.getRequestKey())){

            Intent intent = new Intent(this, GroupDetailActivity.class);
            intent.putExtra(IS_NEED_SURE, mCheckBox.isChecked());
            setResult(RESULT_OK, intent);
            finish();
            closeConnectionProgress();
        }
        
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.group_invite;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setActionBarTitle(R.string.dialog_title_invite_info);
        setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                hideSoftKeyboard();
                setResult(RESULT_CANCELED);
                finish();
                return false;
            }
        });
        // The send action reads the checkbox at click time and uses the current message, or the
        // default when the message is empty.
        this.setActionMenuItem(Menu.NONE, getString(R.string.app_title_right_button), new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                hideSoftKeyboard();
                final boolean isNeedSure = mCheckBox.isChecked();
                // A checked box (consent needed) is sent as "0" and an unchecked one as "1".
                final String isNeedSureStr = isNeedSure ? "0":"1";
                showConnectionProgress(CCPProgressDialog.STYLE_DIALOG, getString(R.string.app_title_right_button));
                ContactService.getInstance().doInviteGroupMembers(GroupInviteMembers.this, mGroupId, getInviteDeclared(), isNeedSureStr, members);
                return true;
            }
        }, ActionMenuItem.ActionType.ACTION_TYPE_BUTTON);
        
        initResourceRefs();
        handleIntent(getIntent());
    }

    @Override
    public void onError(String requestKey, Exception ex) {
        super.onError(requestKey, ex);
        this.closeConnectionProgress();
    }
    
    /**
     * Empty text falls back to the default greeting, which is built from the client's user id.
     */
    protected String getInviteDeclared () {
        String declared = mSayHiEdit.getText().toString();
        if(TextUtils.isEmpty(declared)) declared = getString(R.string.invite_declared_default, Global.clientInfo().getUserid());
        return declared;
    }
    
    private void initResourceRefs(){
        mSayHiEdit = (CCPClearEditText)findViewById(R.id.say_hi_content);
        // Typed invitation messages are capped at 20 characters.
        InputFilter[] filters ={new InputFilter.LengthFilter(20)};
        mSayHiEdit.setFilters(filters);
        mCheckBox = (CheckBox)findViewById(R.id.checkbox);
        mMemberSpit = (TextView)findViewById(R.id.member_str);
    }
    
    /**
     * A missing or empty group id shows a toast and finishes. An empty member list shows a dialog
     * whose two buttons both cancel, and it returns before the default message is filled in.
     */
    private void handleIntent(Intent intent) {
        if(intent.hasExtra("group_id")){
            mGroupId = intent.getStringExtra("group_id");
        }
        if(TextUtils.isEmpty(mGroupId)){
            ToastUtil.showMessage(R.string.toast_group_Illegal);
            finish();
        }else{
            Bundle data = intent.getExtras();
            String result = null;
            if (data != null) {
                result = data.getString("extra_members");
                if(TextUtils.isEmpty(result)){
                    CCPAlertBuilder builder = new CCPAlertBuilder(this);
                    builder.setMessage(this.getString(R.string.fmt_invite_confirm))
                        .setPositiveButton(R.string.mobile_verify_cancel_tip_back,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        doCancleInviteMembers();
                                    }
                                })
                        .setNegativeButton(R.string.dialog_cancel_button,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        doCancleInviteMembers();
                                    }
                                });
                    builder.create().show();
                    return;
                }else{
                    // For example, "a,b" becomes ["a","b"], and the label lists their display
                    // names separated by commas.
                    members = result.split(",");
                    String memberStr = appendInviteName(members);
                    mMemberSpit.setText(this.getString(R.string.invite_member_list, memberStr));
                    
                }
                
            }
            mSayHiEdit.setText(this.getString(R.string.invite_declared_default, Global.clientInfo().getUserid()));
        }
        
      

    }
    
    
    /**
     * Looks up each id's display name and joins them with commas, adding a comma only after the
     * first name.
     */
    private String appendInviteName(String[] members){
        StringBuffer contactNamesplit = new StringBuffer();
        for(String mem : members){
            if(contactNamesplit.length()>0){
                contactNamesplit.append(",");
            }
            String name = Global.getContactDisplayName(mem);
            contactNamesplit.append(name);
        }
        
        return contactNamesplit.toString();
    }
    
    /**
     * RESULT_CANCELED makes GroupInfoUI skip the reply, since it needs RESULT_OK for invitation
     * results.
     */
    private void doCancleInviteMembers(){
        setResult(RESULT_CANCELED);
        finish();
    }
}
