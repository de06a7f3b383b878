/*
 * Lets the user send a join request with a greeting for one group, and returns the outcome to the
 * caller through the activity result. onCreate wires the back and send menu items, then reads the
 * group id and permission from the intent. It then fills the editor with a greeting formatted from
 * a string template and the user's id, capped at 50 characters, and selects the inserted id.
 * Sending shows a progress dialog and calls doSayHiWithGroupPermission with this activity as
 * callback. onUpdateUI closes the dialog and, for the matching key, sets RESULT_OK and finishes.
 * Backing out by key or menu returns RESULT_CANCELED.
 */
package com.brinofen.sinldo.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.brinofen.phone.core.voice.util.Log4Util;
import com.brinofen.sinldo.R;
import com.brinofen.sinldo.core.ContactService;
import com.brinofen.sinldo.dialog.CCPProgressDialog;
import com.brinofen.sinldo.model.Document;
import com.brinofen.sinldo.sqlite.SQLiteManager;
import com.brinofen.sinldo.ui.CASActivity;
import com.brinofen.sinldo.ui.RegisterCASActivity;
import com.brinofen.sinldo.ui.base.CCPClearEditText;
import com.brinofen.sinldo.ui.plugin.ActionMenuItem;
import com.brinofen.sinldo.utils.Global;
import com.brinofen.sinldo.utils.ToastUtil;

public class ApplyWithGroupPermission extends CASActivity {

    private String mGroupId;
    private CCPClearEditText mApplyContent;
    /**
     * Read from the "group_permission" extra; a missing extra gives 0, which onUpdateUI treats as
     * a direct join.
     */
    private int mPermission;
    private CCPProgressDialog mSayHiProgress;
    private String mGreetingContent;

    @Override
    protected void onUpdateUI(Document doc) throws Exception {
        // The dialog closes before the key check, so it closes for any response key.
        closeProgress();

        if (Global.RequestKey.KEY_SAY_HI_WITH_PERMISSON.equals(doc.getRequestKey())) {
            // For any other permission value the local joined flag stays unchanged; the caller
            // still gets RESULT_OK.
            if (mPermission == 0) {
                // 申请直接入群
                SQLiteManager.getInstance().updateGroupJoined(mGroupId, 1);
            }
            setResult(RESULT_OK);
            finish();
        }
    }
    
   

    private void closeProgress() {
        // The field is not cleared, so a later send simply replaces it with a new dialog.
        if (mSayHiProgress != null && mSayHiProgress.isShowing()) {
            mSayHiProgress.dismiss();
        }
    }

    @Override
    public void onError(String requestKey, Exception e) {
        super.onError(requestKey, e);
        closeProgress();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.apply_with_group_permission;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(R.string.apptitle_apply);
        
        setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                hideSoftKeyboard();
                setResult(RESULT_CANCELED);
                finish();
                return false;
            }
        });
        
        setActionMenuItem(0, getString(R.string.str_im_send), new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                hideSoftKeyboard();
                // Sent exactly as typed, including an empty string; the length filter keeps it at
                // 50 characters or fewer.
                String greeting = mApplyContent.getText().toString();
                mSayHiProgress = CCPProgressDialog.showCCPProgressDialog(ApplyWithGroupPermission.this,
                        getString(R.string.apptitle_apply), true, CCPProgressDialog.STYLE_DIALOG, null);
                ContactService.getInstance().doSayHiWithGroupPermission(ApplyWithGroupPermission.this, mGroupId, greeting);
                return true;
            }
        }, ActionMenuItem.ActionType.ACTION_TYPE_BUTTON);
        

        // Must run before setDefaultHiReason, which appends to mApplyContent; the filter is also
        // in place before the greeting is appended.
        initResourceRefs();

        handleIntent(getIntent());

        setDefaultHiReason();
    }

    private void initResourceRefs() {
        mApplyContent = (CCPClearEditText) findViewById(R.id.apply_content);
        // This cap of 50 matches the limit that setDefaultHiReason trims the default greeting to.
        InputFilter[] filters = { new InputFilter.LengthFilter(50) };
        mApplyContent.setFilters(filters);

    }

    private void handleIntent(Intent it) {
        mGroupId = it.getStringExtra("group_id");
        mPermission = it.getIntExtra("group_permission", 0);

        if (TextUtils.isEmpty(mGroupId)) {
            ToastUtil.showMessage(R.string.toast_group_Illegal);
            // finish() does not end onCreate, so the greeting is still filled in even for an
            // invalid id.
            finish();
        }
    }

    private void setDefaultHiReason() {
        // The current user's id is what fills the %s placeholder of the greeting template.
        String selfHiReason = Global.clientInfo().getUserid();
        if (TextUtils.isEmpty(selfHiReason)) {
            selfHiReason = "";
        }
        String template = getString(R.string.sendgreeting_content);
        // The template's length includes the two "%s" characters. Example: a 20-character template
        // and a 40-character id give 60, which is over 50. The id is cut to 30, so the result is
        // 18 + 30 = 48 characters.
        if (template.length() + selfHiReason.length() > 50) {
            selfHiReason = selfHiReason.substring(0, 50 - template.length());
        }
        // Text before the placeholder is copied unchanged by String.format, so this index is where
        // the id begins in mGreetingContent.
        int index = template.indexOf("%s");
        mGreetingContent = String.format(template, selfHiReason);
        mApplyContent.append(mGreetingContent);
        // Selects the inserted id so typing replaces it. Example: index 5, id length 8 and
        // greeting length 30 select characters 5 to 13. A template without %s gives -1, and
        // nothing is selected.
        if (index != -1 && index < mGreetingContent.length() && (selfHiReason.length() + index) <= mGreetingContent.length()) {
            Selection.setSelection(mApplyContent.getEditableText(), index, selfHiReason.length() + index);
        }
        mApplyContent.requestFocus();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        boolean handled = false;
        // Only the first back event is handled here; key repeats and all other keys go to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
            Log4Util.d("CASTelephone." + RegisterCASActivity.class.getSimpleName(), "keycode back , keyCode: " + keyCode);
            setResult(RESULT_CANCELED);
            finish();
            handled = true;
        }else{
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
