/*
 * Reads the group's id, name and joined flag from the intent, shows the name and the stored
 * notice, and turns one button into either a chat entry or a membership application. Applying
 * starts another screen for a result, and only a RESULT_OK reply to REQUEST_CODE_APPLY shows a
 * toast and closes this screen, so a cancelled application leaves it open.
 */
package com.brinofen.sinldo.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.model.Document;
import com.brinofen.sinldo.model.group.IMGroup;
import com.brinofen.sinldo.sqlite.SQLiteManager;
import com.brinofen.sinldo.ui.CASActivity;
import com.brinofen.sinldo.ui.CCPAppManager;
import com.brinofen.sinldo.utils.ToastUtil;

/**
 * Name and notice of the group "group_id". A joined group ("group_joined") offers its chat; any
 * other group offers to apply for membership (ApplyWithGroupPermission).
 */
public class GroupDetailActivity extends CASActivity implements View.OnClickListener {

	/**
	 * Request code matched in onActivityResult to tell the application screen's reply apart from
	 * any other result.
	 */
	private static final int REQUEST_CODE_APPLY = 0x1;

	private String mGroupId;
	private String mGroupName;
	private boolean mJoined;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGroupId = getIntent().getStringExtra("group_id");
		mGroupName = getIntent().getStringExtra("group_name");
		mJoined = getIntent().getBooleanExtra("group_joined", false);
		setActionBarTitle(mGroupName == null ? "" : mGroupName);
		// The notice comes from the local database only; a group not stored yet, or one with an
		// empty notice, falls back to the default notice text.
		IMGroup group = SQLiteManager.getInstance().queryGroupByGroupid(mGroupId);
		String notice = group == null ? null : group.getDeclared();
		((TextView) findViewById(R.id.group_detail_name_tv)).setText(mGroupName);
		((TextView) findViewById(R.id.group_detail_notice_tv)).setText(TextUtils.isEmpty(notice) ? getString(R.string.group_notice_default) : notice);
		Button action = (Button) findViewById(R.id.group_detail_action_btn);
		action.setText(mJoined ? R.string.group_detail_chat : R.string.group_detail_apply);
		action.setOnClickListener(this);
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				finish();
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (mJoined) {
			// Finishing right after opening the chat keeps this detail screen off the back stack.
			CCPAppManager.doStartChatAction(this, mGroupId, null, mGroupName);
			finish();
		} else {
			IMGroup group = SQLiteManager.getInstance().queryGroupByGroupid(mGroupId);
			// The stored permission is looked up again at tap time and handed to the application
			// screen; a group missing from the database is sent as 0.
			CCPAppManager.ApplyWithGroupPermissionForResult(this, mGroupId, group == null ? 0 : group.getPermission(), REQUEST_CODE_APPLY);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_APPLY && resultCode == RESULT_OK) {
			ToastUtil.showMessage(R.string.group_detail_applied);
			finish();
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.group_detail_activity;
	}

	@Override
	protected void onUpdateUI(Document doc) throws Exception {
	}
}
