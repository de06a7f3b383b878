package com.brinofen.sinldo.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brinofen.sinldo.CASApplication;
import com.brinofen.sinldo.R;
import com.brinofen.sinldo.consult.fragment.ConsultUI;
import com.brinofen.sinldo.core.ContactService;
import com.brinofen.sinldo.core.ContactsCache;
import com.brinofen.sinldo.core.CoreServiceListener;
import com.brinofen.sinldo.core.UICallback;
import com.brinofen.sinldo.core.platformtools.CCPHandlerThread;
import com.brinofen.sinldo.dialog.CCPProgressDialog;
import com.brinofen.sinldo.model.ContactState;
import com.brinofen.sinldo.model.Document;
import com.brinofen.sinldo.model.nat.SysPacket;
import com.brinofen.sinldo.service.HSCoreService;
import com.brinofen.sinldo.ui.account.LoginHistoryUI;
import com.brinofen.sinldo.ui.account.LoginUI;
import com.brinofen.sinldo.ui.account.WelcomeSelectView;
import com.brinofen.sinldo.ui.account.WelcomeView;
import com.brinofen.sinldo.ui.base.CCPCustomViewPager;
import com.brinofen.sinldo.ui.base.CCPLauncherUITabView;
import com.brinofen.sinldo.ui.base.DialogManager;
import com.brinofen.sinldo.ui.plugin.MainSubMenuHelper;
import com.brinofen.sinldo.ui.plugin.PlusSubMenuHelper;
import com.brinofen.sinldo.ui.plugin.whatsnew.WhatsNewUI;
import com.brinofen.sinldo.ui.preference.CCPPreferenceSettings;
import com.brinofen.sinldo.ui.preference.CCPPreferences;
import com.brinofen.sinldo.utils.DensityUtil;
import com.brinofen.sinldo.utils.Global;
import com.brinofen.sinldo.utils.LogUtil;
import com.milaren.share.ShareUtil;
import com.networkbench.agent.impl.NBSAppAgent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.InvalidClassException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 主界面，通过CCPLauncherUITabView和ViewPager切换各个Tab页面。
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class LauncherUI extends ActionBarActivity implements CoreServiceListener, UICallback, DialTabUI.OnSearchListenr {

    public static final String       CCP_PERMISSION   = "com.brinofen.sinldo.permission.CCP_MESSAGE";
    private static final int         TAB_DIAL         = 0;
    private static final int         TAB_COMMINICATION       = 1;
    private static final int         TAB_ADDRESS      = 2;
    private static final int         TAB_CONSULT        = 3;
    
    private static final int         WHAT_ON_UNREAD_THREAD_COUNT = 1;

    private final HashMap<Integer, Fragment> mTabViewCache       = new HashMap<Integer, Fragment>();
    private final int            TAB_SIZE            = 3;

    public static LauncherUI          mLauncherUI     = null;
    public static int                 mLauncherInstanceCount = 0;

    public CCPProgressDialog          mProgressDialog;

    
    protected int                mCurrentTab         = -1;
    private int                     mCurrentItemPosition = -1;
    private boolean                 mTabViewInit         = false;

    public CCPLauncherUITabView       mLauncherUITabView;
    public CCPCustomViewPager         mCustomViewPager;
    public ActionBar                  mActionBar;
    public LauncherViewPagerAdapter   mLauncherViewPagerAdapter;
    public WelcomeView                mWelcomeView;
    public View                       mLauncherView;

    public View                       mTopMoreActionView;
    public View                       mTopNewActionView;
    private View                      mOverflowTips;
    
    private PlusSubMenuHelper         mPlusSubMenuHelper;
    private MainSubMenuHelper         mMainSubMenuHelper;
    private boolean                 mLauncherCreate      = false;
    private boolean                 mLauncherFormReg     = false;
    public static long                mLauncherCreateTime;
    private InternalReceiver          internalReceiver;
    public static final String        ENTER_FROM_REG       = "enter_from_reg";
    private Intent                  mIntent;
    FragmentManager                   mFragmentManager;
    View                              mRootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only one LauncherUI is kept alive: a previous instance still held in the static field is
        // finished before this one takes its place. The count only ever grows.
        if (mLauncherUI != null) {
            LogUtil.i(LogUtil.getLogUtilsTag(LauncherUI.class), "finish last LauncherUI");
            mLauncherUI.finish();
        }

        mLauncherUI = this;
        mLauncherInstanceCount++;
        // The static reference and the count are set before super.onCreate, so they already point
        // at this instance while the superclass runs.
        super.onCreate(savedInstanceState);
        NBSAppAgent.setLicenseKey(getString(R.string.tingyun_appKey)).withLocationServiceEnabled(true).start(this);
        MobclickAgent.updateOnlineConfig(this);
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        UmengUpdateAgent.update(this);
        mActionBar = getSupportActionBar();
        if (mActionBar != null) {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                mActionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_bg_color)));
            }
            mActionBar.setIcon(R.drawable.actionbar_icon);
            mActionBar.setTitle(R.string.app_name);

            // The action bar is hidden until initLauncherUI shows it, once the tabs exist.
            mActionBar.hide();
        }

        mPlusSubMenuHelper = new PlusSubMenuHelper(this);
        mMainSubMenuHelper = new MainSubMenuHelper(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        String userMobile = getUserName();
        // The launch intent is kept only for a registered user, that is, when a mobile number is
        // stored.
        if (!TextUtils.isEmpty(userMobile)) {
            handleIntent();
        }
        APPCreateHelper.getHelper().initWindow(this);
        // On the very first start this opens WhatsNewUI and finishes this activity. The rest of
        // setup waits for a later onResume.
        showWhatsNewUI();
    } 
    
    /**
     * 初始化界面等
     */
    private void launcherInit() {
        // The fully-exit flag is cleared first, so checkExit on the next resume does not tear the
        // app down again.
        launcherUIOnCreate();
        boolean isActive = CCPPreferences.getSharedPreferences().getBoolean(CCPPreferenceSettings.SETTINGS_REGIST_ISACTIVE.getId(), (Boolean) CCPPreferenceSettings.SETTINGS_REGIST_ISACTIVE.getDefaultValue());
        // If registration is not active, the user is sent to the login history screen and this
        // activity finishes. Note that onResume still calls initLauncherUI after this returns.
        if (!isActive) {
            startActivity(new Intent(this, LoginHistoryUI.class));
            finish();
        } else {
            mFragmentManager = getSupportFragmentManager();
            mRootView = getLayoutInflater().inflate(R.layout.main_tab, null);
            ContactsCache.getInstance().load();
            // These actions are handled in InternalReceiver. The receiver is unregistered in
            // onDestroy.
            String[] acts = {"com.brinofen.sinldo.intent.CASIntent.INTENT_IM_RECIVE","com.brinofen.sinldo.intent.CASIntent.ACTION_ENTERPRISE_INIT","com.brinofen.sinldo.intent.CASIntent.INTETN_INTETN_KICKOFF"};
            registerReceiver(acts);
            CCPAppManager.checkClientVersion(this);
            CCPAppManager.startHSCoreService(this);
        }
    }
    
    private String getUserName() {
        return CCPPreferences.getSharedPreferences().getString(CCPPreferenceSettings.SETTINGS_REGIST_MOBILE.getId(), (String) CCPPreferenceSettings.SETTINGS_REGIST_MOBILE.getDefaultValue());
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.internalReceiver != null) {
            unregisterReceiver(this.internalReceiver);
        }
        if (mLauncherUI == this) {
            mLauncherUI = null;
        }
    }

    private void launcherUIOnCreate() {
        try {
            CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_FULLY_EXIT, false, true);
        } catch (InvalidClassException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 处理从登陆界面传递过来的Intent
     */
    private void handleIntent() {
        // The intent is captured only once per instance. Later calls keep the first intent.
        if (!mLauncherCreate) {
            mIntent = getIntent();
            mLauncherCreate = true;
        }
    }

    private void showWhatsNewUI() {
        boolean splashShow = CCPPreferences.getSharedPreferences().getBoolean(CCPPreferenceSettings.SETTINGS_SPLASH_SHOW.getId(), (Boolean) CCPPreferenceSettings.SETTINGS_SPLASH_SHOW.getDefaultValue());
        // SETTINGS_SPLASH_SHOW is set to true in dispatchResume, so WhatsNewUI is shown at most
        // once unless that save fails.
        if (!splashShow) {
            dispatchResume();
        }
    }

    private void checkFirstUse() {
        boolean firstUse = isFirstUse();
        // The loading dialog stays up until the ACTION_ENTERPRISE_INIT broadcast arrives and
        // InternalReceiver dismisses it. The flag is cleared right away, so the dialog appears on
        // one launch only.
        if (firstUse) {
            mProgressDialog = CCPProgressDialog.showCCPProgressDialog(this, getString(R.string.tab_loading), false, CCPProgressDialog.STYLE_DIALOG, null);
            try {
                CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_FIRST_USE, Boolean.FALSE, true);
            } catch (Exception e) {
            }
        }
    }

    private boolean isFirstUse() {
        return CCPPreferences.getSharedPreferences().getBoolean(CCPPreferenceSettings.SETTINGS_FIRST_USE.getId(), (Boolean) CCPPreferenceSettings.SETTINGS_FIRST_USE.getDefaultValue());
    }

    @Override
    protected void onResume() {
        LogUtil.i(LogUtil.getLogUtilsTag(LauncherUI.class), "onResume start");
        super.onResume();
        // Nothing else runs when the app is exiting, kicked off, or has no registered number,
        // including the analytics resume and the listener registration.
        if (checkExit() || TextUtils.isEmpty(getUserName())) {
            return;
        }
        MobclickAgent.onResume(this);
        CASApplication.getInstance().setCoreServiceListener(this);
        updateLauncherUITabViewUnreadTips();
        // mLauncherUITabView stays null until initLauncherUI runs, so the full UI is built only on
        // the first resume that gets this far.
        if (mLauncherUITabView == null) {
            launcherInit();
            initLauncherUI();
        }

        checkFirstUse();

        // mLauncherUITabView and mActionBar are assumed non-null here. initLauncherUI has set the
        // tab view on this or an earlier resume.
        mLauncherUITabView.resetTabViewDesc();
        mActionBar.setHomeButtonEnabled(false);
        mActionBar.setDisplayHomeAsUpEnabled(false);
        if (mWelcomeView != null) {
            mWelcomeView.onResume();
        }
    }

    
    /**
     * Returns true whenever the activity is leaving: after a full exit, after a kickoff dialog is
     * shown, or when saving the exit flag throws (the code falls through to the final return
     * true).
     */
    public boolean checkExit() {
        boolean isFullExit = CCPPreferences.getSharedPreferences().getBoolean(CCPPreferenceSettings.SETTINGS_FULLY_EXIT.getId(), false);
        if (isFullExit) {
            try {
                // The flag is reset before the broadcast and the service stop, so a later start is
                // not treated as a fully-exit request again.
                CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_FULLY_EXIT, false, true);
                Context context = getApplicationContext();
                // The broadcast carries the CCP_MESSAGE permission, so only holders of that
                // permission receive the deactivation.
                context.sendBroadcast(new Intent("com.brinofen.sinldo.intent.CASIntent.ACTION_FORCE_DEACTIVE"), "com.brinofen.sinldo.permission.CCP_MESSAGE");
                context.stopService(new Intent(context, HSCoreService.class));
                LogUtil.d(LogUtil.getLogUtilsTag(getClass()), "com_brinofen_cas_fully_exit ");
                finish();
                return true;
            } catch (InvalidClassException e) {
                e.printStackTrace();
            }
        } else {
            boolean isKickoff = CCPPreferences.getSharedPreferences().getBoolean(CCPPreferenceSettings.SETTINGS_KICKOFF.getId(), false);
            if (isKickoff) {
                try {
                    // Registration is marked inactive, so the restarted app goes through the login
                    // path in launcherInit.
                    CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_REGIST_ISACTIVE, false, true);
                    CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_KICKOFF, false, true);
                } catch (InvalidClassException e) {
                    e.printStackTrace();
                }
                DialogManager.showDialog(this, R.string.app_tip, R.string.app_kickoff_msg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        LogUtil.d(LogUtil.getLogUtilsTag(getClass()), " kickoff dialog onDismiss");
                        // The restart happens only when the dialog is dismissed, so the user sees
                        // the kickoff message first.
                        restartAPP();
                    }
                });
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * The new LauncherUI is started before the process is killed, so the system relaunches it in a
     * fresh process. FLAG_ACTIVITY_CLEAR_TOP drops any activities above it.
     */
    public void restartAPP() {
        Intent intent = new Intent(this, LauncherUI.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    
    public void updateLauncherUITabViewUnreadTips() {
        // 更新第二个Tab的未读UI显示
        ContactService.getInstance().doQureyAllSessionUnreadCount(this);
        updateMoreMenuNewTips();
    }

    private void dispatchResume() {
        mLauncherFormReg = getIntent().getBooleanExtra(ENTER_FROM_REG, false);
        Intent intent = new Intent(this, WhatsNewUI.class);
        intent.putExtra("new_user", true);
        startActivity(intent);
        try {
            CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_SPLASH_SHOW, Boolean.TRUE, true);
        } catch (Exception e) {
        }
        finish();
    }

    private void initLauncherUI() {
        if (mWelcomeView != null) {
            mWelcomeView = null;
        }
        mLauncherView = getLayoutInflater().inflate(R.layout.main_tab, null);
        setContentView(mLauncherView);
        mTabViewInit = true;
        mCustomViewPager = (CCPCustomViewPager) findViewById(R.id.pager);
        // TAB_SIZE (3) covers every page the adapter reports, so all tabs stay in memory while
        // swiping.
        mCustomViewPager.setOffscreenPageLimit(TAB_SIZE);

        // When this is called again, the listener on the old tab view is detached before the view
        // is replaced with the one from the new layout.
        if (mLauncherUITabView != null) {
            mLauncherUITabView.setOnUITabViewClickListener(null);
            mLauncherUITabView.setVisibility(View.VISIBLE);
        }

        mLauncherUITabView = (CCPLauncherUITabView) findViewById(R.id.laucher_tab_top);
        mCustomViewPager.setSlideEnabled(true);
       
        // The adapter constructor attaches itself to the pager as both adapter and page-change
        // listener.
        mLauncherViewPagerAdapter = new LauncherViewPagerAdapter(this, mCustomViewPager);
        mLauncherUITabView.setOnUITabViewClickListener(mLauncherViewPagerAdapter);

        mActionBar.addTab(mActionBar.newTab().setContentDescription("dial").setTabListener(mTabListener));
        mActionBar.addTab(mActionBar.newTab().setContentDescription("comminication").setTabListener(mTabListener));
        mActionBar.addTab(mActionBar.newTab().setContentDescription("address").setTabListener(mTabListener));
        
        // ctrlViewTab only acts because mTabViewInit was set to true above.
        ctrlViewTab(TAB_DIAL);
        mActionBar.show();
    }

    private void controlPlusSubMenu() {
        if (mPlusSubMenuHelper != null) {
            if (mPlusSubMenuHelper.isShowing()) {
                mPlusSubMenuHelper.dismiss();
            } else {
                mPlusSubMenuHelper.setOnDismissListener(null);
                mPlusSubMenuHelper.tryShow();
            }
        }
    }

    private void controlMainSubMenu() {
        // The main submenu toggles only while the tab strip is visible. During a search the strip
        // is gone and the menu key does nothing.
        if (mMainSubMenuHelper != null && mLauncherUITabView.getVisibility() == View.VISIBLE) {
            if (mMainSubMenuHelper.isShowing()) {
                mMainSubMenuHelper.dismiss();
            } else {
                mMainSubMenuHelper.setOnDismissListener(null);
                mMainSubMenuHelper.tryShow();
            }
        }
    }
    
    private void updateMoreMenuNewTips() {
        // mOverflowTips exists only after onCreateOptionsMenu has built the "more" action view.
        // Calls made before that do nothing.
        if (mMainSubMenuHelper != null && mOverflowTips != null) {
            if (mMainSubMenuHelper.showNewTips()) {
                mOverflowTips.setVisibility(View.VISIBLE);
            } else {
                mOverflowTips.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        int actionBarHeight = getSupportActionBar().getHeight();
        // A height of 0 means the action bar has not been measured yet. The default dimension is
        // then used, chosen by orientation: width <= height counts as portrait.
        if (actionBarHeight == 0) {
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            if (displayMetrics.widthPixels <= displayMetrics.heightPixels) {
                actionBarHeight = getResources().getDimensionPixelSize(R.dimen.DefaultActionbarHeightPort);
            } else {
                actionBarHeight = getResources().getDimensionPixelSize(R.dimen.DefaultActionbarHeightLand);
            }
        }

        MenuItem searchItem = menu.add(0, 1, 0, R.string.top_item_desc_search);
        // This item is added but hidden, so it never shows in the bar.
        searchItem.setVisible(false);
        searchItem.setIcon(R.drawable.actionbar_search_icon);
        MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        searchItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                startActivity(new Intent(LauncherUI.this, LoginUI.class));
                return true;
            }
        });

        // Each custom action view is 56dp wide, converted to pixels for this screen density.
        final int width = DensityUtil.fromDPToPix(LauncherUI.this, 56);

        MenuItem newItem = menu.add(0, 2, 0, R.string.top_item_desc_more);
        // The action views are built once and reused whenever the menu is recreated. Their size is
        // re-applied below each time, because the action bar height can differ between calls.
        if (mTopNewActionView == null) {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, actionBarHeight);
            // 实现多个actionView
            mTopNewActionView = View.inflate(this, R.layout.actionview_with_dot_tips, null);
            ImageView menuImage = (ImageView) mTopNewActionView.findViewById(R.id.icon);
            @SuppressWarnings("unused")
            View newTips = mTopNewActionView.findViewById(R.id.tips);
            mTopNewActionView.setLayoutParams(layoutParams);
            mTopNewActionView.setBackgroundResource(R.drawable.actionbar_menu_selector);
            mTopNewActionView.setMinimumHeight(actionBarHeight);
            mTopNewActionView.setMinimumWidth(width);
            menuImage.setImageResource(R.drawable.actionbar_add_icon);
            mTopNewActionView.setContentDescription(getString(R.string.top_item_desc_my));
            mTopNewActionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    controlPlusSubMenu();
                }
            });
        }

        MenuItemCompat.setActionView(newItem, mTopNewActionView);
        MenuItemCompat.setShowAsAction(newItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        mTopNewActionView.getLayoutParams().width  = width;
        mTopNewActionView.getLayoutParams().height = actionBarHeight;
        
        MenuItem moreItem = menu.add(0, 3, 0, R.string.top_item_desc_my);
        if (mTopMoreActionView == null) {
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, actionBarHeight);
            // 实现多个actionView
            mTopMoreActionView = View.inflate(this, R.layout.actionview_with_dot_tips, null);
            ImageView menuImage = (ImageView) mTopMoreActionView.findViewById(R.id.icon);
            // mOverflowTips refers to the dot inside the reused view, so updateMoreMenuNewTips
            // keeps working across menu rebuilds.
            mOverflowTips = mTopMoreActionView.findViewById(R.id.tips);
            mTopMoreActionView.setLayoutParams(layoutParams);
            mTopMoreActionView.setBackgroundResource(R.drawable.actionbar_menu_selector);
            mTopMoreActionView.setMinimumHeight(actionBarHeight);
            mTopMoreActionView.setMinimumWidth(width);
            menuImage.setImageResource(R.drawable.ccp_title_btn_menu);
            mTopMoreActionView.setContentDescription(getString(R.string.top_item_desc_my));
            mTopMoreActionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    controlMainSubMenu();
                }
            });
        }
        updateMoreMenuNewTips();
        MenuItemCompat.setActionView(moreItem, mTopMoreActionView);
        MenuItemCompat.setShowAsAction(moreItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        mTopMoreActionView.getLayoutParams().width  = width;
        mTopMoreActionView.getLayoutParams().height = actionBarHeight;
        
        LogUtil.d(LogUtil.getLogUtilsTag(LauncherUI.class), "onCreateOptionsMenu");
        return true;
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        LogUtil.d(LogUtil.getLogUtilsTag(LauncherUI.class), " onKeyDown");
        boolean dispatched = false;
        // Back, on key-down and key-up, first closes an open submenu, the plus menu before the
        // main one, and consumes the event.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (mPlusSubMenuHelper != null && mPlusSubMenuHelper.isShowing()) {
                mPlusSubMenuHelper.dismiss();
                return true;
            }

            if (mMainSubMenuHelper != null && mMainSubMenuHelper.isShowing()) {
                mMainSubMenuHelper.dismiss();
                return true;
            }
        }
        // Back also closes the share board, on either key action.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && ShareUtil.isShowing()) {
            ShareUtil.dismissShareBoard();
            dispatched = true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP) {
            controlMainSubMenu();
            dispatched = true;
        } else if (mLauncherViewPagerAdapter != null && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (((TabFragment) mLauncherViewPagerAdapter.getItem(mCustomViewPager.getCurrentItem())).onKeyDown(event.getKeyCode(), event)) {
                dispatched = true;
            }
        }

        // An unhandled Back press sends the task to the background instead of finishing the
        // activity, so the launcher instance survives: the default dispatch does not see it.
        if (!dispatched && event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            retiresTaskToBack();
            dispatched = true;
        }
        if (!dispatched) {
            try {
                // Exceptions from the default dispatch are logged and the event is reported as not
                // handled.
                dispatched = super.dispatchKeyEvent(event);
            } catch (Exception e) {
                LogUtil.e(LogUtil.getLogUtilsTag(LauncherUI.class), "dispatch key event catch exception " + e.getMessage());
            }
        }
        return dispatched;
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // The core service listener is registered only while this activity is in front. It is set
        // again in onResume.
        CASApplication.getInstance().setCoreServiceListener(null);
        LogUtil.d(LogUtil.getLogUtilsTag(getClass()), "MARTA Launcher onPause");
        if (mPlusSubMenuHelper != null && mPlusSubMenuHelper.isShowing()) {
            mPlusSubMenuHelper.dismiss();
        }
        if (mMainSubMenuHelper != null && mMainSubMenuHelper.isShowing()) {
            mMainSubMenuHelper.dismiss();
        }
        if (mWelcomeView != null) {
            mWelcomeView.onPause();
        }
    }

    public void onInit() {
        LogUtil.d(LogUtil.getLogUtilsTag(getClass()), "onInit");
        // The welcome view is built on the UI thread, since setContentView must run there.
        CCPHandlerThread.postRunnOnUI(new Runnable() {
            @Override
            public void run() {
                initWelcomeSelectView(LauncherUI.this);
            }
        });
    }

    public boolean initWelcomeSelectView(Activity mainActivity) {
        String userMobile = CCPPreferences.getSharedPreferences().getString(CCPPreferenceSettings.SETTINGS_REGIST_MOBILE.getId(), (String) CCPPreferenceSettings.SETTINGS_REGIST_MOBILE.getDefaultValue());
        // The welcome selection is shown only when no mobile number is stored. It returns false
        // otherwise.
        if (!TextUtils.isEmpty(userMobile)) {
            return false;
        }
        
        mWelcomeView = new WelcomeSelectView(mainActivity);
        mainActivity.setContentView(mWelcomeView);
        mWelcomeView.onInitialized();
        CCPAppManager.createShortCut(mainActivity);
        return true;
    }

    public void retiresTaskToBack() {
        super.moveTaskToBack(true);
    }
    
    @Override
    public void showConnectionProgress(final int progressStyle, final String tip) {
    }

    @Override
    public void closeConnectionProgress() {
    }

    @Override
    public void notifyProgress(String tip, int size) {
    }
    
    @Override
    public void onProcess(Document document) {
        // Only documents with this request key are handled. Their object is taken to be the unread
        // session count and is handed to the UI thread through mHandler.
        if(Global.RequestKey.KEY_ALL_THREAD_UNREAD.equals(document.getRequestKey())) {
            //未读状态
            Message msg = mHandler.obtainMessage(WHAT_ON_UNREAD_THREAD_COUNT);
            msg.obj = document.getObject();
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onError(String requestKey, Exception ex) {
    }

    /**
     * This class feeds the pager and also keeps it in sync with the top tab strip, both for swipes
     * and for tab clicks.
     */
    public class LauncherViewPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener, CCPLauncherUITabView.OnUITabViewClickListener {

        private final ArrayList<TabInfo> mTabs        = new ArrayList<TabInfo>();
        private final ViewPager          mViewPager;
        private ContactUI             mContactUI;
        private int              mClickTabCounts = 0;

        final class TabInfo {
            private final String  tag;
            private final Class<?> clss;
            private final Bundle   args;

            TabInfo(String tag, Class<?> clss, Bundle args) {

                this.tag = tag;
                this.clss = clss;
                this.args = args;
            }
        }

        public LauncherViewPagerAdapter(FragmentActivity activity, ViewPager pager) {
            super(activity.getSupportFragmentManager());
            mViewPager = pager;
            mViewPager.setAdapter(this);
            mViewPager.setOnPageChangeListener(this);
        }

        /**
         * Entries in mTabs are not used by getCount or getItem. The pages always come from
         * getTabView.
         */
        public void addTab(String tag, Class<?> clss, Bundle args) {
            TabInfo info = new TabInfo(tag, clss, args);
            mTabs.add(info);
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // The count is fixed at TAB_SIZE (3), so only pages 0 to 2 are shown. Page TAB_CONSULT
            // (3) lies outside this range.
            return TAB_SIZE;
        }

        @Override
        public android.support.v4.app.Fragment getItem(int index) {
            // The fragment comes from the static launcher instance's cache, so each page index
            // maps to one fragment object for that instance.
            return LauncherUI.mLauncherUI.getTabView(index);
        }
        
        @Override
        public void onPageScrollStateChanged(int state) {
            LogUtil.d(LogUtil.getLogUtilsTag(EnterpriseFragment.class), "onPageScrollStateChanged state = " + state);
            // Once a swipe settles, the contacts alphabet bar is enabled again and the cached
            // reference is dropped.
            if (state == ViewPager.SCROLL_STATE_IDLE && mContactUI != null) {
                mContactUI.setAlphabetScrollBarEnabled(true);
                mContactUI = null;
            } 
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            LogUtil.d(LogUtil.getLogUtilsTag(EnterpriseFragment.class), "onPageScrolled " + position + " " + positionOffset + " " + positionOffsetPixels);
            if (mLauncherUITabView != null) {
                mLauncherUITabView.doTranslateImageMatrix(position, positionOffset);
            }
            
            // While a page is between positions (offset not 0), the contacts alphabet bar is
            // disabled so it does not react during the swipe.
            if(positionOffset != 0 ) {
                if (mContactUI == null) {
                    mContactUI = (ContactUI) getTabView(TAB_ADDRESS);
                }
                mContactUI.setAlphabetScrollBarEnabled(false);
            }
            
        }

        @Override
        public void onPageSelected(int position) {
            LogUtil.d(LogUtil.getLogUtilsTag(EnterpriseFragment.class), "onPageSelected");
            if (mLauncherUITabView != null) {
                mLauncherUITabView.doChangeTabViewDisplay(position);
                mCurrentItemPosition = position;
            }
        }

        @Override
        public void onTabClick(int tabIndex) {

            // Tapping the tab that is already selected is passed to that fragment instead of
            // changing page.
            if (tabIndex == mCurrentItemPosition) {
                LogUtil.d(LogUtil.getLogUtilsTag(EnterpriseFragment.class), "on click same index " + tabIndex);
                TabFragment currentTab = ((TabFragment) getItem(tabIndex));
                currentTab.onTabFragmentClick();
            } else {
                mClickTabCounts++;
                LogUtil.d(LogUtil.getLogUtilsTag(EnterpriseFragment.class), "onUITabView Click count " + mClickTabCounts);
                mViewPager.setCurrentItem(tabIndex);
            }

        }

    }

    @Override
    public void onContactsStateChanged(ArrayList<ContactState.Entry> entry) {
    }

    @Override
    public void onRequestError(int requestCode, String extras) {
    }

    @Override
    public void onUpdateVersion(final SysPacket packet) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                updateMoreMenuNewTips();
            }

        });
    }

    @Override
    public void onTriggerAction(int action) {
    }

    @Override
    public void onShowToast(CharSequence message) {
    }

    /**
     * This handler is created during construction of the activity on the main thread, so its
     * messages and posts run on the UI thread.
     */
    private final Handler    mHandler                 = new Handler() {
                                                      @Override
                                                      public void handleMessage(android.os.Message msg) {
                                                          super.handleMessage(msg);
                                                          switch (msg.what) {
                                                            case WHAT_ON_UNREAD_THREAD_COUNT:
                                                                  if (mLauncherUITabView != null) {
                                                                      if (msg.obj instanceof String) {
                                                                          String unreadThreadCount = (String) msg.obj;
                                                                          // The unread count is expected as a decimal string,
                                                                          // for example "5" shows 5 on the second tab. An
                                                                          // object that is not a String is ignored.
                                                                          mLauncherUITabView.updateSecondTabUnread(Integer.parseInt(unreadThreadCount));
                                                                      }
                                                                  }
                                                                  break;
                                                          }
                                                      }
                                                  };

    /**
     * A null array registers nothing. Otherwise the service-destroy action is always added to the
     * given actions. One receiver object is reused, but each call registers it again.
     */
    protected final void registerReceiver(String[] action) {
        if (action == null) {
            return;
        }
        IntentFilter intentfilter = new IntentFilter();
        for (String a : action) {
            intentfilter.addAction(a);
        }
        intentfilter.addAction("com.brinofen.phone.intent.BrinofenIntent.ACTION_SERVICE_DESTORY");
        if (this.internalReceiver == null) {
            this.internalReceiver = new InternalReceiver();
        }
        LauncherUI.this.registerReceiver(this.internalReceiver, intentfilter);
    }
    
    public void ctrlViewTab(int tab) {
        LogUtil.d(LogUtil.getLogUtilsTag(LauncherUI.class), "change tab to " + tab + ", cur tab " + mCurrentItemPosition + ", has init tab " + mTabViewInit + ", tab cache size " + mTabViewCache.size());
        // Requests are ignored until initLauncherUI has set mTabViewInit, when the index is
        // negative, when it lies past the adapter's last page (2 for a count of 3), or when it is
        // already the current tab.
        if (this.mTabViewInit) {
            if (tab >= 0) {
                if (mLauncherViewPagerAdapter == null || (mLauncherViewPagerAdapter != null && tab <= mLauncherViewPagerAdapter.getCount() - 1)) {
                    if (mCurrentItemPosition != tab) {
                        mCurrentItemPosition = tab;
                        if (mLauncherUITabView != null) {
                            mLauncherUITabView.doChangeTabViewDisplay(mCurrentItemPosition);
                        }

                        if (this.mCustomViewPager != null) {
                            // The page switch is not animated, because the target is set in code
                            // rather than by a swipe.
                            this.mCustomViewPager.setCurrentItem(mCurrentItemPosition, false);
                        }
                    }
                }
            }
        }
    }
    
    private class InternalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ((intent != null) && (!TextUtils.isEmpty(intent.getAction()))) {
                if ("com.brinofen.sinldo.intent.CASIntent.INTENT_IM_RECIVE".equals(intent.getAction())) {
                    // 更新第二个tab的未读UI显示
                    ContactService.getInstance().doQureyAllSessionUnreadCount(LauncherUI.this);
                } else if("com.brinofen.sinldo.intent.CASIntent.ACTION_ENTERPRISE_INIT".equals(intent.getAction())) {
                    if(mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }
                } else if("com.brinofen.sinldo.intent.CASIntent.INTETN_INTETN_KICKOFF".equals(intent.getAction())) {
                    // A kickoff broadcast runs the same exit check as onResume, which shows the
                    // kickoff dialog.
                    checkExit();
                }
            }
        }

    }

    public final BaseFragment getTabView(int index) {
        BaseFragment tabFragment = null;
        LogUtil.d(LogUtil.getLogUtilsTag(LauncherUI.class), "get tab index " + index);
        if (index >= 0) {
            // Fragments are created once per index and cached for the life of this activity.
            if (mTabViewCache.containsKey(index)) {
                tabFragment = (BaseFragment) mTabViewCache.get(index);
            } else {
                switch (index) {
                    case TAB_DIAL:
                        tabFragment = (TabFragment) Fragment.instantiate(this, DialTabUI.class.getName(), null);
                        // Only the dial tab gets the search listener, which hides and restores the
                        // tab chrome.
                        if (tabFragment instanceof DialTabUI) {
                            DialTabUI dialTabUI = (DialTabUI)tabFragment;
                            dialTabUI.setOnSearchListenr(this);
                        }
                        break;
                    case TAB_COMMINICATION:
                        tabFragment = (TabFragment) Fragment.instantiate(this, CommunicationUI.class.getName(), null);
                        break;
                    case TAB_ADDRESS:
                        tabFragment = (TabFragment) Fragment.instantiate(this, ContactUI.class.getName(), null);
                        break;
                    case TAB_CONSULT:
                        tabFragment = (TabFragment) Fragment.instantiate(this, ConsultUI.class.getName(), null);
                        break;
                }
                
                if(null != tabFragment) {
                    tabFragment.setActionBarActivity(this); 
                }
                
                // The result is cached even when it is null, so an index outside the switch
                // returns null now and on every later call.
                mTabViewCache.put(index, tabFragment);
            }
        }
        return tabFragment;
    }

    private ActionBar.TabListener mTabListener = new ActionBar.TabListener() {
                                                   public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
                                                   }

                                                   public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

                                                   }

                                                   public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

                                                   }
                                               };

    /*
     * 开始进行搜索时的回调，将Tab菜单进行隐藏
     */
    @Override
    public void OnSearchStartRequest() {
         // Hiding is skipped when the strip is already gone. The changes are posted to run after
         // the current callback, and they assume the tab view, the pager and both action views
         // already exist.
         if(mLauncherUITabView.getVisibility() != View.GONE) {
             new Handler().post(new Runnable() {

                 @Override
                 public void run() {
                     mLauncherUITabView.setVisibility(View.GONE);
                     mCustomViewPager.setSlideEnabled(false);
                     mTopMoreActionView.setVisibility(View.GONE);
                     mTopNewActionView.setVisibility(View.GONE);
                 }
                 
             });
         }
    }

    /*
     * 搜索结束时的回调，恢复Tab菜单的显示
     */
    @Override
    public void OnSearchStopRequest() {
        // Showing again is not guarded by the current visibility and is also posted. The slide
        // lock is released together with the tab strip.
        new Handler().post(new Runnable() {

            @Override
            public void run() {
                mLauncherUITabView.setVisibility(View.VISIBLE);
                mCustomViewPager.setSlideEnabled(true);
                mTopMoreActionView.setVisibility(View.VISIBLE);
                mTopNewActionView.setVisibility(View.VISIBLE);
            }
            
        });
    }

    /*
     * 分享时的回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is passed on to ShareUtil so that share authorization can finish.
        ShareUtil.setAuthorizeCode(requestCode, resultCode, data);
    }
    
    public static interface OnTabChangeListener {

        public void onTabChanged(String tabId);

    }

}
