/*
 * Shows an enterprise's department tree as a stack of fragments in one container, with a
 * horizontal breadcrumb bar of radio-button tabs that mirrors the fragment back stack. onCreate
 * uses the client's company invite status to show either the permission fragment or the tree. A
 * broadcast, an init callback or the company status response can later call displayEnterprise,
 * which swaps the permission fragment for the tree. Department clicks in EnterpriseListFragment
 * reach the activity through OnDepartmentClickListener, and addFragmentToStack pushes the next
 * level and appends a tab. Tapping an earlier tab pops back to it, and mStackLevel keeps the
 * current department id across recreation.
 */
package com.brinofen.sinldo.ui.enterprise;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinofen.phone.core.voice.util.Log4Util;
import com.brinofen.sinldo.CASApplication;
import com.brinofen.sinldo.R;
import com.brinofen.sinldo.core.ContactService;
import com.brinofen.sinldo.model.ClientAuthInfo;
import com.brinofen.sinldo.model.Document;
import com.brinofen.sinldo.model.enterprise.Department;
import com.brinofen.sinldo.model.enterprise.EnterpriseAuditStatus;
import com.brinofen.sinldo.sqlite.DeptEmploSQlManager;
import com.brinofen.sinldo.sqlite.SQLiteManager;
import com.brinofen.sinldo.ui.CASActivity;
import com.brinofen.sinldo.ui.CCPAppManager;
import com.brinofen.sinldo.ui.CCPListFragment;
import com.brinofen.sinldo.ui.LauncherUI;
import com.brinofen.sinldo.ui.base.CCPNavigationView;
import com.brinofen.sinldo.ui.base.CCPRadioButton;
import com.brinofen.sinldo.ui.base.CCPSmoothHorizontalScrollView;
import com.brinofen.sinldo.ui.plugin.ActionMenuItem;
import com.brinofen.sinldo.ui.preference.CCPPreferenceSettings;
import com.brinofen.sinldo.ui.preference.CCPPreferences;
import com.brinofen.sinldo.utils.DensityUtil;
import com.brinofen.sinldo.utils.Global;
import com.brinofen.sinldo.utils.ImageUtil;
import com.brinofen.sinldo.utils.LogUtil;
import com.brinofen.sinldo.utils.ToastUtil;
import com.brinofen.sinldo.utils.plugin.ErrorMessage;

import java.util.List;

/**
 * Hosts the department fragments in R.id.sub_fragmen and is their OnDepartmentClickListener. The
 * breadcrumb tabs and the back stack must change together: tab i (for i ≥ 1) belongs to back stack
 * entry i - 1, because the root tab has no entry.
 */
public class EnterpriseActivity extends CASActivity implements OnDepartmentClickListener 
{
    public static final int INDEX_ENTERPRISE_GROUP = 0x0;

	/**
	 * Argument key under which each fragment receives the department id it lists.
	 */
	public static final String EXTRA_HIERARCHY = "hierarchy";
	/**
	 * Tag of the root tab. initNavigationView clears every tab when it is given this tag, so the
	 * root is always the first child of the navigation view.
	 */
	public static final String TAG_DEFAULT_TAB = "TAG_DEFAULT_TAB";

    private CCPNavigationView mNavigationView;
	private CCPSmoothHorizontalScrollView  mSmoothHorizontalScrollView;
	
	/**
	 * Layout params shared by every tab added to the navigation view; set up by
	 * initNavigationPixelSize.
	 */
	private LinearLayout.LayoutParams layoutParams;
	/**
	 * Separator drawn to the left of every tab except the first.
	 */
	private Drawable stepDrawable;
	private int mNavTabWidth;
	private int mNavTabHeight;
	/**
	 * Rightmost tab, captured when back is pressed so that mBackStackChangedListener can remove it
	 * once the back stack pops.
	 */
	private View lastRadioButton;
	
