/*
 * Runs the mobile-number sign-up screen. The user enters a nickname, a password and a mobile
 * number, may pick an avatar, and is then sent on to MobileVerifyUI once a verification code has
 * been requested. The next button asks ContactService to check the number. Replies come back
 * through onUpdateUI, which first confirms the number and starts registration, and later, on the
 * auth-code reply, opens a progress dialog and an SMS observer. Whichever finishes first, the
 * observer delivering a code or the progress bar filling up, calls handleAuthCodeReceiver, which
 * forwards only once before the screen finishes. Country lookups use two maps built in initView,
 * and avatar images arrive through onActivityResult.
 */
package com.brinofen.sinldo.ui.account;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.core.ContactService;
import com.brinofen.sinldo.core.io.FileAccessor;
import com.brinofen.sinldo.core.platformtools.BitmapUtil;
import com.brinofen.sinldo.dialog.CCPAlertBuilder;
import com.brinofen.sinldo.dialog.CCPAlertDialog;
import com.brinofen.sinldo.dialog.CCPProgressDialog;
import com.brinofen.sinldo.model.AuthCode;
import com.brinofen.sinldo.model.Document;
import com.brinofen.sinldo.ui.CASActivity;
import com.brinofen.sinldo.ui.account.mobile.MobileVerifyUI;
import com.brinofen.sinldo.ui.base.CCPFormInputView;
import com.brinofen.sinldo.ui.base.CCPFormMobileInputView;
import com.brinofen.sinldo.ui.base.DialogManager;
import com.brinofen.sinldo.ui.base.ResizeLayout;
import com.brinofen.sinldo.ui.tools.CameraUtils;
import com.brinofen.sinldo.utils.CheckUtil;
import com.brinofen.sinldo.utils.Global.RequestKey;
import com.brinofen.sinldo.utils.LogUtil;

import java.io.File;
import java.util.HashMap;

/**
 * 手机注册界面
 */
public class RegByMobileRegUI extends CASActivity {

    public static final String TAG = LogUtil.getLogUtilsTag(RegByMobileRegUI.class);

    /**
     * Maps a dialling code without its leading sign to the first country name listed for it in
     * R.string.country_code. It is filled in initView and read whenever the typed code changes.
     */
    private HashMap<String, String> mCode2Country = new HashMap<String, String>();
    /**
     * Reverse map from country name to code. A later entry for the same name overwrites an earlier
     * one, unlike mCode2Country, which keeps the first.
     */
    protected HashMap<String, String> mCountry2Code = new HashMap<String, String>();

    public static final String EXTRA_LOGIN_TYPE = "login_type";
    private CCPFormMobileInputView mMobileInputView;
    private EditText mMobileEt;
    private EditText mCountryCodeEt;
    private LinearLayout mCountryCodeLy;
    private TextView mCountryNameTv;
    //协议
    private TextView mAgreeText;
    // 默认国家代码
    private String mCountryCode = "+86";
    private String mCountryName;
    private Button mRegNext;
    private CCPFormInputView mPasswordContainer;
    private ImageView mSelfInfoAvatar, mSelfInfoCamera;
    private CCPFormInputView mNickInputView;
    private ScrollView mScrollView;
    private ResizeLayout mResizeLayout;
    /**
     * Set once a picked photo has been scaled and shown. It is forwarded to MobileVerifyUI as
     * kintent_hasavatar.
     */
    private boolean mSetPhoto = false;
    //短信上行
    private boolean mAuthCodeHandled = false;

    public CCPProgressDialog mProgressDialog;
    /**
     * Starts from the launching intent's login_type extra and is replaced by the AuthCode type
     * when the code request succeeds.
     */
    private int mLoginType;
    private AuthCodeContentObserver mAuthCodeContentObserver;
    private ProgressBar mProgressBar;
    private CCPAlertDialog mVerifyDialog;
    /**
     * Tick count for the verification progress bar. It is reset to 0 each time
     * waitForVerificationCode shows the dialog.
     */
    private int progress;

