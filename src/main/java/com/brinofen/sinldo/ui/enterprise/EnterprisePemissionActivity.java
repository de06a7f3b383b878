/*
 * Shows the user's enterprise membership state and lets a user with a pending invitation confirm
 * it; the outer activity is only a shell, and the nested fragment does the work. The fragment
 * reads the cached ClientAuthInfo from Global.clientInfo() and renders it in handleView. It
 * renders again when the invite broadcast arrives. The confirm button shows a progress dialog and
 * sends doConfirmInvite with the fragment as callback. On success, onUpdateUI writes the new
 * invite state to SQLite, refreshes the cached info, renders again and notifies the host listener.
 * The host activity must implement OnDepartmentClickListener unless it is LauncherUI.
 */
package com.brinofen.sinldo.ui.enterprise;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinofen.sinldo.CASApplication;
import com.brinofen.sinldo.R;
import com.brinofen.sinldo.core.ContactService;
import com.brinofen.sinldo.dialog.CCPProgressDialog;
import com.brinofen.sinldo.model.ClientAuthInfo;
import com.brinofen.sinldo.model.Document;
import com.brinofen.sinldo.sqlite.SQLiteManager;
import com.brinofen.sinldo.ui.BaseFragment;
import com.brinofen.sinldo.ui.CASActivity;
import com.brinofen.sinldo.ui.CCPAppManager;
import com.brinofen.sinldo.ui.LauncherUI;
import com.brinofen.sinldo.utils.Global;

/**
 * Supplies no layout id and ignores update results, so only EnterprisePemissionFragment below
 * renders anything.
 */
public class EnterprisePemissionActivity extends CASActivity{

    @Override
    protected void onUpdateUI(Document doc) throws Exception {
        
    }
    
    @Override
    protected int getLayoutId() {
        return 0;
    }
    
    /**
     * Also handles clicks on the confirm button; its view fields exist only after initResource has
     * run in onActivityCreated.
     */
    public static class EnterprisePemissionFragment extends BaseFragment implements View.OnClickListener{
        private TextView mCompanyName;
        private TextView mConfimTips;
        private TextView mContactAdmin;
        private LinearLayout mConpanyContent;
        private Button mConfimBtn;
        private boolean isActivityCreate = false;
        private Button mRetry;
        /**
         * Set in onAttach from the host activity; null when the host is LauncherUI.
         */
        public OnDepartmentClickListener mDepartmentPermissListener;
        /**
         * Created when a confirmation request starts and cleared in closeConnectionProgress.
         */
        private CCPProgressDialog mProgressDialog;
        /**
         * These four codes are compared with ClientAuthInfo.getCompanyInvite(); handleView
         * distinguishes 0, 1 and 2, and any other value only shows the company block.
         */
        public static final String TYPE_NON_ENTERPRISE = "0";   //非企业
        public static final String TYPE_ENTERPRISE_INVITED = "1";//企业未确认
        public static final String TYPE_WAIT_ENTERPRISE_CONFIM = "2";//等待企业审核
        public static final String TYPE_ENTERPRISE_BELONG = "3";//属于企业
        @Override
        protected int getLayoutId() {
            return R.layout.enterprise_pemission;
        }
        @Override
        protected void onUpdateUI(Document doc) throws Exception {
            // Request key KEY_ENTERPRISE_LIST_ACTION answers the invite confirmation sent from
            // onClick; the stored COMPANYINVITE option moves to TYPE_WAIT_ENTERPRISE_CONFIM before
            // the cached ClientAuthInfo is reloaded, so handleView reads the new state.
            if(Global.RequestKey.KEY_ENTERPRISE_LIST_ACTION.equals(doc.getRequestKey())){
                SQLiteManager.getInstance().updateClientAuthInfoOption("COMPANYINVITE", TYPE_WAIT_ENTERPRISE_CONFIM);
                ClientAuthInfo info = SQLiteManager.getInstance().queryClientAuthInfo();
                CASApplication.getInstance().setClientAuthInfo(info);
                handleView();
                // mDepartmentPermissListener stays null when the host is LauncherUI (onAttach
                // returns early), so only another host activity is told.
                if(mDepartmentPermissListener != null) {
                    mDepartmentPermissListener.OnEnterpriseInit();
                }
            }
            // Runs for every response key, so the dialog also closes when a different request
            // completes.
            closeConnectionProgress();
        }
        
        @Override
        public void onError(String requestKey, Exception e) {
            super.onError(requestKey, e);
            closeConnectionProgress();
        }

