/*
 * Shows a password-only login for the mobile number saved in preferences, with that number's
 * stored avatar, and signs the user in. initView reads the saved number, or finishes at once if
 * there is none, then wires the password field, the keyboard-aware scroll view and the buttons.
 * Enter, the IME done/next actions and a tap on the login button all end in
 * ContactService.doRegisterVerify. The response arrives later in onUpdateUI, which stores the auth
 * info, the active flag, the number and a derived password check, then opens LauncherUI and closes
 * this screen.
 */
package com.brinofen.sinldo.ui.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinofen.sinldo.CASApplication;
import com.brinofen.sinldo.R;
import com.brinofen.sinldo.core.ContactService;
import com.brinofen.sinldo.core.io.FileAccessor;
import com.brinofen.sinldo.core.platformtools.BitmapUtil;
import com.brinofen.sinldo.core.platformtools.FileOperation;
import com.brinofen.sinldo.model.ClientAuthInfo;
import com.brinofen.sinldo.model.Document;
import com.brinofen.sinldo.sqlite.SQLiteManager;
import com.brinofen.sinldo.ui.CASActivity;
import com.brinofen.sinldo.ui.CCPAppManager;
import com.brinofen.sinldo.ui.LauncherUI;
import com.brinofen.sinldo.ui.base.CCPKeyboardUperView;
import com.brinofen.sinldo.ui.base.ResizeLayout;
import com.brinofen.sinldo.ui.plugin.CCPListMenuFactory;
import com.brinofen.sinldo.ui.preference.CCPPreferenceSettings;
import com.brinofen.sinldo.ui.preference.CCPPreferences;
import com.brinofen.sinldo.utils.GenerateUtils;
import com.brinofen.sinldo.utils.Global;
import com.brinofen.sinldo.utils.Global.RequestKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InvalidClassException;

/**
 * 登录(常用账户登录)
 */
