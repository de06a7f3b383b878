/*
 * Shows the system notices as one text row each, the formatted date above the body, after looking
 * up the conversation thread of SYSTEM_CONTACT. When no thread exists the list is simply empty and
 * nothing is marked read.
 */
package com.brinofen.sinldo.ui.im;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.model.Document;
import com.brinofen.sinldo.model.im.IMessageDetail;
import com.brinofen.sinldo.sqlite.SQLiteManager;
import com.brinofen.sinldo.ui.CASActivity;
import com.brinofen.sinldo.utils.DateUtil;

import java.util.ArrayList;

/**
 * The system notices (conversation with SYSTEM_CONTACT), oldest first; opening marks them read.
 */
public class SystemMsgActivity extends CASActivity {

	public static final String SYSTEM_CONTACT = "system_cas@yuntongxun.com";
	/**
	 * Upper bound passed to the query on how many notices to load.
	 */
	private static final int MAX_NOTICES = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.system_msg_title);
		setOnBackMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				finish();
				return false;
			}
		});
		SQLiteManager db = SQLiteManager.getInstance();
		long threadId = db.querySessionIdForByContactId(SYSTEM_CONTACT);
		ArrayList<String> rows = new ArrayList<String>();
		// A thread id of zero or below is treated as no conversation.
		if (threadId > 0) {
			for (IMessageDetail d : db.queryIMessageList(threadId, MAX_NOTICES, String.valueOf(Long.MAX_VALUE))) {
				rows.add(DateUtil.getDateString(d.getCreateDate(), 3).trim() + "\n" + d.getMessageBody());
			}
			// Marked read only after the notices have been read into rows, and only when a thread
			// was found.
			db.setIMessageTextThreadRead(SYSTEM_CONTACT);
		}
		((ListView) findViewById(R.id.list_lv)).setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.system_msg_activity;
	}

	@Override
	protected void onUpdateUI(Document doc) throws Exception {
	}
}
