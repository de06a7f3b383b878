/*
 * Runs the screen where the user enters an SMS verification code after giving a mobile number, for
 * registration or login, or for a password reset. onCreate reads the launch extras and builds the
 * views through initView, which also starts a 30-second countdown before a new code can be
 * requested. A code can be typed, passed in with the launching intent, or filled in by an SMS
 * content observer. Next, the IME action or Enter leads to handleVerifyPurpose, which either
 * starts a password reset or sends the verification. Server replies come back through onUpdateUI
 * and are told apart by their type or request key. Several methods share mContactMobile and strip
 * the country code from it in place.
 */
package com.brinofen.sinldo.ui.account.mobile;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brinofen.sinldo.CASApplication;
import com.brinofen.sinldo.R;
import com.brinofen.sinldo.core.ContactService;
import com.brinofen.sinldo.core.io.FileAccessor;
import com.brinofen.sinldo.core.platformtools.BitmapUtil;
import com.brinofen.sinldo.core.platformtools.FileOperation;
import com.brinofen.sinldo.core.tools.Utils;
import com.brinofen.sinldo.model.AccountInfo;
import com.brinofen.sinldo.model.AuthCode;
import com.brinofen.sinldo.model.ClientAuthInfo;
import com.brinofen.sinldo.model.Document;
import com.brinofen.sinldo.sqlite.SQLiteManager;
import com.brinofen.sinldo.ui.CASActivity;
import com.brinofen.sinldo.ui.CCPAppManager;
import com.brinofen.sinldo.ui.LauncherUI;
import com.brinofen.sinldo.ui.account.AuthCodeContentObserver;
import com.brinofen.sinldo.ui.account.RegByMobileSetPwdUI;
import com.brinofen.sinldo.ui.base.CCPFormInputView;
import com.brinofen.sinldo.ui.base.DialogManager;
import com.brinofen.sinldo.ui.plugin.CCPSubMenuHelper;
import com.brinofen.sinldo.ui.plugin.menu.ActionMenu;
import com.brinofen.sinldo.ui.preference.CCPPreferenceSettings;
import com.brinofen.sinldo.ui.preference.CCPPreferences;
import com.brinofen.sinldo.utils.GenerateUtils;
import com.brinofen.sinldo.utils.Global;
import com.brinofen.sinldo.utils.Global.RequestKey;
import com.brinofen.sinldo.utils.ImageUtil;
import com.brinofen.sinldo.utils.LogUtil;
import com.brinofen.sinldo.utils.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InvalidClassException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 填写一键注册验证码界面
 *
 */
public class MobileVerifyUI extends CASActivity implements AuthCodeContentObserver.OnAuthCodeListener{
	/**
	 * Log tag derived from the class, passed to LogUtil calls such as the one in initView.
	 */
	public static final String TAG = LogUtil.getLogUtilsTag(MobileVerifyUI.class); 
	/**
	 * Login type from the launch extras, replaced by the type in an AuthCode reply; checkLoginType
	 * compares it with mMobileVerifyPurpose, and only type 0 uploads an avatar after activation.
	 */
	private int mLoginType;
	private EditText mAuthCodeEt;
	private String mContactMobile;
	private CCPFormInputView mAuthCodeInputView;
	private TextView mMobileVerifyResend;
	private TextView mMobileVerifyCounting;
	private ScrollView mScrollView;
	private TextView mContactVerifyHint;
	/**
	 * Created anew by each initTimer call that finds no countdown running, and set to null by
	 * cancleTimer.
	 */
	private Timer mTimer; 
	/**
	 * Set true when initTimer schedules a countdown and false when the timer is cancelled; while
	 * true, initTimer starts nothing new.
	 */
	private boolean mTimerRunning = false;
	/**
	 * Countdown length in seconds; each tick lasts one second.
	 */
	private int mTimeLimit = 30;
	/**
	 * Seconds still left in the countdown. initTimer resets it to mTimeLimit, and each tick
	 * decrements it.
	 */
	private long mTime = 0;
	private TextView mContactVerifyTip;
	private String[] mAuthContent;
	private Button mNextBtn;
	/**
	 * Registered only when no code came with the launching intent; onDestroy unregisters it when
	 * non-null.
	 */
	private AuthCodeContentObserver mContentObserver;
	/**
	 * Holds the last code that was passed in, auto-filled or read when Next, Done or Enter submitted
	 * it; it is sent along with password updates.
	 */
	private String mAuthSmsCode;
	private String mContryCode;
	// 界面验证原因
	private int mMobileVerifyPurpose;