public class LoginHistoryUI extends CASActivity implements
        android.view.View.OnClickListener,
        android.view.View.OnKeyListener,
        android.view.View.OnTouchListener,
        TextView.OnEditorActionListener,
        ResizeLayout.OnResizeLayoutSizeChangedListener {

    /**
     * The saved mobile number read in initView; it names the avatar file, is shown after a "+86 "
     * prefix, is sent as the account in the verify request and fills in a missing user id.
     */
    private String mUsername;
    private ImageView mLastAvatar;
    private View mForgetView;
    private SharedPreferences mPreferences;
    private Button mLoginBtn;
    private Button mCreateAccount;
    /**
     * Receives the fixed bottom view in initView and every height change reported by
     * mResizeLayout.
     */
    private CCPKeyboardUperView mKeyboardUperView;
    private ResizeLayout mResizeLayout;
    private EditText mLoginPass;
    private TextView mLoginAuto;

    @Override
    protected void onUpdateUI(Document doc) throws Exception {
        // Only the response with request key "101011" is handled; any other document leaves the
        // screen unchanged.
        if (doc.getRequestKey() == RequestKey.KEY_CLIENT_REG_AUTH) {
            ClientAuthInfo clientAuth = (ClientAuthInfo) doc;
            // The response can carry an empty user id, so the number the user logged in with is
            // used instead before anything is stored.
            if(TextUtils.isEmpty(clientAuth.getUserid()))
            	clientAuth.setUserid(mUsername);
            // The auth info is written to the database and set on the application before the
            // preferences are saved and before CCPAppManager and LauncherUI see it.
            SQLiteManager.getInstance().saveTableAfterAuth(clientAuth);
            CASApplication.getInstance().setClientAuthInfo(clientAuth);
            Global.IsActive = true;
            try {
                CCPPreferences.savePreference(
                        CCPPreferenceSettings.SETTINGS_REGIST_ISACTIVE,
                        Global.IsActive, true);
                CCPPreferences.savePreference(
                        CCPPreferenceSettings.SETTINGS_REGIST_MOBILE,
                        mUsername, true);
                // The password is read again from the field when the response arrives and is
                // stored only as the value GenerateUtils.cryptosPass returns, under the
                // contact-backup validate key.
                String password = mLoginPass.getText().toString();
                //保存本地登录密码验证到共享选项文件中
                String cvPass = GenerateUtils.cryptosPass(password);
                CCPPreferences
                        .savePreference(
                                CCPPreferenceSettings.SETTINGS_CONTACT_BACKUP_VALIDATE,
                                cvPass, true);
            } catch (InvalidClassException e) {
            }
            CCPAppManager.handleActiveAction(this, clientAuth);
            // 跳转到主界面
            Intent intent = new Intent(this, LauncherUI.class);
            // The active flag travels under the same key id that the preference was saved with.
            intent.putExtra(CCPPreferenceSettings.SETTINGS_REGIST_ISACTIVE.getId(), Global.IsActive);
            this.startActivity(intent);
            // RESULT_OK lets a caller waiting for a result see success as this
            // screen finishes.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login_history;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences are opened before initView, which reads the saved number through
        // CCPPreferences rather than through this field.
        mPreferences = getSharedPreferences(CCPAppManager.getSharePreferenceName(),
                Context.MODE_APPEND);
        initView();
    }

    /**
     * Builds the avatar path from the bytes of mUsername: FileAccessor.getFileNameMD5 gives the
     * file name and FileOperation.getMD5FileDir gives its directory under CCP_AVATAR. It returns
     * null when the directory or the file is missing, or when the file cannot be opened, so the
     * caller must check for null.
     */
    private Bitmap getSelfBitmap() {
        Bitmap selfBitmap = null;
        String fileNameMD5 = FileAccessor.getFileNameMD5(mUsername.getBytes());
        String dir = FileOperation.getMD5FileDir(FileAccessor.CCP_AVATAR, fileNameMD5);
        File dirFile = new File(dir);
        if (dirFile.exists()) {
            File file = new File(dirFile, fileNameMD5);
            if (file.exists()) {
                try {
                    selfBitmap = BitmapUtil.decodeStream(new FileInputStream(file));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        return selfBitmap;
    }

    /**
     * 初始化View界面
     */
    private void initView() {
        // With no saved number there is no account to log in as, so the screen finishes and none
        // of the listeners below are attached.
        mUsername = CCPPreferences.getSharedPreferences().getString(
                CCPPreferenceSettings.SETTINGS_REGIST_MOBILE.getId(),
                (String) CCPPreferenceSettings.SETTINGS_REGIST_MOBILE.getDefaultValue());
        mLastAvatar = (ImageView) findViewById(R.id.last_avatar);
        if (TextUtils.isEmpty(mUsername)) {
            finish();
        } else {
            Bitmap bitmap = getSelfBitmap();
            if(bitmap != null){
            	// Trims 5 pixels from every edge: a 100x100 avatar becomes the 90x90 region that
            	// starts at (5,5).
            	bitmap = Bitmap.createBitmap(bitmap, 5, 5, bitmap.getWidth()-10, bitmap.getHeight()-10, null, false);
            	mLastAvatar.setImageBitmap(bitmap);
            }
            mKeyboardUperView = (CCPKeyboardUperView) findViewById(R.id.scrollView);
            mLoginAuto = (TextView) findViewById(R.id.login_account_auto);
            mLoginPass = (EditText) findViewById(R.id.login_password_et);
            mForgetView = findViewById(R.id.login_foget_btn);
            mForgetView.setVisibility(View.VISIBLE);
            mCreateAccount = (Button) findViewById(R.id.login_create_account_btn);
            mLoginBtn = (Button) findViewById(R.id.login_btn);
            mResizeLayout = (ResizeLayout) findViewById(R.id.resize_lv);
            mLoginAuto.setText("+86 " + mUsername);

            mKeyboardUperView.setUperView(findViewById(R.id.fix_bottom_lv));
            mResizeLayout.setOnResizeLayoutSizeChangedListener(this);
            mLoginPass.setOnEditorActionListener(this);
            mLoginPass.setTransformationMethod(new PasswordTransformationMethod());
            mLoginPass.setOnKeyListener(this);
            // Keeps the login button enabled only while the password has at least one character;
            // the length check runs after every edit.
            mLoginPass.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (mLoginPass != null && mLoginPass.getText().toString().length() > 0) {
                        mLoginBtn.setEnabled(true);
                    } else {
                        mLoginBtn.setEnabled(false);
                    }
                }
            });

            mKeyboardUperView.setOnTouchListener(this);
            // Opens LoginUI with login_type 0 so a different account can be used; this screen is
            // not finished, so going back from LoginUI returns here.
            setActionMenuItem(0, getString(R.string.login_by_others), new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Intent intent = new Intent(LoginHistoryUI.this, LoginUI.class);
                    intent.putExtra("login_type", 0);
                    LoginHistoryUI.this.startActivity(intent);
                    return true;
                }
            });
            mLoginBtn.setOnClickListener(this);
            // The watcher fires only on edits, so the button is disabled here for the starting
            // empty field.
            if (mLoginPass.getText().toString().length() <= 0) {
                mLoginBtn.setEnabled(false);
            }
            mForgetView.setOnClickListener(this);
            mCreateAccount.setOnClickListener(this);
        }
    }

    /**
     * Shared path for the Enter key and the IME actions. With an empty password it returns false
     * and leaves the event unconsumed. Otherwise performClick runs the login_btn branch of onClick
     * exactly as a tap would, and true marks the event handled.
     */
    private boolean doLoginRequest() {
        boolean flag = false;
        if (mLoginPass.getText().toString().length() <= 0) {
            flag = false;
        } else {
            mLoginBtn.performClick();
            flag = true;
        }
        return flag;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            event.getAction();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the key-down of Enter triggers a login, so the matching key-up cannot send a second
        // request.
        return ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER))
                ? doLoginRequest() : false;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard is hidden for every editor action, including ones that do not start a
        // login.
        hideSoftKeyboard();
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:
            case EditorInfo.IME_ACTION_NEXT: {
                return doLoginRequest();
            }
        }
        return false;
    }

    @Override
    public void onResizeLayoutSizeChange(int h, int oldh) {
        // Passes both the new and the old height to the scroll view so it can react to the
        // keyboard opening or closing.
        mKeyboardUperView.onLayoutChange(h, oldh);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touching the scroll area hides the keyboard; returning false lets the view still handle
        // the touch, so scrolling keeps working.
        hideSoftKeyboard();
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn:
                hideSoftKeyboard();
                // The trimmed password is sent with mUsername, a null second argument and type 1;
                // the result comes back through onUpdateUI, or through the base class on failure.
                String clientPass = mLoginPass.getText().toString().trim();
                ContactService.getInstance()
                        .doRegisterVerify(this, mUsername, null, clientPass, 1);
                break;
            case R.id.login_foget_btn:
                CCPListMenuFactory.showListMenu(this);
                break;
            case R.id.login_create_account_btn:
                // Opens RegByMobileRegUI with login_type 0 and keeps this screen underneath it.
                Intent intent = new Intent(this, RegByMobileRegUI.class);
                intent.putExtra("login_type", 0);
                this.startActivity(intent);
                break;
        }
    }

}
