/*
 * Lists the stored IM conversations whose contact id ends with Global.CONFERENCE_ID, reading them
 * once in onCreate, and shows each by user name, or by contact id when the name is null. mRooms
 * and the displayed names are filled in the same order, so a tapped position indexes both. A tap
 * strips the suffix from the contact id and asks CCPAppManager to join that room.
 */
package com.brinofen.sinldo.ui.chatroom;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.model.Document;
import com.brinofen.sinldo.model.im.IMConversation;
import com.brinofen.sinldo.sqlite.SQLiteManager;
import com.brinofen.sinldo.ui.CASActivity;
import com.brinofen.sinldo.ui.CCPAppManager;
import com.brinofen.sinldo.utils.Global;

import java.util.ArrayList;

/**
 * The chat room conversations (contact ids ending in Global.CONFERENCE_ID); a tap joins the room
 * again.
 */
public class ChatroomConversation extends CASActivity implements AdapterView.OnItemClickListener {

	/**
	 * Parallel to the displayed names: list position i is mRooms.get(i).
	 */
	private final ArrayList<IMConversation> mRooms = new ArrayList<IMConversation>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.chatroom_title);
		ArrayList<String> names = new ArrayList<String>();
		for (IMConversation c : SQLiteManager.getInstance().queryIMConversations()) {
			if (c.getContactId().endsWith(Global.CONFERENCE_ID)) {
				mRooms.add(c);
				names.add(c.getUserName() == null ? c.getContactId() : c.getUserName());
			}
		}
		ListView list = (ListView) findViewById(R.id.list_lv);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String contactId = mRooms.get(position).getContactId();
		// Removes exactly the suffix's length from the end; e.g. a 12-character id with a
		// 4-character suffix leaves its first 8 characters.
		CCPAppManager.doJoinChatroomAction(this, contactId.substring(0, contactId.length() - Global.CONFERENCE_ID.length()), null);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.chatroom_conversation;
	}

	/**
	 * The list is built only in onCreate; this callback changes nothing.
	 */
	@Override
	protected void onUpdateUI(Document doc) throws Exception {
	}
}
