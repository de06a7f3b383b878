package com.brinofen.sinldo.ui.talkroom;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brinofen.sinldo.R;
import com.brinofen.sinldo.model.Document;
import com.brinofen.sinldo.ui.CASActivity;

/**
 * Talk room (push-to-talk group) screen: shows the room joined ("com.ccp.phone.interphone.confNo")
 * or the members invited ("talkroom_members") and leaves it with the exit button, reporting
 * RESULT_OK to the chat that opened it.
 */
public class TalkRoomUI extends CASActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.talkroom_title);
		String confNo = getIntent().getStringExtra("com.ccp.phone.interphone.confNo");
		String info = TextUtils.isEmpty(confNo) ? getIntent().getStringExtra("talkroom_members") : confNo;
		((TextView) findViewById(R.id.room_info_tv)).setText(info);
		findViewById(R.id.room_exit_btn).setOnClickListener(this);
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