    @Override
    protected int getLayoutId() {
        return R.layout.sub_department;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();
        mSmoothHorizontalScrollView = (CCPSmoothHorizontalScrollView) findViewById(R.id.navigation_scroll_view);
        registerReceiver(new String[]{"com.brinofen.sinldo.intent.CASIntent.INTENT_ENTERPRISE_INVITE",
                "com.brinofen.sinldo.intent.CASIntent.ACTION_ENTERPRISE_INIT"});

        // Only a company invite status of "3" shows the department tree. Any other value shows the
        // permission fragment with a retry action and hides the breadcrumb bar until
        // displayEnterprise shows the tree.
        if(!EnterprisePemissionActivity.EnterprisePemissionFragment.TYPE_ENTERPRISE_BELONG.equals(Global.clientInfo().getCompanyInvite())) {
            initOverflowAction();
            mSmoothHorizontalScrollView.setVisibility(View.GONE);
            // After recreation the FragmentManager restores the permission fragment itself.
            if(savedInstanceState == null) {
                EnterprisePemissionActivity.EnterprisePemissionFragment pemissionFragment = new EnterprisePemissionActivity.EnterprisePemissionFragment();
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(R.id.sub_fragmen, pemissionFragment).commit();
            }
            return ;
        }
		mSmoothHorizontalScrollView.setVisibility(View.VISIBLE);
		mNavigationView = (CCPNavigationView) findViewById(R.id.navigation_view);
		// Must run before initNavigationView, which reads the sizes, layout params and drawable
		// set here.
		initNavigationPixelSize();
		// 设置默认ID
		String companyName = Global.clientInfo().getCompanyName();
		if(TextUtils.isEmpty(companyName)){
		    companyName = getString(R.string.enb_contact_all);
		}
		initNavigationView(TAG_DEFAULT_TAB, companyName);
		// Level 0 is the top of the tree. At that level the list fragment is used even when it has
		// no child departments.
		mStackLevel = getIntent().getIntExtra("level", 0);

        // After recreation the FragmentManager restores its own fragments and back stack, so adding
        // one here would stack a duplicate. The level is read back, and each back stack entry gets
        // its tab again, with the listener that removes a tab on back.
        if(savedInstanceState == null) {
            int childDeptCount = DeptEmploSQlManager.getInstance().queryChildDeptCount(mStackLevel);
            Fragment newFragment = EnterpriseListFragment.newInstance(mStackLevel);
            // Below the root, a department with no child departments goes straight to its contact
            // list.
            if(childDeptCount == 0 && mStackLevel != 0) {
                newFragment = EnterpriseContactActivity.EnterpriseContactListFragment.newInstance(mStackLevel);
            }
            // 第一次加载fragment
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.sub_fragmen, newFragment).commit();
        } else {
            // The saved level replaces the one read from the intent above.
            mStackLevel = savedInstanceState.getInt("level");
            FragmentManager fm = getSupportFragmentManager();
            for(int i = 0; i < fm.getBackStackEntryCount(); i++) {
                // Each entry's name is the department name given to addToBackStack, so restored
                // tabs use the name as both tag and text, whereas tabs added by addFragmentToStack
                // carry the department id as tag.
                initNavigationView(fm.getBackStackEntryAt(i).getName(), fm.getBackStackEntryAt(i).getName());
            }
            fm.addOnBackStackChangedListener(mBackStackChangedListener);
        }
	}

    /**
     * Adds action item 0, labelled retry, which asks ContactService for the company status again,
     * passing this activity. Returning false leaves the click unconsumed.
     */
    private void initOverflowAction() {
        setActionMenuItem(0, getString(R.string.retry), new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                ContactService.getInstance().doGetComStatus(EnterpriseActivity.this);
                return false;
            }
        }, ActionMenuItem.ActionType.ACTION_TYPE_BUTTON);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checks the retry item on every resume, so a status change made while paused is
        // reflected.
        checkActoinMenuItem();
    }

    /**
     * Shows and enables item 0 only for the non-enterprise and waiting-for-confirmation statuses,
     * and hides it for any other status. With no client info the menu is left as it is.
     */
    private void checkActoinMenuItem() {
        if(Global.clientInfo() != null) {
            ClientAuthInfo clientInfo = Global.clientInfo();
            if(EnterprisePemissionActivity.EnterprisePemissionFragment.TYPE_NON_ENTERPRISE.equals(clientInfo.getCompanyInvite()) || EnterprisePemissionActivity.EnterprisePemissionFragment.TYPE_WAIT_ENTERPRISE_CONFIM.equals(clientInfo.getCompanyInvite()) ) {
                setSingleActionMenuItemEnabled(0, true);
                setSingleActionMenuItemVisibility(0, true);
            } else {
                setSingleActionMenuItemVisibility(0, false);
            }
        }
    }

    /**
     * Tab sizes come from dimension resources. The shared margins are 3 on the right and 1 at the
     * bottom, passed through DensityUtil.getMetricsDensity.
     */
    private void initNavigationPixelSize() {
		mNavTabWidth = getResources().getDimensionPixelSize(R.dimen.DefaultTabbarWidth);
		mNavTabHeight = getResources().getDimensionPixelSize(R.dimen.DefaultTabbarHeight);
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.rightMargin = DensityUtil.getMetricsDensity(this, 3);
		layoutParams.bottomMargin = DensityUtil.getMetricsDensity(this, 1);
		stepDrawable = ImageUtil.getDrawables(this, R.drawable.step);
	}
	
    @Override
    protected void onReceiveBroadcast(Context context, Intent intent) {
        super.onReceiveBroadcast(context, intent);
        if ("com.brinofen.sinldo.intent.CASIntent.INTENT_ENTERPRISE_INVITE".equals(intent.getAction())) {
            ClientAuthInfo clientInfo = Global.clientInfo();
            // Status "3" shows the department tree in place of the permission fragment. The menu
            // item state is then refreshed.
            if(clientInfo != null) {
                // displayEnterprise does nothing unless the status is the member status, so other
                // invite results only refresh the menu.
                displayEnterprise(clientInfo);
                checkActoinMenuItem();
            }
        } else if ("com.brinofen.sinldo.intent.CASIntent.ACTION_ENTERPRISE_INIT".equals(intent.getAction())) {
            if (intent.hasExtra("error_code")) {
                String error = intent.getStringExtra("error_code");
                try {
                    // A missing or non-numeric error code throws inside parseInt. The exception is
                    // swallowed, so no toast is shown, but OnEnterpriseInit below still runs.
                    ToastUtil.showMessage(ErrorMessage.getErrorMessage(Integer.parseInt(error)));
                } catch(Exception ex) {
                    /* do nothing */
                }
            }
            OnEnterpriseInit();
        }
    }

    /**
     * Appends one checked tab with the given tag and text. The click handler maps the tab's index
     * to a back stack entry.
     */
    private void initNavigationView(String tag, String text) {
		if (TAG_DEFAULT_TAB.equals(tag)) {
			mNavigationView.removeAllViews();
		}
		final CCPRadioButton child = new CCPRadioButton(this, null, R.style.CCPStyleTabButton);
		child.setMaxHeight(mNavTabHeight);
		child.setMinimumHeight(mNavTabHeight);
		child.setMinimumWidth(mNavTabWidth);
		child.setBackgroundResource(R.drawable.list_item_selector);
		// Only tabs after the first get the step separator, so the root tab has none.
		if (mNavigationView.getChildCount() != 0) {
			child.setCompoundDrawables(stepDrawable , null, null, null);
			child.setCompoundDrawablePadding(DensityUtil.getMetricsDensity(this, 3));
		}
		child.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = mNavigationView.indexOfChild(v);
                int childCount = mNavigationView.getChildCount();
                // Clicking the last tab does nothing, since it is the level already shown.
                if( index != (childCount - 1)) {
                    FragmentManager fm = getSupportFragmentManager();
                    int backStackEntryCount = fm.getBackStackEntryCount();
                    if (backStackEntryCount > 0 && 
                            index >= 0 && 
                            (childCount - index) - 1 > 0) {
                        // Example: tabs [root, A, B] with back stack [A, B]. Clicking root (index
                        // 0) pops entry 0 inclusive, which removes A and B, and removeViews(1, 2)
                        // leaves only root. Clicking A (index 1) pops entry 1 (B) and removes the
                        // one tab at index 2.
                        fm.popBackStack(fm.getBackStackEntryAt(index).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        mNavigationView.removeViews(index + 1, (childCount - index) - 1);
                    } else {
                        // With an empty back stack there is no entry to pop to, so an earlier tab
                        // leaves the activity.
                        finish();
                    }
                }
            }
		});

	    child.setViewText(text);
	    child.setTag(tag);
	    child.setClickable(true);
	    child.setChecked(true);
	    mNavigationView.addView(child, layoutParams);
    }

    private void initTitleBar() {
        setActionBarTitle(R.string.enterprise_architecture);
        setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                finish();
                return false;
            }
        });
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeated key events from a held key are ignored, so only the first press records the
        // tab.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Log4Util.d("CASTelephone." + EnterpriseActivity.class.getSimpleName() , "keycode back , keyCode: " + keyCode);
            if(mNavigationView != null && mNavigationView.getChildCount() > 0) {
                this.lastRadioButton = mNavigationView.getChildAt(mNavigationView.getChildCount() - 1);
            }
        }
       // super handles the key. If that pops the back stack, mBackStackChangedListener then
       // removes the tab recorded above.
       return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Department id of the level currently shown; 0 is the top level. It is saved under "level"
     * and used when displayEnterprise has to create the list fragment.
     */
    int mStackLevel = 0;
    /**
     * Fires on every back stack change, pushes included. The index check makes it a no-op once the
     * recorded tab has already been removed, for example when a later push fires it again.
     */
    private final FragmentManager.OnBackStackChangedListener mBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            if(lastRadioButton != null && mNavigationView.indexOfChild(lastRadioButton) != -1 ) {
                mNavigationView.removeView(lastRadioButton);
            }
            LogUtil.d(LogUtil.getLogUtilsTag(EnterpriseActivity.class), "onBackStackChanged");
        }
    };
    /**
     * Called for each department click. The department id becomes the new level, and a new
     * fragment for it replaces the current one on the back stack.
     */
    void addFragmentToStack(Department department) {
        mStackLevel = department.getId();
        Fragment newFragment;
        // Create new fragment and transaction
        if(department.getSubDeptCount() == 0) {
            newFragment = EnterpriseContactActivity.EnterpriseContactListFragment.newInstance(mStackLevel);
        } else {
            newFragment = EnterpriseListFragment.newInstance(mStackLevel);
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        getSupportFragmentManager().addOnBackStackChangedListener(mBackStackChangedListener);
        // Replace whatever is in the fragment_container view with this fragment,
        // and add the transaction to the back stack
        ft.replace(R.id.sub_fragmen, newFragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The entry is named after the department, and onCreate reads this name back as tab text
        // after recreation.
        ft.addToBackStack(department.getDepartmentName());
        ft.commit();
        // The tab is appended after the commit, which keeps tab count equal to back stack size
        // plus the root tab.
        initNavigationView(String.valueOf(mStackLevel), department.getDepartmentName());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate after recreation, since the intent only holds the starting level.
        outState.putInt("level", mStackLevel);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // References held for tab building are dropped, and the tabs removed, when the activity is
        // destroyed.
        stepDrawable = null;
        layoutParams = null;
        if(mNavigationView != null) {
            mNavigationView.removeAllViews();
            mNavigationView = null;
        }
    }

    @Override
    public void onDepartmentClick(Department department) {
        addFragmentToStack(department);
    }
    
    /**
     * Lists departments behind one extra row at position 0. That row holds the "no groups" text
     * and is visible only when the list is empty. Example: with 2 departments getCount is 3,
     * getItem(0) is null and getItem(1) is the first department.
     */
    public static class EnterpriseGroupApapter extends ArrayAdapter<Department> 
    {
        private final LayoutInflater mInflater;
        
        public EnterpriseGroupApapter(Context context) {
            super(context, 0);
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        
        /**
         * Replaces the contents; a null list just leaves the adapter empty.
         */
        public void setData(List<Department> data) {
            clear();
            if (data != null) {
                for (Department appEntry : data) {
                    add(appEntry);
                }
            }
        }
        
        @Override
        public int getCount() {
            return super.getCount() + 1;
        }

        @Override
        public Department getItem(int position) {
            return position == 0 ? null : super.getItem(position - 1);
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            if (position == 0) {
                // The empty row is inflated fresh each time and never tagged. The recycling check
                // below therefore rejects it as a convertView for department rows.
                view = mInflater.inflate(R.layout.listview_empty_view, parent, false);
                TextView emptyTextV = (TextView) view.findViewById(R.id.ccp_empty_conversation_tv);
                emptyTextV.setText(R.string.enterprise_group_empty);
                // Subtracting the extra row gives the real department count.
                int count = getCount() - 1;
                if (count == 0) {
                    emptyTextV.setVisibility(View.VISIBLE);
                } else {
                    emptyTextV.setVisibility(View.GONE);
                }
            } else {
                ViewHolder mViewHolder = null;
                // Only a view carrying a ViewHolder tag can be reused. Anything else, including
                // the untagged empty row, is inflated again.
                if (convertView == null || convertView.getTag() == null) {
                    view = mInflater.inflate(R.layout.enterprise_group_item, parent, false);
                    mViewHolder = new ViewHolder();
                    mViewHolder.name_tv = (TextView) view.findViewById(R.id.name_tv);
                    mViewHolder.tv_all_count = (TextView) view.findViewById(R.id.tv_all_count);
                    view.setTag(mViewHolder);
                } else {
                    view = convertView;
                    mViewHolder = (ViewHolder) view.getTag();
                }
                Department department = getItem(position);
                if(department != null) {
                    mViewHolder.name_tv.setText(department.getDepartmentName());
                    // The count is shown only when it is non-zero. A recycled view's count is
                    // cleared otherwise.
                    if (department.getChildCount()!=0) {
                        mViewHolder.tv_all_count.setText("("+department.getChildCount()+")");
                    } else {
                        mViewHolder.tv_all_count.setText("");
                    }
                }
            }
            return view;
        }
        
        class ViewHolder {
            TextView name_tv;
            TextView tv_all_count;
        }
        
    }
    
    /**
     * Lists the child departments of level mIndex. Loading is started in onActivityCreated, and
     * the result arrives in onUpdateUI as a KEY_LOAD_ENTERPRISE_GROUPS document.
     */
    public static class EnterpriseListFragment extends CCPListFragment
    {
        public EnterpriseGroupApapter mEnterpriseApapter;
        public int mIndex;

        static EnterpriseListFragment newInstance(int hierarchy) {
            EnterpriseListFragment f = new EnterpriseListFragment();
            Bundle args = new Bundle();
            args.putInt(EXTRA_HIERARCHY, hierarchy);
            f.setArguments(args);
            return f;
        }

        @Override
        protected void onTabFragmentClick() {
        }

        @Override
        protected void onReleaseTabUI() {
        }

        @Override
        protected void onUpdateUI(Document document) throws Exception {
            // Only the response for request key KEY_LOAD_ENTERPRISE_GROUPS carries the department
            // list. Other documents are ignored.
            if (Global.RequestKey.KEY_LOAD_ENTERPRISE_GROUPS.equals(document.getRequestKey())) {
                // Unchecked cast: the data list of this request key is taken to hold Department
                // objects.
                List<Department> departments = (List<Department>) document.getDataList();
                mEnterpriseApapter.setData(departments);
                // The list appears with an animation only when the fragment is resumed; otherwise
                // it appears at once.
                if (isResumed()) {
                    setListShown(true);
                } else {
                    setListShownNoAnimation(true);
                }
            }
        }
        
        public OnDepartmentClickListener mDepartmentClickListener;
        
        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            // When the host is LauncherUI no listener is taken, and mDepartmentClickListener stays
            // null. Any other host must implement OnDepartmentClickListener or attaching fails
            // with a ClassCastException.
            if (!(activity instanceof LauncherUI)) {
                try {
                    mDepartmentClickListener = (OnDepartmentClickListener) activity;
                } catch (ClassCastException e) {
                    throw new ClassCastException(activity.toString() + " must implement OnDepartmentClickListener");
                }
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Without arguments the fragment lists the top level (0).
            mIndex = getArguments() != null ? getArguments().getInt(EXTRA_HIERARCHY) : 0;
        }
        
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            setEmptyText(getString(R.string.enterprise_group_empty));
            setPullRefreshText();
            // The adapter is set before the load request because onUpdateUI writes into
            // mEnterpriseApapter. setListShown(false) shows progress until the data arrives.
            mEnterpriseApapter = new EnterpriseGroupApapter(getActivity());
            setListAdapter(mEnterpriseApapter);
            setListShown(false);
            ContactService.getInstance().loadEnterpriseGroups(this, mIndex);
            // The receiver reloads this level whenever an enterprise init finishes, including one
            // started by pull-to-refresh.
            registerReceiver(new String[]{"com.brinofen.sinldo.intent.CASIntent.ACTION_ENTERPRISE_INIT"});
        }

        private void setPullRefreshText() {
            setPullNormalLabel(getString(R.string.pull_to_refresh_enb_pull_label));
            setPullReleaseLabel(getString(R.string.pull_to_refresh_release_label));
            setPullRefreshingLabel(getString(R.string.pull_to_refresh_refreshing_label));
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            super.onListItemClick(l, v, position, id);
            LogUtil.d(LogUtil.getLogUtilsTag(EnterpriseListFragment.class), 
                    "onListItemClick tabIndex " + mIndex
                            + " ,position "
                            + position);
            if(getListView() != null) {
                int headerViewsCount = getListView().getHeaderViewsCount();
                if (position >= headerViewsCount) {
                    // Subtracting list header views gives the adapter position. Example: with one
                    // header, position 2 becomes 1, which is the first department. Position 0 of
                    // the adapter is the empty row, whose null item the check below ignores.
                    int _position = position - headerViewsCount;
                    Department department = (Department) getListAdapter().getItem(_position);
                    if (department != null) {
                        mDepartmentClickListener.onDepartmentClick(department);
                    }
                }
            }
        }
        
        @Override
        public int getTitleLayoutId() {
            return -1;
        }
        
        @Override
        protected boolean isPullRefreshEnabled() {
            // Pull-to-refresh is offered only on the top-level list.
            return mIndex == 0;
        }
        
        @Override
        protected void doRefreshPullDownListView() {
            super.doRefreshPullDownListView();
            // Starts a full enterprise init. Its ACTION_ENTERPRISE_INIT broadcast is what reloads
            // the list and stops the pull view in handleReceiver.
            CCPAppManager.startEnterpriseInit(getActivity());
        }
        
        @Override
        public void onResume() {
            super.onResume();
            updatePullRequestTime();
        }

        private void updatePullRequestTime() {
            // Stored timestamp of the last enterprise book request. Only a positive value is shown
            // as the update time; anything else hides it.
            long updateTime = CCPPreferences.getSharedPreferences().getLong(CCPPreferenceSettings.SETTINGS_ENTERPRISE_BOOK_BAKUP_REQUEST.getId(),
                    (Long) CCPPreferenceSettings.SETTINGS_ENTERPRISE_BOOK_BAKUP_REQUEST.getDefaultValue());
            if(updateTime > 0) {
                setUpdatetime(updateTime);
            } else {
                hideUpdatetime();
            }
        }
        
        @Override
        protected void handleReceiver(Context context, Intent intent) {
            super.handleReceiver(context, intent);
            if(intent != null &&
                    !TextUtils.isEmpty(intent.getAction())) {
                if("com.brinofen.sinldo.intent.CASIntent.ACTION_ENTERPRISE_INIT".equals(intent.getAction())) {
                    if (intent.hasExtra("error_code")) {
                        String error = intent.getStringExtra("error_code");
                        try {
                            ToastUtil.showMessage(ErrorMessage.getErrorMessage(Integer.parseInt(error)));
                        } catch(Exception ex) {
                            /* do nothing */
                        }
                    }
                    // The reload and the stop of the pull view happen whether or not an error code
                    // came with the broadcast.
                    ContactService.getInstance().loadEnterpriseGroups(this, mIndex);
                    stopPullDownListView(false);
                }
            }
        }
    }

    @Override
    protected void onUpdateUI(Document document) throws Exception {
        // Request key KEY_GET_COMSTATUS persists the audit status, re-reads the auth info from the
        // database and installs it in the application before the UI is updated. Later reads of
        // Global.clientInfo() then see the new status.
        if(Global.RequestKey.KEY_GET_COMSTATUS.equals(document.getRequestKey()) && document instanceof EnterpriseAuditStatus) {
            SQLiteManager.getInstance().doUpdateEnterpriseAuditStatus((EnterpriseAuditStatus) document);
            ClientAuthInfo clientAuthInfo = SQLiteManager.getInstance().queryClientAuthInfo();
            CASApplication.getInstance().setClientAuthInfo(clientAuthInfo);
            displayEnterprise(clientAuthInfo);
        }
    }

    /**
     * Acts only for the member status. It removes the permission fragment and shows the department
     * tree, creating the breadcrumb on first use.
     */
    private void displayEnterprise(ClientAuthInfo clientAuthInfo) {
        if(clientAuthInfo != null && EnterprisePemissionActivity.EnterprisePemissionFragment.TYPE_ENTERPRISE_BELONG.equals(clientAuthInfo.getCompanyInvite())) {
            // mNavigationView is still null when onCreate took the permission path, so the
            // breadcrumb and its root tab are built here once, on the first switch to the tree.
            if(mNavigationView == null) {
                mSmoothHorizontalScrollView.setVisibility(View.VISIBLE);
                mNavigationView = (CCPNavigationView) findViewById(R.id.navigation_view);
                initNavigationPixelSize();
                initNavigationView(TAG_DEFAULT_TAB, TextUtils.isEmpty(clientAuthInfo.getCompanyName()) ? getString(R.string.enb_contact_all) : clientAuthInfo.getCompanyName());
            }
            List<Fragment> fragments = getSupportFragmentManager().getFragments();
            EnterpriseListFragment listFragment = null;
            FragmentTransaction beginTransaction = getSupportFragmentManager().beginTransaction();
            // Permission fragments are detached rather than removed. An existing list fragment is
            // reused, which keeps a second list from being stacked in the container.
            for(Fragment fragment : fragments) {
                if(fragment instanceof EnterprisePemissionActivity.EnterprisePemissionFragment) {
                    beginTransaction.detach(fragment);
                }
                if(fragment instanceof EnterpriseListFragment) {
                    listFragment = (EnterpriseListFragment) fragment;
                }
            }
            if(listFragment == null) {
                // A new list starts at mStackLevel, the level read in onCreate.
                listFragment = EnterpriseListFragment.newInstance(mStackLevel);
                beginTransaction.add(R.id.sub_fragmen, listFragment);
            } else {
                beginTransaction.attach(listFragment);
            }
            beginTransaction.commit();
        }
    }

    @Override
    public void OnEnterpriseInit() {
        displayEnterprise(Global.clientInfo());
    }
}
