package com.brinofen.sinldo.ui.chatroom;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.model.Document;
import com.brinofen.sinldo.ui.CASActivity;

/**
 * Voice chat room screen: shows the room ("chatroom_name", the conference number when joining
 * "com.ccp.phone.interphone.confNo", else the invited members) and leaves it with the exit
 * button, reporting RESULT_OK to the chat that opened it.
 */
public class ChatroomUI extends CASActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String confNo = getIntent().getStringExtra("com.ccp.phone.interphone.confNo");
		setActionBarTitle(getRoomTitle());
		String info = TextUtils.isEmpty(confNo) ? getIntent().getStringExtra(getMembersExtra()) : confNo;
		((TextView) findViewById(R.id.room_info_tv)).setText(info);
		findViewById(R.id.room_exit_btn).setOnClickListener(this);
	}

	protected String getRoomTitle() {
		String name = getIntent().getStringExtra("chatroom_name");
		return TextUtils.isEmpty(name) ? getString(R.string.chatroom_title) : name;
	}

	/** The extra that holds the invited members when no room is joined. */
	protected String getMembersExtra() {
		return "com.ccp.phone.chatroom.members";
	}

	@Override
	public void onClick(View v) {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.chatroom_ui;
	}

	@Override
	protected void onUpdateUI(Document doc) throws Exception {
	}
}
