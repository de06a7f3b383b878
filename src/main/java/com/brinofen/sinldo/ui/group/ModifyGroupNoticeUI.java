/*
 * Loads the group's current notice into an edit field with the cursor at its end and offers two
 * exits: back discards the edit, while the save item returns the trimmed text with RESULT_OK.
 * Nothing is written to the database here, and both exits hide the soft keyboard before finishing.
 */
package com.brinofen.sinldo.ui.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.model.Document;
import com.brinofen.sinldo.model.group.IMGroup;
import com.brinofen.sinldo.sqlite.SQLiteManager;
import com.brinofen.sinldo.ui.CASActivity;

/**
 * Edits the notice of the group "group_id". Saving returns the text to GroupInfoUI as
 * "com.brinofen.sinldo_declared", which sends the change to the server.
 */
public class ModifyGroupNoticeUI extends CASActivity {

	private EditText mNoticeEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.modify_group_notice_title);
		mNoticeEdit = (EditText) findViewById(R.id.group_notice_et);
		IMGroup group = SQLiteManager.getInstance().queryGroupByGroupid(getIntent().getStringExtra("group_id"));
		// A missing group or a null notice leaves the field empty instead of showing the text
		// "null".
		if (group != null && group.getDeclared() != null) {
			mNoticeEdit.setText(group.getDeclared());
			// Placing the cursor after the last character lets the user append without moving it
			// first.
			mNoticeEdit.setSelection(mNoticeEdit.length());
		}
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				hideSoftKeyboard();
				finish();
				return false;
			}
		});
		setActionMenuItem(0, getString(R.string.modify_group_notice_save), new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				hideSoftKeyboard();
				Intent data = new Intent();
				// Trimming means a notice of only spaces comes back as an empty string.
				data.putExtra("com.brinofen.sinldo_declared", mNoticeEdit.getText().toString().trim());
				setResult(RESULT_OK, data);
				finish();
				return false;
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.modify_group_notice_ui;
	}

	@Override
	protected void onUpdateUI(Document doc) throws Exception {
	}
}
