package com.brinofen.sinldo.ui.chatroom;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.brinofen.phone.core.voice.Device;
import com.brinofen.sinldo.R;
import com.brinofen.sinldo.core.RLVoiceHelper;
import com.brinofen.sinldo.model.Document;
import com.brinofen.sinldo.model.group.IMMember;
import com.brinofen.sinldo.model.im.IMessageDetailFactory;
import com.brinofen.sinldo.sqlite.SQLiteManager;
import com.brinofen.sinldo.ui.CASActivity;
import com.brinofen.sinldo.utils.Global;
import com.brinofen.sinldo.utils.TextUtil;
import com.brinofen.sinldo.utils.ToastUtil;
import com.brinofen.sinldo.utils.UserData;

import java.util.ArrayList;
import java.util.List;

/**
 * Voice chat room screen: joins the room "com.ccp.phone.interphone.confNo", or, without one, makes
 * a room with the invited members through the SDK and invites them by IM (the user data holds the
 * room's type and number, as IMessageHelper.checkConferenceType reads it). It shows the room
 * ("chatroom_name"), its number and its members by name, and leaves it with the exit button,
 * reporting RESULT_OK to the chat that opened it.
 */
public class ChatroomUI extends CASActivity implements View.OnClickListener {

	private String mConfNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mConfNo = getIntent().getStringExtra("com.ccp.phone.interphone.confNo");
		setActionBarTitle(getRoomTitle());
		Device device = RLVoiceHelper.getInstance().getDevice();
		List<String> members = null;
		if (device == null) {
			ToastUtil.showMessage(R.string.talk_room_network_failed);
		} else if (TextUtils.isEmpty(mConfNo)) {
			String[] invited = getInvitedMembers();
			mConfNo = device.startRoom(invited);
			members = device.joinRoom(mConfNo);
			String userData = UserData.getInstance().appendUserData("com.brinofen.sinldo.message_type", String.valueOf(getRoomType()))
					.appendUserData("com.ccp.phone.interphone.confNo", mConfNo)
					.appendUserData("contact_user", Global.clientInfo().getUserid()).create();
			for (String member : invited) {
				device.sendInstanceMessage(member, getString(R.string.room_invite, getRoomTitle()), null, userData);
			}
		} else {
			members = device.joinRoom(mConfNo);
		}
		StringBuilder names = new StringBuilder(TextUtils.isEmpty(mConfNo) ? "" : mConfNo);
		for (int i = 0; members != null && i < members.size(); i++) {
			String voip = members.get(i);
			String name = voip.equals(Global.clientInfo().getVoipAccount()) ? getString(R.string.room_me)
					: Global.getContactDisplayName(voip);
			names.append(i == 0 ? "\n" : "、").append(TextUtils.isEmpty(name) ? voip : name);
		}
		((TextView) findViewById(R.id.room_info_tv)).setText(names);
		findViewById(R.id.room_exit_btn).setOnClickListener(this);
	}

	/** The invited VoIP accounts ("a,b"); a group's id stands for its members. */
	private String[] getInvitedMembers() {
		String members = getIntent().getStringExtra(getMembersExtra());
		if (TextUtils.isEmpty(members)) {
			return new String[0];
		}
		if (!TextUtil.isGroupContact(members)) {
			return members.split(",");
		}
		List<String> voips = new ArrayList<String>();
		List<IMMember> list = SQLiteManager.getInstance().queryGroupMembersByGroupId(members);
		for (int i = 0; list != null && i < list.size(); i++) {
			if (!list.get(i).getVoipAccount().equals(Global.clientInfo().getVoipAccount())) {
				voips.add(list.get(i).getVoipAccount());
			}
		}
		return voips.toArray(new String[voips.size()]);
	}

	protected String getRoomTitle() {
		String name = getIntent().getStringExtra("chatroom_name");
		return TextUtils.isEmpty(name) ? getString(R.string.chatroom_title) : name;
	}

	/** The extra that holds the invited members when no room is joined. */
	protected String getMembersExtra() {
		return "com.ccp.phone.chatroom.members";
	}

	/** The room's type in the invitation ("com.brinofen.sinldo.message_type"). */
	protected int getRoomType() {
		return IMessageDetailFactory.CONFERENCE_TYPE_CHATROOM;
	}

	@Override
	public void onClick(View v) {
		Device device = RLVoiceHelper.getInstance().getDevice();
		if (device != null && !TextUtils.isEmpty(mConfNo)) {
			device.exitRoom(mConfNo);
		}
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
