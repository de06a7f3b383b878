package com.brinofen.sinldo.ui.plugin.bakup.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.core.ContactService;
import com.brinofen.sinldo.core.ContactsCache;
import com.brinofen.sinldo.core.structure.ArrayLists;
import com.brinofen.sinldo.model.list.SimpleContact;
import com.brinofen.sinldo.model.Document;
import com.brinofen.sinldo.ui.CASActivity;
import com.brinofen.sinldo.utils.ToastUtil;

/**
 * Address book sync: shows how many phone contacts the app holds; on request reloads them from the
 * phone's address book and backs them up on the server. The count follows the cache's reload broadcasts.
 */
public class ContactSync extends CASActivity implements View.OnClickListener {

	private TextView mCountTv;
	/** the reload asked by the button is backed up when it ends */
	private boolean mBackup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.contact_sync_title);
		mCountTv = (TextView) findViewById(R.id.contact_sync_count_tv);
		findViewById(R.id.contact_sync_btn).setOnClickListener(this);
		registerReceiver(new String[] { "com.brinofen.sinldo.intent.CASIntent.ACCOUT_INIT_CONTACTS",
				"com.brinofen.sinldo.intent.CASIntent.ACTION_NULL_CONTACTS_NUMBER" });
		showCount();
	}

	private void showCount() {
		ArrayLists<SimpleContact> contacts = ContactsCache.getInstance().getContacts();
		mCountTv.setText(getString(R.string.contact_sync_count, contacts == null ? 0 : contacts.size()));
	}

	@Override
	public void onClick(View v) {
		mBackup = true;
		ContactsCache.getInstance().reload();
	}

	/** The cache reports the end of a reload by broadcast. */
	@Override
	protected void onReceiveBroadcast(Context context, Intent intent) {
		showCount();
		if (mBackup) {
			mBackup = false;
			ContactService.getInstance().doBackupContacts(this, ContactsCache.getInstance().getContacts());
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.contact_sync;
	}

	@Override
	protected void onUpdateUI(Document doc) throws Exception {
		ToastUtil.showMessage(R.string.contact_sync_done);
	}
}
