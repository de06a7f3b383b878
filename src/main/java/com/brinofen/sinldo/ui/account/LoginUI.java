/*
 * Shows a login form where the user types both the account number and the password, then signs in.
 * The login button stays disabled until both fields contain text, and only a tap on it calls
 * ContactService.doRegisterVerify, with the account captured at that moment. A successful response
 * reaches onUpdateUI, which stores the auth info, the active flag, the number and a derived
 * password check, then opens LauncherUI. A failed one reaches onError, which closes the progress
 * indicator.
 */
package com.brinofen.sinldo.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.brinofen.sinldo.CASApplication;
import com.brinofen.sinldo.R;
import com.brinofen.sinldo.core.ContactService;
import com.brinofen.sinldo.model.ClientAuthInfo;
import com.brinofen.sinldo.model.Document;
import com.brinofen.sinldo.sqlite.SQLiteManager;
import com.brinofen.sinldo.ui.CASActivity;
import com.brinofen.sinldo.ui.CCPAppManager;
import com.brinofen.sinldo.ui.LauncherUI;
import com.brinofen.sinldo.ui.base.CCPFormInputView;
import com.brinofen.sinldo.ui.plugin.CCPListMenuFactory;
import com.brinofen.sinldo.ui.preference.CCPPreferenceSettings;
import com.brinofen.sinldo.ui.preference.CCPPreferences;
import com.brinofen.sinldo.utils.GenerateUtils;
import com.brinofen.sinldo.utils.Global;
import com.brinofen.sinldo.utils.Global.RequestKey;

import java.io.InvalidClassException;

/**
 * 登录界面
 */
public class LoginUI extends CASActivity {

    private CCPFormInputView mAccountInputView;
    private CCPFormInputView mPasswordInputView;
    private EditText mAccountEdt;
    private EditText mPasswordEdt;
    private Button mLoginBtn;
    private int mLoginType;

    /**
     * Set from the account field each time login is tapped; onUpdateUI uses this captured value,
     * not the field's current text, as the stored mobile and the fallback user id.
     */
    private String mMobileNumber;

    @Override
    protected void onUpdateUI(Document doc) throws Exception {
        // Only the response with request key "101011" is handled here.
        if (doc.getRequestKey() == RequestKey.KEY_CLIENT_REG_AUTH) {
            ClientAuthInfo clientAuthInfo = (ClientAuthInfo) doc;
            if(TextUtils.isEmpty(clientAuthInfo.getUserid()))
            	clientAuthInfo.setUserid(mMobileNumber);
            SQLiteManager.getInstance().saveTableAfterAuth(clientAuthInfo);
            CASApplication.getInstance().setClientAuthInfo(clientAuthInfo);
            Global.IsActive = true;
            try {
                CCPPreferences.savePreference(
                        CCPPreferenceSettings.SETTINGS_REGIST_ISACTIVE,
                        Global.IsActive, true);
                CCPPreferences.savePreference(
                        CCPPreferenceSettings.SETTINGS_REGIST_MOBILE,
                        mMobileNumber, true);
                // Unlike the account, the password is read from the field when the response
                // arrives and is stored only as the value GenerateUtils.cryptosPass returns.
                String password = mPasswordEdt.getText().toString();
                //保存本地登录密码验证到共享选项文件中
                String cvPass = GenerateUtils.cryptosPass(password);
                CCPPreferences
                        .savePreference(
                                CCPPreferenceSettings.SETTINGS_CONTACT_BACKUP_VALIDATE,
                                cvPass, true);
            } catch (InvalidClassException e) {
            }
            // Storage comes first, then CCPAppManager, then LauncherUI with the active flag;
            // setResult(RESULT_OK) reports success to any caller before finish.
            CCPAppManager.handleActiveAction(this, clientAuthInfo);
            // 跳转到主界面
            Intent intent = new Intent(this, LauncherUI.class);
            intent.putExtra(CCPPreferenceSettings.SETTINGS_REGIST_ISACTIVE.getId(), Global.IsActive);
            this.startActivity(intent);
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onError(String requestKey, Exception ex) {
        // After the base class handles the failure, closeConnectionProgress is called so the user
        // can try again.
        super.onError(requestKey, ex);
        closeConnectionProgress();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarTitle(getString(R.string.login_title));
        // Read from the starting intent, defaulting to 0 when no value was passed.
        mLoginType = getIntent().getIntExtra("login_type", 0);
        initView();
        setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                goBack();
                return true;
            }
        });
    }

    private void initView() {
        mAccountInputView = (CCPFormInputView) findViewById(R.id.login_account_auto);
        mPasswordInputView = (CCPFormInputView) findViewById(R.id.login_password_et);
        mAccountEdt = mAccountInputView.getFormInputEditView();
        mPasswordEdt = mPasswordInputView.getFormInputEditView();
        mAccountEdt.requestFocus();
        // The account field is pre-filled only when the application's phone number is longer than
        // four characters, with its first three characters dropped: a 12-character value leaves
        // its last 9.
        String phoneNum = CASApplication.getInstance().getPhoneNumber();
        if(!TextUtils.isEmpty(phoneNum) && phoneNum.length()>4){
        	phoneNum  = phoneNum.substring(3);
        	mAccountEdt.setText(""+phoneNum);
        }
        mLoginBtn = (Button) findViewById(R.id.login_btn);
        // Starts disabled even when the account is pre-filled, because the password is still
        // empty.
        mLoginBtn.setEnabled(false);

        findViewById(R.id.login_foget_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showForgotPassword();
            }
        });
        
        // Both fields share one watcher, so any edit in either field rechecks both.
        mAccountEdt.addTextChangedListener(mInputViewTextWatcher);
        mPasswordEdt.addTextChangedListener(mInputViewTextWatcher);
        
        // DONE and NEXT are consumed and do nothing else, so login starts only from the button.
        mPasswordEdt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                    case EditorInfo.IME_ACTION_NEXT:
                        return true;
                }
                return false;
            }
        });

        mPasswordEdt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter key-downs in the password field are consumed; key-ups and other keys pass
                // through.
                return (keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN);
            }
        });

        mLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                String clientPass = mPasswordEdt.getText().toString().trim();
                // Both values are trimmed, and the account is kept in mMobileNumber for
                // onUpdateUI.
                mMobileNumber = mAccountEdt.getText().toString().trim();
                ContactService.getInstance().doRegisterVerify(LoginUI.this, mMobileNumber, null, clientPass, 1);
            }
        });
    }
    
    /**
     * Enables login only when both fields have text: an account of "a" with an empty password
     * leaves the button disabled.
     */
    protected void handleRegEnable(){
        if(mAccountEdt.getText().length()>0 && mPasswordEdt.getText().length()>0){
        	mLoginBtn.setEnabled(true);
        }else{
        	mLoginBtn.setEnabled(false);
        }
    }

    protected void showForgotPassword() {
        CCPListMenuFactory.showListMenu(this);
    }

    /**
     * Back goes through goBack and returns true, so the superclass never sees it; every other key
     * is passed to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * The keyboard is hidden before finish, so it does not stay open over the previous screen.
     */
    private void goBack() {
        hideSoftKeyboard();
        finish();
    }

    private final TextWatcher mInputViewTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            handleRegEnable();
        }
    };
}