    /**
     * Drives the verification countdown. Each message adds one tick and reschedules itself 10 ms
     * later until the bar reaches its maximum, so with a maximum of 100 the dialog stays about one
     * second plus scheduling delay. Messages are dropped once the dialog is no longer showing,
     * which ends the loop. Runnables posted here, such as mScrollToBottom, run directly and never
     * reach handleMessage, so they do not advance the bar.
     */
    private final Handler mHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            LogUtil.d(TAG, "handleMessage auth code what " + msg.what);
            if (mVerifyDialog == null || !mVerifyDialog.isShowing()) {
                return;
            }
            progress++;
            mProgressBar.setProgress(progress);
            // 刷新进度条界面
            if (progress < mProgressBar.getMax()) {
                sendEmptyMessageDelayed(0, 10);
            } else {
                // When the bar is full, it switches to indeterminate, closes the dialog and
                // continues to MobileVerifyUI with no SMS code extra.
                mProgressBar.setIndeterminate(true);
                if (mVerifyDialog != null) {
                    mVerifyDialog.dismiss();
                }
                handleAuthCodeReceiver(null);
            }
        }
    };


    /**
     * Called by the SMS observer with the code it found. It leads into the same path as the
     * timeout.
     */
    private final AuthCodeContentObserver.OnAuthCodeListener onAuthCodeListener = new AuthCodeContentObserver.OnAuthCodeListener() {

        @Override
        public void onAuthCode(String authCode) {
            handleAuthCodeReceiver(authCode);
        }
    };

    /**
     * 重置滑动窗体的监听器
     */
    private final ResizeLayout.OnResizeLayoutSizeChangedListener mOnResizeLayoutSizeChangedListener = new ResizeLayout.OnResizeLayoutSizeChangedListener() {
        // Any size change of the ResizeLayout re-runs doFullScroll so the form keeps its scroll
        // position relative to the inputs.
        @Override
        public void onResizeLayoutSizeChange(int w, int h) {
            doFullScroll();
        }
    };

    /**
     * 焦点切换监听器
     */
    private final View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                doFullScroll();
            }
        }
    };
    /**
     * 绑定手机输入视图监听器
     */
    private final CCPFormMobileInputView.onFormMobileViewInputChangeListener mOnInputChangeListener = new CCPFormMobileInputView.onFormMobileViewInputChangeListener() {

        // The text is treated as a sign followed by digits: the first character is dropped and the
        // rest is looked up, so "+86" looks up "86". A single character changes nothing. An
        // unknown code shows mobile_code_error. A code equal to the one mapped from the currently
        // shown country name shows mobile_code_list_select. Otherwise the matching country name is
        // shown.
        @Override
        public void onInputChange(CharSequence charSequence) {
            String charInput = charSequence.toString();
            if (TextUtils.isEmpty(charSequence)) {
                return;
            }
            if (charSequence.length() > 1) {
                String in = charInput.substring(1);
                String countryName = mCode2Country.get(in);
                if (TextUtils.isEmpty(countryName)) {
                    mCountryNameTv.setText(R.string.mobile_code_error);
                } else if ((mCountry2Code.get(mCountryNameTv.getText()) != null) && mCountry2Code.get(mCountryNameTv.getText()).equals(in)) {
                    mCountryNameTv.setText(R.string.mobile_code_list_select);
                } else {
                    mCountryNameTv.setText(countryName);
                }
            }
        }
    };

    /**
     * 滑动到底部
     */
    private Runnable mScrollToBottom = new Runnable() {
        // Scrolls so the top of the nickname field is at the top of the visible area.
        @Override
        public void run() {
            mScrollView.scrollTo(0, mNickInputView.getTop());
        }
    };

    /**
     * Handles the service replies for this screen. Any open progress dialog is dismissed first,
     * whichever request answered.
     */
    @Override
    protected void onUpdateUI(Document doc) throws Exception {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        if (RequestKey.KEY_VERIFICATION_PHONE.equals(doc.getRequestKey())) {
            // For this key the document object must be a non-null Boolean, or the cast or unboxing
            // throws.
            boolean isMobileValid = (Boolean) doc.getObject();
            if (isMobileValid) {
                // The confirmation shows the country code and the trimmed number. Only its
                // positive button starts doRegister, passing the number formatted by CheckUtil and
                // mode 0.
                DialogManager.showDialog(this, getString(R.string.regbymobile_reg_verify_mobile_title),
                        getString(R.string.regbymobile_reg_verify_mobile_msg) + mCountryCodeEt.getText().toString() + " " + mMobileEt.getText().toString().trim(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ContactService.getInstance().doRegister(
                                        RegByMobileRegUI.this,
                                        CheckUtil.formatMobileNumber(mMobileEt.getText()
                                                .toString().trim()), 0);
                            }
                        }, null);
            } else {
                // A false result shows a format-error dialog whose button does nothing, leaving
                // the form as it was.
                DialogManager.showDialog(this, getString(R.string.regbymobile_reg_mobile_format_err_title),
                        getString(R.string.regbymobile_reg_mobile_format_err_msg),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });

            }
        } else if (RequestKey.KEY_CLIENT_REG.equals(doc.getRequestKey())) {
            // Only an AuthCode document carries the login type. It is stored before the wait
            // starts so that handleAuthCodeReceiver forwards it.
            if (doc instanceof AuthCode) {
                AuthCode authCode = (AuthCode) doc;
                mLoginType = authCode.getType();
                waitForVerificationCode();
            }
        }

    }

    /**
     * 无论是用户触发的验证码  还是收到自动验证码 短信都会执行到这里。
     *
     * @param authcode
     */

    protected void handleAuthCodeReceiver(String authcode) {
        // The observer is unregistered first so that no later SMS calls back again. The
        // mAuthCodeHandled latch then lets only the first caller, observer or timeout, build the
        // intent, start MobileVerifyUI and finish. The latch is never cleared here. Any exception
        // on this path is caught and dropped.
        try {
            if (mAuthCodeContentObserver != null) {
                mAuthCodeContentObserver
                        .unregisterAuthCodeContentObserver();
                mAuthCodeContentObserver = null;
            }
            if (!mAuthCodeHandled) {

                mAuthCodeHandled = true;
                Intent intent = new Intent(this,
                        MobileVerifyUI.class);
                // 提交全局号码，使用空格分隔区号和号码
                intent.putExtra("bindmcontact_mobile", "+86" + " " + mMobileEt.getText().toString());
                intent.putExtra("bindmcontact_shortmobile", mMobileEt.getText().toString());

                intent.putExtra("country_name", mCountryName);
                intent.putExtra("country_code", mCountryCode);

                intent.putExtra(EXTRA_LOGIN_TYPE, mLoginType);
                intent.putExtra("kintent_nickname", mNickInputView.getText().toString());
                intent.putExtra("kintent_password", mPasswordContainer.getText().toString());
                intent.putExtra("kintent_hasavatar", mSetPhoto);
                intent.putExtra("mobile_verify_purpose", 0);//注册时

                // The SMS code extra is added only for a non-empty code, so the timeout path,
                // which passes null, sends none.
                if (authcode != null && authcode.length() > 0) {
                    intent.putExtra("SuIntent_sms_code", authcode);
                }


                if (mVerifyDialog != null) {
                    mVerifyDialog.dismiss();
                }
                startCCPActivity(MobileVerifyUI.class, intent);
                finish();
            }

        } catch (Exception e) {

        }
    }

    /**
     * 切换按钮状态
     */
    private void setRegistBtnEnabled() {
        // Re-evaluated after every edit of the three fields. The button is enabled only when all
        // three are non-blank.
        boolean isEnabled = checkInput(new Editable[]{mMobileEt.getText(),
                mNickInputView.getText(), mPasswordContainer.getText()});
        mRegNext.setEnabled(isEnabled);
    }


    /**
     * 检查输入内容(输入框中输入内容都不能为空，否则按钮就不能操作)
     */
    private boolean checkInput(Editable[] text) {
        // Any null or whitespace-only entry fails; an empty array returns true.
        for (int i = 0; i < text.length; i++) {
            if (text[i] == null || text[i].toString().trim().length() == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts waiting for the SMS code. It registers the observer once and builds the progress
     * dialog once, reusing both on repeat calls. Each call resets progress to 0 and queues the
     * first tick before show(). The tick runs only after this method returns, when the dialog is
     * already showing, so the handler does not bail on it.
     */
    private void waitForVerificationCode() {
        if (mAuthCodeContentObserver == null) {
            mAuthCodeContentObserver = new AuthCodeContentObserver(
                    this, new Handler(), onAuthCodeListener);
            mAuthCodeContentObserver
                    .registerAuthCodeContentObserver();
        }
        if (mVerifyDialog == null) {
            LayoutInflater factory = (LayoutInflater) this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = factory
                    .inflate(
                            R.layout.reg_mobile_verify_progress_dialog_view,
                            null);
            mProgressBar = (ProgressBar) view
                    .findViewById(R.id.progress_dialog_bar);
            TextView mobileNumber = (TextView) view
                    .findViewById(R.id.verify_mobile_number);

            // Created without button labels. Because the dialog is built only once, the number
            // text set just below keeps the values from the first call.
            mVerifyDialog = DialogManager.showDialog(this, false,
                    getString(R.string.bind_mcontact_title_bind), view, "",
                    "", null, null);
            mobileNumber.setText(mCountryCodeEt.getText().toString()
                    + " " + mMobileEt.getText().toString());

        }
        // reset progress
        progress = 0;
        mProgressBar.setIndeterminate(false);
        mHandler.sendEmptyMessage(10);
        mVerifyDialog.show();
    }


    /**
     * 滑动到底部
     */
    private void doFullScroll() {
        // When the password field lacks focus, this jumps so the nickname field is at the top.
        // When it has focus, it smoothly scrolls down by one view height to reach the bottom. Both
        // steps are posted, so they run on a later turn of the main loop.
        if (!mPasswordContainer.getFormInputEditView().isFocused()) {
            mHandler.post(mScrollToBottom);
        } else {
            findViewById(R.id.fix_bottom_lv).post(new Runnable() {
                @Override
                public void run() {
                    mScrollView.smoothScrollBy(0, mScrollView.getHeight());
                }
            });
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.regbymobile_reg_aio;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives type 0.
        mLoginType = getIntent().getIntExtra(EXTRA_LOGIN_TYPE, 0);
        initView();
    }

    private void initView() {

        /**获取所有国家国名*/
        String countrys[] = null;
        // R.string.country_code is read as comma-separated code:name pairs, each piece trimmed.
        // With "1:A,1:B" the maps become {1=A} and {A=1, B=1}. An entry without a colon has no
        // values[1] and throws ArrayIndexOutOfBoundsException.
        mCode2Country.clear();
        countrys = getString(R.string.country_code).trim().split(",");
        for (int i = 0; i < countrys.length; i++) {
            String values[] = countrys[i].trim().split(":");
            if (!mCode2Country.containsKey(values[0])) {
                mCode2Country.put(values[0], values[1]);
            }
            mCountry2Code.put(values[1], values[0]);
        }
        mCountryCodeLy = (LinearLayout) findViewById(R.id.country_code_ll);
        mCountryNameTv = (TextView) findViewById(R.id.country_name);
        mMobileInputView = (CCPFormMobileInputView) findViewById(R.id.regbymobilereg_mobile_input_view);
        mMobileEt = mMobileInputView.getMobileNumberView();
        mCountryCodeEt = mMobileInputView.getCountryCodeView();
        // The country code is set to the default resource and cannot be edited; the country row's
        // click handler is empty.
        mCountryCodeEt.setEnabled(false);
        mCountryCodeEt.setText(R.string.country_normal_code);

        mAgreeText = (TextView) findViewById(R.id.agree_text);
        mRegNext = (Button) findViewById(R.id.reg_next);
        mSelfInfoAvatar = (ImageView) findViewById(R.id.setinfo_avatar);
        mSelfInfoCamera = (ImageView) findViewById(R.id.setinfo_camera);
        mPasswordContainer = (CCPFormInputView) findViewById(R.id.regbymobile_setpassword_container);
        mScrollView = (ScrollView) findViewById(R.id.scrollView);
        mResizeLayout = (ResizeLayout) findViewById(R.id.resize_lv);
        mNickInputView = (CCPFormInputView) findViewById(R.id.reg_nick_input_view);
        // Focus starts on the nickname. Both editable form fields share one focus listener that
        // re-scrolls.
        mNickInputView.getFormInputEditView().requestFocus();
        mResizeLayout.setOnResizeLayoutSizeChangedListener(mOnResizeLayoutSizeChangedListener);
        mNickInputView.setOnFormInputViewFocusChangeListener(mOnFocusChangeListener);
        mPasswordContainer.setOnFormInputViewFocusChangeListener(mOnFocusChangeListener);


        String regTitle = getString(R.string.regbymoile_reg_title);
        setActionBarTitle(regTitle);
        String licenseAgree = getString(R.string.license_agree_text);
        String licenseDetail = getString(R.string.license_detail);
        // The link covers only licenseDetail, after two spaces. With licenseAgree of 5 characters and licenseDetail of 4,
        // the span runs from 7 to 11, the end of the 11-character text. LinkMovementMethod is
        // needed for the span to receive clicks.
        Spannable spanString = Spannable.Factory
                .getInstance().newSpannable(licenseAgree + "  " + licenseDetail);
        spanString.setSpan(new LicenseClickableSpan(),
                licenseAgree.length() + "  ".length(), licenseAgree.length() + licenseDetail.length()
                        + "  ".length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mAgreeText.setText(spanString);
        mAgreeText.setMovementMethod(LinkMovementMethod.getInstance());

        mMobileInputView
                .setOnMobileViewInputChangeListener(mOnInputChangeListener);
        addTextChangeListener();

        // Without external storage the avatar chooser never opens; getSelfPhotoPath also needs
        // that storage to save the photo.
        mSelfInfoAvatar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!FileAccessor.isExistExternalStore()) {
                    return;
                }

                showSettingsChangeAvatarMode();
            }
        });

        mRegNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The minimum password length of 4 is checked only at click time, since the
                // enabled state needs just three non-blank fields. The keyboard is hidden in both
                // branches.
                if (mPasswordContainer.getFormInputEditView().length() >= 4) {
                    mProgressDialog = CCPProgressDialog.showCCPProgressDialog(RegByMobileRegUI.this, getString(R.string.reg_processing), true, 0, null);
                    ContactService.getInstance()
                            .doVerificationPhone(RegByMobileRegUI.this, mMobileEt.getText().toString().trim());
                } else {
                    DialogManager.showDialog(RegByMobileRegUI.this,
                            getString(R.string.app_err_reg_title),
                            getString(R.string.verify_password_tip),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                }
                hideSoftKeyboard();
            }
        });

        // Stays disabled until setRegistBtnEnabled sees all three fields filled.
        mRegNext.setEnabled(false);

        mCountryCodeLy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                hideSoftKeyboard();
                finish();
                return true;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d("onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);
        // There are two gates: request 3023 must end with RESULT_OK, and every other request needs
        // non-null data. For 3023, the file at getTackPicFilePath is passed to cropping. For 3021,
        // the bitmap comes from the data extra. Other codes fall through the switch and do
        // nothing.
        if (requestCode != CameraUtils.REQUEST_CODE_TAKE_PHOTO) {
            if (data == null) {
                return;
            }
        } else if (resultCode != RESULT_OK) {
            LogUtil.d("onActivityResult: bail due to resultCode=" + resultCode);
            return;
        }

        switch (requestCode) {
            case CameraUtils.REQUEST_CODE_TAKE_PHOTO:
                CameraUtils.doCropPhoto(this, FileAccessor.getTackPicFilePath());
                break;

            case CameraUtils.REQUEST_CODE_CROP_PHOTO:
                Bitmap photo = data.getParcelableExtra("data");
                if (photo != null) {
                    // The photo is scaled to 96 by 96 pixels whatever its aspect, then shown, then
                    // saved when a path exists. The flag and the hidden camera icon are set even
                    // when saving is skipped.
                    photo = Bitmap.createScaledBitmap(photo, 96, 96, true);
                    mSelfInfoAvatar.setImageBitmap(photo);
                    String photoPath = getSelfPhotoPath();
                    if (photoPath != null) {
                        BitmapUtil.saveBitmapToLocal(new File(photoPath), photo);
                    }
                    mSetPhoto = true;
                    mSelfInfoCamera.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Ensures the avatar folder exists and returns the path of temp.avatar inside it, or null
     * without external storage. deleteOnExit only schedules removal for when the VM exits, so the
     * file remains while the process runs.
     */
    private String getSelfPhotoPath() {
        if (FileAccessor.isExistExternalStore()) {
            File folder = new File(FileAccessor.CCP_AVATAR);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            File tmp = new File(folder, "temp.avatar");
            tmp.deleteOnExit();
            return tmp.getAbsolutePath();
        }
        return null;
    }


    /**
     * All three watchers do the same thing after each edit: they recompute the next button's
     * enabled state.
     */
    private void addTextChangeListener() {
        mMobileEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setRegistBtnEnabled();
            }
        });

        mPasswordContainer.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setRegistBtnEnabled();
            }
        });
        mNickInputView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setRegistBtnEnabled();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Moves the cursor to the end of the country code before the keyboard is shown.
        mCountryCodeEt.setSelection(mCountryCodeEt.getText().toString().length());
        showSoftKeyboard();
    }

    /**
     * Builds a non-cancelable chooser with a cancel button and two items, gallery and camera. The
     * dialog is stored as the container's tag before it is shown, because ItemClickListener
     * dismisses it through that tag.
     */
    private void showSettingsChangeAvatarMode() {

        CCPAlertBuilder builder = new CCPAlertBuilder(this);
        builder.setCancleble(false)
                .setTitle(R.string.settings_person_avatar)
                .setNegativeButton(
                        R.string.dialog_cancel_button,
                        null);
        View v = View.inflate(this,
                R.layout.ccp_alert_switch, null);
        LinearLayout switchContainer = (LinearLayout) v
                .findViewById(R.id.switcher_container);

        TextView subTitle = (TextView) v.findViewById(R.id.tips_tv);
        subTitle.setVisibility(View.GONE);

        setDialogItemView(switchContainer, R.string.app_panel_pic,
                new ItemClickListener(switchContainer, R.string.app_panel_pic));
        setDialogItemView(switchContainer, R.string.app_panel_tackpic,
                new ItemClickListener(switchContainer, R.string.app_panel_tackpic));

        builder.setCustomView(v);
        CCPAlertDialog dialog = builder.create();
        switchContainer.setTag(dialog);
        dialog.show();
    }

    /**
     * Each item's tag is its string resource id, and the listener receives the same id to choose
     * its action.
     */
    private void setDialogItemView(LinearLayout root, int text,
                                   View.OnClickListener l) {
        TextView item = (TextView) View.inflate(this, R.layout.radio_btn_item,
                null);
        item.setText(text);
        item.setTag(text);
        root.addView(item);
        item.setOnClickListener(l);
    }

    private final class ItemClickListener implements View.OnClickListener {

        private final LinearLayout mSwitchContainer;
        private final int mId;

        public ItemClickListener(LinearLayout switchContainer, int id) {
            mSwitchContainer = switchContainer;
            mId = id;
        }

        @Override
        public void onClick(View v) {
            // Any id other than app_panel_pic takes a photo with the camera.
            if (mId == R.string.app_panel_pic) {
                CameraUtils.doPickPhotoFromGallery(RegByMobileRegUI.this);
            } else {
                CameraUtils.doTakePhoto(RegByMobileRegUI.this);
            }

            // Dismissal is posted so that it runs after this click and the pick or capture request
            // it started.
            v.post(new Runnable() {
                @Override
                public void run() {
                    ((Dialog) mSwitchContainer.getTag()).dismiss();
                }
            });

        }
    }


    /**
     * Draws the licence link in link_color with an underline; its click does nothing.
     */
    public class LicenseClickableSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint textPaint) {
            textPaint.setColor(getResources().getColor(R.color.link_color));
            textPaint.setUnderlineText(true);
        }

        @Override
        public void onClick(View view) {
        }
    }

}
