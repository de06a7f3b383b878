/*
 * Lets the user create a group from a name and a notice, then stores the new group locally and
 * opens its chat. Both text fields share one watcher, which enables the action-bar create item
 * only while both are non-empty. Tapping that item reads the fields, fills the pre-built `group`,
 * shows a progress dialog and sends the create request. When the server reply arrives in
 * onUpdateUI, it supplies the group id; the group and the current user as its member are saved
 * before ChattingUI starts and this screen closes.
 */
package com.brinofen.sinldo.ui.group;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.core.ContactService;
import com.brinofen.sinldo.dialog.CCPProgressDialog;
import com.brinofen.sinldo.model.ContactState;
import com.brinofen.sinldo.model.Document;
import com.brinofen.sinldo.model.group.IMGroup;
import com.brinofen.sinldo.model.group.IMMember;
import com.brinofen.sinldo.sqlite.SQLiteManager;
import com.brinofen.sinldo.sqlite.UserSipInfoStorage;
import com.brinofen.sinldo.ui.CASActivity;
import com.brinofen.sinldo.ui.base.CCPClearEditText;
import com.brinofen.sinldo.ui.im.ChattingUI;
import com.brinofen.sinldo.ui.plugin.ActionMenuItem;
import com.brinofen.sinldo.utils.Global;
import com.brinofen.sinldo.utils.ToastUtil;

/**
 * Groups end up in local storage only through onUpdateUI, so the request must succeed before
 * anything is saved.
 */