        @Override
        public void closeConnectionProgress() {
            super.closeConnectionProgress();
            // Nulling the field after dismissing lets both onUpdateUI and onError call this
            // without dismissing twice.
            if(mProgressDialog != null && mProgressDialog.isShowing()){
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        }
        
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // initResource must come first, because handleView dereferences the view fields it
            // assigns.
            if(!isActivityCreate){
                initResource();
                handleView();
                // The same action string is checked in handleReceiver, which renders the view
                // again when the broadcast arrives.
                registerReceiver(new String[]{"com.brinofen.sinldo.intent.CASIntent.INTENT_ENTERPRISE_INVITE"});
            }
        }
        
        
        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // LauncherUI is exempt from the interface requirement, and no listener is stored for
            // it.
            if(activity instanceof LauncherUI){
                return ;
            }
            try {  
                mDepartmentPermissListener = (OnDepartmentClickListener) activity;  
            } catch (ClassCastException e) {  
                // Any other host that lacks the interface fails at attach time with a message
                // naming the activity.
                throw new ClassCastException(activity.toString() + " must implement OnDepartmentClickListener");  
            }  
        }
        private void initResource(){
            mConpanyContent = (LinearLayout) findViewById(R.id.company_content);
            mCompanyName = (TextView) findViewById(R.id.company_name);
            mConfimTips = (TextView) findViewById(R.id.confim_tips);
            mContactAdmin = (TextView) findViewById(R.id.contact_admin);
            mConfimBtn = (Button) findViewById(R.id.confim_btn);
            mConfimBtn.setOnClickListener(this);
            mRetry = (Button) findViewById(R.id.enterprise_retry_invite);
        }
        
        /**
         * Re-reads Global.clientInfo() on every call, so it reflects whatever onUpdateUI last
         * cached. Example: code "1" shows the company block, the confirm button and the invite
         * tips, and hides retry. Code "2" hides the confirm button and shows the verification
         * text. Code "3" only shows the block and name, leaving the button's and tips' previous
         * state.
         */
        private void handleView(){
            ClientAuthInfo info = Global.clientInfo();
            // Retry is reset to visible on every render and is hidden again only in the invited
            // state.
            mRetry.setVisibility(View.VISIBLE);
            // A new listener replaces the old one on each render; it opens the web view with the
            // enterprise details title and URL from resources, with sharing turned off.
            mRetry.setOnClickListener(new View.OnClickListener() {
                
                @SuppressWarnings("static-access")
                @Override
                public void onClick(View v) {
                    Intent it = new Intent();
                    it.putExtra("title", CASApplication.getInstance().getResources().getString(R.string.enterprise_xiangqing));
                    it.putExtra("rawUrl", CASApplication.getInstance().getResources().getString(R.string.enterprise_ieasycall_url));
                    it.putExtra("showShare", false);
                    CCPAppManager.startActivity(CASApplication.getInstance(),".webview" , ".ui.tools.WebViewUI", it);
                }
            });
            // equals is called on the constant, so a null invite code falls into the else branch
            // rather than throwing.
            if(TYPE_NON_ENTERPRISE.equals(info.getCompanyInvite())){
                mConpanyContent.setVisibility(View.GONE);
                mContactAdmin.setVisibility(View.VISIBLE);
            }else{
                mConpanyContent.setVisibility(View.VISIBLE);
                mContactAdmin.setVisibility(View.GONE);
                if(TYPE_ENTERPRISE_INVITED.equals(info.getCompanyInvite())){
                    mConfimBtn.setVisibility(View.VISIBLE);
                    mConfimTips.setText(R.string.enterprise_invite_tips);
                    mRetry.setVisibility(View.GONE);
                }else if(TYPE_WAIT_ENTERPRISE_CONFIM.equals(info.getCompanyInvite())){
                    mConfimBtn.setVisibility(View.GONE);
                    mConfimTips.setText(R.string.examine_verify_in_enterprise);
                }
            }
            mCompanyName.setText(info.getCompanyName());
        }
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.confim_btn:
                // With no company id nothing happens: no dialog is shown and no request is sent.
                if(!TextUtils.isEmpty(Global.clientInfo().getCompanyId())){
                    mProgressDialog = CCPProgressDialog.showCCPProgressDialog(getActivity(), getString(R.string.progress_text_2), true, 0, null);
                    // Passing this routes the result to onUpdateUI on success or to onError on
                    // failure, and both close the dialog opened just above.
                    ContactService.getInstance().doConfirmInvite(this, Global.clientInfo().getCompanyId(), 1);
                }
                break;

            default:
                break;
            }
        }
        @Override
        protected void handleReceiver(Context context, Intent intent) {
            super.handleReceiver(context, intent);
            if ("com.brinofen.sinldo.intent.CASIntent.INTENT_ENTERPRISE_INVITE".equals(intent.getAction())) {
                handleView();
            }
        }
    }
}