	private String mClientPass;

	/**
	 * Empty until a password comes back on request code 2; once set, handlerRegSetPwd skips the
	 * password screen and sends the update directly.
	 */
	private String mResetPwd;

	private String mClientNickName;

	/**
	 * Together with mLoginType 0, decides whether the picture from getSelfBitmap is uploaded after
	 * activation.
	 */
	private boolean mHasAvatar;

	@Override
	protected void onUpdateUI(Document data) throws Exception {
		// An AuthCode reply adopts the server's login type and restarts the countdown UI, unless a
		// countdown is already running.
		if (data instanceof AuthCode) {
			AuthCode authCode = (AuthCode) data;
			mLoginType = authCode.getType();
			handleNewIntent();
		} else if(RequestKey.KEY_CLIENT_REG_AUTH.equals(data.getRequestKey())){
			ClientAuthInfo clientAuth = (ClientAuthInfo) data;
			// If the reply has no user id, the mobile number stands in for it, so the stored
			// record always has an id.
			if (TextUtils.isEmpty(clientAuth.getUserid())) {
				clientAuth.setUserid(mContactMobile);
			}
			SQLiteManager.getInstance().saveTableAfterAuth(clientAuth);
			CASApplication.getInstance().setClientAuthInfo(clientAuth);
			Global.IsActive = true;
			try {
				CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_REGIST_ISACTIVE, Global.IsActive, true);
				CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_REGIST_MOBILE, mContactMobile, true);
				
				// The password is stored only after GenerateUtils.cryptosPass transforms it, and
				// only when the launch intent supplied one.
				if(mClientPass != null) {
					String pass = GenerateUtils.cryptosPass(mClientPass);
					CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_CONTACT_BACKUP_VALIDATE, pass, true);
				}
			} catch (InvalidClassException e) {}
			
			// Uploads the nickname for login type 0, with the avatar when one was chosen; getSelfBitmap
			// may return null when the temporary avatar file is missing.
			if(mLoginType == 0)
				doUploadUserInfo(mHasAvatar ? ImageUtil.bitmapToBytes(getSelfBitmap()) : null);
			
	        CCPAppManager.handleActiveAction(this, clientAuth);
			// 成功以后跳转到主界面
			Intent intent = new Intent(this, LauncherUI.class);
			intent.putExtra(CCPPreferenceSettings.SETTINGS_REGIST_ISACTIVE.getId(), Global.IsActive);
			startActivity(intent);
			setResult(RESULT_OK);
			finish();
		} else if (RequestKey.KEY_UPDATEPWD.equals(data.getRequestKey())) {
			ToastUtil.showMessage("重置密码成功");
			finish();
			startActivity(new Intent(getApplicationContext(),LauncherUI.class));
		}
	}
	
	/**
	 * Sends the profile through ContactService; a single space stands in for the signature and for
	 * a missing nickname, and an icon is attached only when bytes exist, tagged as png.
	 */
	private void doUploadUserInfo(byte[] data){
		AccountInfo info = new AccountInfo();
		info.setSignature(" ");
		info.setDisplayName(TextUtils.isEmpty(mClientNickName) ? " ": mClientNickName);
		
		if(data !=null) {
			info.setIcon(data);
			info.setPhototag("png");
		}
		
		ContactService.getInstance().doSaveAccountInfo(this,info);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.mobile_verify_ui;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses getExtras() without a null check, so the launching intent must carry extras.
		mContactMobile = getIntent().getExtras().getString("bindmcontact_mobile");
		mLoginType = getIntent().getExtras().getInt("login_type");
		mContryCode = getIntent().getExtras().getString("country_code");
		mMobileVerifyPurpose = getIntent().getIntExtra("mobile_verify_purpose", 0);
		mAuthSmsCode = getIntent().getStringExtra("SuIntent_sms_code");
		mClientPass = getIntent().getStringExtra("kintent_password");
		mClientNickName = getIntent().getStringExtra("kintent_nickname");
		mHasAvatar = getIntent().getBooleanExtra("kintent_hasavatar", false);
		
		initView();
    	
    	if (mAuthSmsCode != null) {
			mAuthCodeEt.setText(mAuthSmsCode);
			checkLoginType();
		} else {
			mContentObserver = new AuthCodeContentObserver(this,
					new Handler(), this);
	    	getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true,
	    			mContentObserver);
		}
      
    	setActionBarTitle(R.string.bind_mcontact_title_verify);
        // Registered after initView, which installs a handler that only returns true, so the back
        // item leads to goBack.
        setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                goBack();
                return true;
            }
        });
	}

    /**
     * 等录类型检查
     * @return 
     */
    private boolean checkLoginType() {
    	// Returns true when login type and purpose match. For 0 against 1, or 1 against 0, it
    	// shows a confirm dialog whose OK continues along another path. Any other mismatch, such
    	// as purpose 2, returns false with no dialog; this is why the Next button also lets
    	// purpose 2 through.
    	boolean normal = true;
    	if (mLoginType != mMobileVerifyPurpose) {
			if (mLoginType == 0 && mMobileVerifyPurpose == 1) {
				DialogManager.showDialog(MobileVerifyUI.this, "", getString(R.string.loginby_new_mobile_need_reg), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						handlerRegSetPwd(1);
					}

				}, null);
			} else if (mLoginType == 1  && mMobileVerifyPurpose == 0) {
				DialogManager.showDialog(MobileVerifyUI.this, "", getString(R.string.bind_mcontact_already_bind_relogin),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						handleVerifyPurpose(null);
					}
				}, null);
			}
			normal = false;
		}
		return normal;
	}

    /**
     *  密码设置
     */
	protected void handlerRegSetPwd(int flag) {
		// The flag is used as the request code. With flag 1, onActivityResult goes on to
		// verification; with flag 2, it updates the password. Flag 2 also adds a hint to the
		// password screen.
		if(TextUtils.isEmpty(mResetPwd)) {
			Intent intent = new Intent(this, RegByMobileSetPwdUI.class);
			intent.putExtra("set_password", true);
			if(flag == 2) intent.putExtra("setintent_hint", getString(R.string.settings_modify_password_tip));
			startActivityForResult(intent, flag);
		} else {
			ContactService.getInstance().doUpdatePwd(this, getMobile(), mAuthSmsCode, mResetPwd, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtil.d("onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);
		// Request code 1 needs RESULT_OK. Any other code needs only non-null data and ignores the
		// result code.
		if(requestCode == 1) {
			if (resultCode != RESULT_OK) {
				LogUtil.d("onActivityResult: bail due to resultCode=" + resultCode);
				return;
			}
		} else {
			if (data == null) {
				return;
			}
		}
		if(requestCode == 1) {
			String pass = data.getStringExtra("kintent_password");
			handleAuthRequest(pass);
		} else if(requestCode == 2) {
			// The password is kept in mResetPwd so a later handlerRegSetPwd call sends the update
			// without asking again.
			mResetPwd = data.getStringExtra("kintent_password");
			ContactService.getInstance().doUpdatePwd(this, getMobile(), mAuthSmsCode, mResetPwd, 0);
		}
	}

    private void initView() {
		LogUtil.d(TAG, "init getintent mobile:" + mContactMobile);
		mAuthCodeInputView = (CCPFormInputView) findViewById(R.id.bind_mcontact_verify_num);
		mAuthCodeInputView.setFormInputViewImeOptions();
		mAuthCodeInputView.setFormInputViewInputTypeForPhone();
    	mAuthCodeEt = mAuthCodeInputView.getFormInputEditView();
    	mMobileVerifyResend = (TextView) findViewById(R.id.mobileverify_resend_bt);
    	mMobileVerifyCounting = (TextView) findViewById(R.id.mobileverify_counting_tv);
		mContactVerifyHint = (TextView) findViewById(R.id.bind_mcontact_verify_hint);
		// The hint is set before formatting, so it shows the number as it was passed in; the field
		// is cleaned afterwards.
		mContactVerifyHint.setText(mContactMobile);
		mContactMobile = formatMobileNumber(mContactMobile);
		mMobileVerifyResend.setText(R.string.mobileverify_resend);
    	mContactVerifyTip = (TextView) findViewById(R.id.bind_mcontact_verify_tip);
    	mNextBtn = (Button) findViewById(R.id.next_btn);
    	mScrollView = (ScrollView) findViewById(R.id.scroll);
    	mAuthContent = getResources().getStringArray(R.array.sms_content);
 		String tip = getString(R.string.regbymobile_reg_input_verify_tip);
 		mContactVerifyTip.setText(Html.fromHtml(tip));
 		InputFilter[] filters = new InputFilter[] {new MobileInputFilter()};
 		mMobileVerifyCounting.setVisibility(View.VISIBLE);
 		// Shows the full 30 seconds before the first tick arrives one second later.
 		mMobileVerifyCounting.setText(getResources().getQuantityString(
    			R.plurals.mobileverify_send_code_tip, mTimeLimit, mTimeLimit));
 		initTimer();
    	mAuthCodeEt.setFilters(filters);
    	mNextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mAuthSmsCode = mAuthCodeEt.getText().toString();
				// Unlike the IME and Enter handlers, Next runs checkLoginType first, and it goes
				// ahead only on a match or for purpose 2.
				if (checkLoginType() || mMobileVerifyPurpose == 2) {
					handleVerifyPurpose(mClientPass);
				}
			}
		});
    	// Next and resend start disabled. The text watcher enables Next, and the countdown's end
    	// enables resend.
    	mNextBtn.setEnabled(false);
    	setAuthCodeInputListener();
    	mMobileVerifyResend.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			handleMobileResend();
    		}
    	});
    	mMobileVerifyResend.setEnabled(false);
    	mMobileVerifyResend.setVisibility(View.GONE);
    	setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return true;
            }
        });
	}

    /**
     * 显示重新发送短信的菜单
     */
    protected void handleMobileResend() {
    	CCPSubMenuHelper menuHelper = new CCPSubMenuHelper(MobileVerifyUI.this);
    	menuHelper.setOnCreateActionMenuListener(new ActionMenu.OnCreateActionMenuListener() {
    		@Override
    		public void OnCreateActionMenu(ActionMenu menu) {
    			menu.add(0, R.string.mobileverify_resend);
    		}
    	});
    	menuHelper.setOnActionMenuItemSelectedListener(new ActionMenu.OnActionMenuItemSelectedListener() {
    		public void OnActionMenuSelected(MenuItem menu, int position) {
    			// The item with id 0 requests a new code through doRegister for the number without
    			// its country code.
    			switch (menu.getItemId()) {
    			case 0 : 
    				ContactService.getInstance().doRegister(MobileVerifyUI.this, getMobile(), 0);
    				break;
    			}
    		}
    	});
    	menuHelper.show();
    }

    /**
     * 注册验证码监听
     */
    private void setAuthCodeInputListener() {
    	mAuthCodeEt.setTextSize(15);
    	mAuthCodeEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// A non-empty code enables Next and enlarges the text from 15 to 24. Clearing the
				// field reverses both.
				if(mAuthCodeEt.getText() != null && mAuthCodeEt.getText().toString().length() > 0) {
					mNextBtn.setEnabled(true);
					mAuthCodeEt.setTextSize(24);
				}
				else {
					mNextBtn.setEnabled(false);
					mAuthCodeEt.setTextSize(15);
				}
				mAuthCodeEt.setGravity(Gravity.CENTER_VERTICAL);
			}
		});
    	
    	mAuthCodeEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done or Next on the soft keyboard submits at once, without checkLoginType.
				if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
					mAuthSmsCode = mAuthCodeEt.getText().toString();
					handleVerifyPurpose(mClientPass);
					return true;
				}
				return false;
			}
		});
    	mAuthCodeEt.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					mAuthSmsCode = mAuthCodeEt.getText().toString();
					handleVerifyPurpose(mClientPass);
					return true;
				}
				return false;
			}
    	});
    }
    
    /**
     * 发送验证码验证
     * @param pass
     */
    private void handleVerifyPurpose(String pass) {
		// Purpose 2 goes through the password screen, which has request code 2, before any server
		// call. All other purposes verify the code directly.
		if(mMobileVerifyPurpose == 2) {
			handlerRegSetPwd(2);
		} else {
			handleAuthRequest(pass);
		}
    }

    /**
     * 发送认证
     * @param pass
     */
    protected void handleAuthRequest(String pass) {
    	hideSoftKeyboard();
    	String seccode = mAuthCodeEt.getText().toString();
		// An empty code only shows a toast, and no request is sent.
		if(TextUtils.isEmpty(seccode)) {
			ToastUtil.showMessage(R.string.verify_seccode_tip);
		} else {
			ContactService.getInstance().doRegisterVerify(this, getMobile(), seccode,pass, mLoginType);
		}
	}
    
    /**
     * Also strips a leading country code from mContactMobile itself, so later reads see the
     * shortened number.
     */
    private String getMobile() {
        if(mContactMobile != null && mContryCode != null && mContactMobile.startsWith(mContryCode)) {
        	mContactMobile = mContactMobile.substring(mContryCode.length());
        }
		return mContactMobile;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(KeyEvent.KEYCODE_BACK == keyCode) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void goBack() {
		hideSoftKeyboard();
    	// Only purpose 0 asks for confirmation. The first button finishes the screen, and the
    	// second keeps the user waiting for the code.
    	if(mMobileVerifyPurpose == 0) {
    		DialogManager.showDialog(this, "", getString(R.string.mobile_verify_cancel_tip), 
    				getString(R.string.mobile_verify_cancel_tip_back), getString(R.string.mobile_verify_cancel_tip_wait), 
    				new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}, 
    				new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
    	} else {
    		finish();
    	}
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            String notify = intent.getStringExtra("notification_type");
        	// Only the no_reg_notification type restarts the countdown UI; other intents change
        	// nothing.
        	if(notify != null && notify.equals("no_reg_notification")) {
        		handleNewIntent();
        	}
        }
    }

	private void handleNewIntent() {
		mMobileVerifyResend.setEnabled(false);
		mMobileVerifyCounting.setVisibility(View.VISIBLE);
		mMobileVerifyCounting.setText(getResources().getQuantityString(
    			R.plurals.mobileverify_send_code_tip, mTimeLimit, mTimeLimit));
		mMobileVerifyResend.setVisibility(View.GONE);
		// If a countdown is still running, initTimer does nothing, so the displayed 30 is replaced
		// by the next tick of the running count.
		initTimer();
		ToastUtil.showMessage(R.string.mobile_code_sended);
	}
	
    @Override
	protected void onDestroy() {
    	if(mContentObserver != null) {
    		getContentResolver().unregisterContentObserver(mContentObserver);
    		mContentObserver = null;
    	}
    	cancleTimer();
		super.onDestroy();
	}

	private void initTimer() {
		if(!mTimerRunning) {
			mTimerRunning = true;
			mTimer = new Timer();
			mTime = mTimeLimit;
			CountTimerTask task = new CountTimerTask();
			// The first tick comes one second after scheduling, and one follows every second after
			// that.
			mTimer.schedule(task, 1000, 1000);
		}
	}
	
    public static String formatMobileNumber(String number) {
	    // Removes dots, hyphens and spaces, so "123-456 7890" becomes "1234567890". Null or empty
	    // input gives "".
	    return TextUtils.isEmpty(number) ? "" : number.replaceAll("[\\.\\-\\ ]", "").trim();
	}
	
	public class CountTimerTask extends TimerTask {
		
		public CountTimerTask() {
		}

		@Override
		public void run() {
			// run executes on the Timer thread, so the view update is posted to the view's UI
			// thread.
			mMobileVerifyCounting.post(new Runnable() {

				@Override
				public void run() {
					handleViewCounting();
				}
			});			
		}
		
		protected void handleViewCounting() {
			mTimerRunning = true;
			// Starting from 30, ticks show 29 down to 0. The next tick sees 0, stops the timer and
			// shows the resend link instead.
			if(mTime > 0) {
				mTime--;
				mMobileVerifyCounting.setText(getResources().getQuantityString(
						R.plurals.mobileverify_send_code_tip, (int)mTime, (int)mTime));
			} else {
				cancleTimer();
				mMobileVerifyCounting.setVisibility(View.GONE);				
				mMobileVerifyResend.setVisibility(View.VISIBLE);
				mMobileVerifyResend.setEnabled(true);
				mMobileVerifyResend.setText(R.string.mobileverify_nocode);
			}
		}
	}
	
	private void cancleTimer() {
		mTimerRunning = false;
		if(mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	/**
	 * Each edit to the code field is replaced by whatever Utils.filterChar returns for the
	 * inserted text.
	 */
	public static class MobileInputFilter implements InputFilter {
		
		@Override
		public CharSequence filter(CharSequence source, int start,
				int end, Spanned dest, int dstart, int dend) {
			return Utils.filterChar(source);
		}
	}

	@Override
	public void onAuthCode(String auth) {
		// Called by the SMS observer. It fills the field, moves the cursor to the end and runs
		// checkLoginType, which on a match sends nothing, so the user still taps Next.
		mAuthSmsCode = auth;
		mAuthCodeEt.setText(auth);
		mAuthCodeEt.setSelection(mAuthCodeEt.getText().toString().length());
		checkLoginType();
	}
	
	/**
	 * 获取选中的头像
	 */
	private Bitmap getSelfBitmap(){
		Bitmap bitmap = null;
		// 先读取本地拷贝照片作为预览图片
		File tempFile = new File(FileAccessor.CCP_AVATAR, "temp.avatar");
		// The avatar path comes from the MD5 name of the mobile number's bytes, which also names a
		// directory under FileAccessor.CCP_AVATAR; the directory is created if absent.
		String avatarMd5 = FileAccessor.getFileNameMD5(mContactMobile
				.getBytes());
		String avatarDir = FileOperation.getMD5FileDir(FileAccessor.CCP_AVATAR,
				avatarMd5);
		File dirAvatar = new File(avatarDir);
		if (!dirAvatar.exists()) {
			dirAvatar.mkdirs();
		}
		File avatar = new File(dirAvatar, avatarMd5);
		if (avatar != null && avatar.exists()) {
			// deleteOnExit only marks the old file; saveBitmapToLocal then writes to the same
			// path.
			avatar.deleteOnExit();
		}
		try {
			// If temp.avatar is missing, the exception is printed and null is returned, so no icon
			// is attached.
			bitmap = BitmapUtil.decodeStream(new FileInputStream(tempFile));
			BitmapUtil.saveBitmapToLocal(avatar, bitmap);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

}