public class CreateGroupActivity extends CASActivity implements View.OnClickListener,
        View.OnKeyListener, TextView.OnEditorActionListener {
	
	private CCPClearEditText mGroupTitle;
	private CCPClearEditText mGroupNotices;
	private Button mCreateGroup;
	

	/**
	 * Only GROUP_PUBLIC is passed in the create request; the other two values are not used in this
	 * class.
	 */
	public static final int GROUP_AUTHENTICATION = 1;
	public static final int GROUP_PRIVATE = 2;
	public static final int GROUP_PUBLIC = 0;
	private static final int DEFAULT_TYPE = 0;
	private static final int DEFAULT_PERMISSION = 0;
	/**
	 * Built in onCreate through initGroups; name and notice are set just before the request, and
	 * the id comes back in onUpdateUI.
	 */
	private IMGroup group;

	@Override
	protected void onUpdateUI(Document document) throws Exception{
		// Other request keys are ignored, so this screen reacts only to the create-group reply.
		if(Global.RequestKey.KEY_CREATE_GROUP.equals(document.getRequestKey())){
			String groupId = (String) document.getObject();
			// onDestroy clears `group`, so a reply that arrives afterwards rebuilds a default
			// group before setting its id.
			if(group == null) { initGroups(); }
			group.setGroupId(groupId);
			group.setCreatedDate(System.currentTimeMillis());
			// Count 1 and joined 1 reflect that the creator is, for now, the only member.
			group.setCount(1);
			group.setJoined(1);
			SQLiteManager.getInstance().insertIMGroupInfo(group);
			setGroupMembers(groupId);
			closeConnectionProgress();
			// thread_id 0 with the group id as recipients opens the new group's conversation;
			// finishing removes this form from the back stack.
			Intent intent = new Intent(CreateGroupActivity.this, ChattingUI.class);
			intent.putExtra("thread_id", 0L);
			intent.putExtra("recipients", group.getGroupId());
			intent.putExtra("contact_user", group.getName());
			startActivity(intent);
			finish();
		}
	}
	
	/**
	 * Looks up the current user's stored contact entry by VoIP account and copies its SIP account,
	 * display name and mobile number into a member row tied to groupId.
	 */
	private void setGroupMembers(String groupId) {
		IMMember member = new IMMember();
		ContactState.Entry entry = UserSipInfoStorage.getInstance().queryContactStateBySipaccount(Global.clientInfo().getVoipAccount());
		member.setVoipAccount(entry.getSipaccount());
		member.setDisplayName(Global.getDisplayNameBySip(entry.getSipaccount()));
		member.setTel(entry.getMobile());
		member.setBelong(groupId);

		SQLiteManager.getInstance().insertIMGroupMember(member);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.app_title_create_new_group);
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				hideSoftKeyboard();
				finish();
				return false;
			}
		});

		// Returning true marks the tap as handled; the item starts disabled and is enabled by
		// textWatcher.
		setActionMenuItem(Menu.NONE, getString(R.string.app_button_create), new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				hideSoftKeyboard();
				checkValidityParams();
				return true;
			}
		}, ActionMenuItem.ActionType.ACTION_TYPE_BUTTON);
		
		initResourceRefs();
		initGroups();
		setAllActionBarMenuItemEnabled(false);
	}
	
	/**
	 * 初始化一些视图上的资源
	 */
	private void initResourceRefs() {
		mGroupTitle = (CCPClearEditText) findViewById(R.id.group_name);
		mGroupNotices = (CCPClearEditText) findViewById(R.id.group_notice);
		mCreateGroup = (Button)findViewById(R.id.create);
		// The in-layout button is hidden, so creation is normally started from the action-bar item
		// instead.
		mCreateGroup.setVisibility(View.GONE);
		mGroupNotices.setTypeface(Typeface.DEFAULT);
		mGroupNotices.setOnEditorActionListener(this);
		mGroupNotices.setOnKeyListener(this);
		mGroupNotices.addTextChangedListener(textWatcher);
		mGroupTitle.addTextChangedListener(textWatcher);
		mCreateGroup.setOnClickListener(this);
	}


	/**
	 * Despite its name, returns true only when the notice field exists and holds at least one
	 * character.
	 */
	private boolean checkNoticeEmpty() {
		return mGroupNotices != null && mGroupNotices.getText().toString().length() >0;
	}
	
	private boolean checkNameEmpty() {
		return mGroupTitle != null && mGroupTitle.getText().toString().length() > 0;
	}
	
	/**
	 * Uses permission 0, type 0 and the logged-in VoIP account as owner.
	 */
	private void initGroups() {
		group = new IMGroup();
		group.setPermission(DEFAULT_PERMISSION);
		group.setOwner(Global.clientInfo().getVoipAccount());
		group.setType(DEFAULT_TYPE);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		group = null;
	}
	
	private final TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		@Override
		public void afterTextChanged(Editable s) {
			// Both fields need text; for example, a name with an empty notice leaves the create
			// item disabled.
			if(checkNoticeEmpty() && checkNameEmpty()) {
				setAllActionBarMenuItemEnabled(true);
			} else {
				setAllActionBarMenuItemEnabled(false);
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.new_group;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		hideSoftKeyboard();
		// Returning false lets the editor's default action still run after the keyboard hides.
		return false;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if(event.getAction() == KeyEvent.ACTION_DOWN) {}
		// Returning false never consumes the key, so typing works normally.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.create:
			hideSoftKeyboard();
			checkValidityParams();
			break;
		default:
			break;
		}
	}
	
	private void checkValidityParams() {
		String title = mGroupTitle.getText().toString();
		String notices = mGroupNotices.getText().toString();
		doCreateGroupAction(title, notices);
	}
	

	
	/**
	 * An empty title shows a toast and sends nothing. An empty notice is replaced by the default
	 * notice string, and that text is both stored on `group` and sent. The progress dialog stays
	 * open until onUpdateUI closes it.
	 */
	public void doCreateGroupAction(String title, String notices) {
		if(TextUtils.isEmpty(title)) {
			ToastUtil.showMessage(R.string.toast_group_name_empty);
			return ;
		}
		
		if(TextUtils.isEmpty(notices)) {
			notices = getString(R.string.group_notice_default);
		}
		
		group.setName(title);
		group.setDeclared(notices);
		showConnectionProgress(CCPProgressDialog.STYLE_DIALOG, getString(R.string.app_title_create_new_group));
		ContactService.getInstance().doCreateGroup(this, title, GROUP_PUBLIC, notices, DEFAULT_TYPE);
	}
}
