package com.brinofen.sinldo.ui.plugin.applet;

import com.brinofen.sinldo.core.ContactService;
import com.brinofen.sinldo.core.UICallback;
import com.brinofen.sinldo.model.Document;
import com.brinofen.sinldo.model.group.IMMember;
import com.brinofen.sinldo.sqlite.SQLiteManager;
import com.brinofen.sinldo.utils.Global;
import com.brinofen.sinldo.utils.LogUtil;

import java.util.List;

/**
 * Keeps the stored members of a group in step with the server for the group info screen: it
 * fetches the member list, stores it and reports it; removing members is followed by such a fetch.
 * One screen at a time is served; {@link #cancle()} stops reporting to it.
 */
public class ChatroomMemberSyncHelper implements UICallback {

	private static final String TAG = LogUtil.getLogUtilsTag(ChatroomMemberSyncHelper.class);

	public interface OnChatroomMemberRefreshListener {
		/** The fresh member list of the room, already stored. */
		void OnChatroomMemberRefresh(String roomId, List<IMMember> members);

		/** These members were removed from the room; the stored list is already updated. */
		void OnChatroomRemoveMember(String roomId, String... members);

		void onError(String requestKey, Exception e);
	}

	private static final ChatroomMemberSyncHelper HELPER = new ChatroomMemberSyncHelper();

	private OnChatroomMemberRefreshListener mListener;
	private UICallback mDeleteCallback;
	private String mRoomId;
	/** Members being removed; set until the member list after the removal has arrived. */
	private String[] mRemovedMembers;

	public static ChatroomMemberSyncHelper getIHelper() {
		return HELPER;
	}

	/** Fetches the room's members from the server and reports them. */
	public void doSyncChatroomMember(String roomId, OnChatroomMemberRefreshListener listener) {
		doQueryChatroomMembers(roomId, listener);
	}

	/** Fetches the room's members from the server and reports them. */
	public void doQueryChatroomMembers(String roomId, OnChatroomMemberRefreshListener listener) {
		mListener = listener;
		mRoomId = roomId;
		ContactService.getInstance().doQueryGroupMembersWithGroupId(this, roomId);
	}

	/**
	 * Removes members from the room. The callback gets the server's answer as well; afterwards the
	 * member list is fetched and stored, then the listener hears of the removal.
	 */
	public void doDeleteChatroomMember(UICallback callback, String roomId, OnChatroomMemberRefreshListener listener,
			String... members) {
		mDeleteCallback = callback;
		mListener = listener;
		mRoomId = roomId;
		mRemovedMembers = members;
		ContactService.getInstance().doDeleteGroupMembers(this, roomId, members);
	}

	/** Stops reporting to the current screen. */
	public void cancle() {
		mListener = null;
		mDeleteCallback = null;
		mRemovedMembers = null;
	}

	@Override
	public void onProcess(Document doc) {
		String key = doc.getRequestKey();
		if (key == Global.RequestKey.KEY_DELETE_GROUP_MEMBER) {
			if (mDeleteCallback != null) {
				mDeleteCallback.onProcess(doc);
			}
			ContactService.getInstance().doQueryGroupMembersWithGroupId(this, mRoomId);
		} else if (key == Global.RequestKey.KEY_QUERY_GROUP_MEMBERS_NET) {
			@SuppressWarnings("unchecked")
			List<IMMember> members = (List<IMMember>) doc.getDataList();
			SQLiteManager.getInstance().insertIMGroupMembers(members, mRoomId);
			if (mListener == null) {
				return;
			}
			if (mRemovedMembers != null) {
				String[] removed = mRemovedMembers;
				mRemovedMembers = null;
				mListener.OnChatroomRemoveMember(mRoomId, removed);
			} else {
				mListener.OnChatroomMemberRefresh(mRoomId, members);
			}
		}
	}

	@Override
	public void onError(String requestKey, Exception e) {
		LogUtil.e(TAG, "request " + requestKey + " failed: " + e.getMessage());
		mRemovedMembers = null;
		if (requestKey == Global.RequestKey.KEY_DELETE_GROUP_MEMBER && mDeleteCallback != null) {
			mDeleteCallback.onError(requestKey, e);
		} else if (mListener != null) {
			mListener.onError(requestKey, e);
		}
	}

	@Override
	public void showConnectionProgress(int what, String msg) {
	}

	@Override
	public void closeConnectionProgress() {
	}

	@Override
	public void notifyProgress(String msg, int progress) {
	}
}
