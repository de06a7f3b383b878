package com.brinofen.sinldo.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.brinofen.sinldo.core.contact.ContactsException;
import com.brinofen.sinldo.model.ClientAuthInfo;
import com.brinofen.sinldo.model.VoipAccountInfo;
import com.brinofen.sinldo.model.contact.Phone;
import com.brinofen.sinldo.model.enterprise.EnterpriseAuditStatus;
import com.brinofen.sinldo.model.group.IMGroup;
import com.brinofen.sinldo.model.group.IMMember;
import com.brinofen.sinldo.model.im.IMConversation;
import com.brinofen.sinldo.model.im.IMessageDetail;
import com.brinofen.sinldo.model.list.CallsListItem;
import com.brinofen.sinldo.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The account (client_auth), the IM conversations and messages (im_thread, im_message), the groups
 * (im_group, im_group_member) and the VoIP call log (voip_calls). A message with BOX_TYPE 3 is the
 * draft of its conversation; the other boxes are 1 received and 4 sent.
 */
public class SQLiteManager extends AbstractSQLManager {

	private static SQLiteManager mInstance;

	/** client_auth columns, in the order of the ClientAuthInfo getters in {@link #authValues}. */
	private static final String[] AUTH_COLUMNS = {"USERID", "VOIPACCOUNT", "VOIPPWD", "CLIENTVERSION", "NEWVERSION",
			"CLIENTVERDESC", "CLIENTUPDATETAG", "DOWNLOADADDR", "SIZE", "COMPANYID", "COMPANYNAME", "COMPANYINVITE"};

	/** Every table, cleared on a switch of account. */
	private static final String[] TABLES = {"client_auth", "sip_config", "im_thread", "im_message", "im_group",
			"im_group_member", "user_setting", "img_info", "department", "employee", "capability", "voip_calls"};

	public static synchronized SQLiteManager getInstance() {
		if (mInstance == null) {
			mInstance = new SQLiteManager();
		}
		return mInstance;
	}

	private SQLiteManager() {
	}

	/** Empties every table. */
	public void deleteAll() {
		SQLiteDatabase db = sqliteDB();
		for (String table : TABLES) {
			db.delete(table, null, null);
		}
	}

	// ---------------------------------------------------------------- account

	/**
	 * Stores the account after login or activation: it becomes the only client_auth row, and the
	 * user's own VoIP account is saved in sip_config.
	 */
	public void saveTableAfterAuth(ClientAuthInfo info) {
		if (info == null) {
			return;
		}
		SQLiteDatabase db = sqliteDB();
		db.delete("client_auth", null, null);
		db.insert("client_auth", null, authValues(info, false));
		VoipAccountInfo voip = new VoipAccountInfo();
		voip.setUserid(info.getUserid());
		voip.setMdn(info.getUserid());
		voip.setVoipaccount(info.getVoipAccount());
		UserSipInfoStorage.getInstance().saveVoipAccount(voip);
	}

	/** The stored account, or null when none is stored. */
	public ClientAuthInfo queryClientAuthInfo() {
		Cursor cursor = null;
		try {
			cursor = sqliteDB().query("client_auth", AUTH_COLUMNS, null, null, null, null, null);
			if (!cursor.moveToFirst()) {
				return null;
			}
			ClientAuthInfo info = new ClientAuthInfo();
			info.setUserid(cursor.getString(0));
			info.setVoipAccount(cursor.getString(1));
			info.setVoipPwd(cursor.getString(2));
			info.setClientVersion(cursor.getString(3));
			info.setNewVersion(cursor.getString(4));
			info.setClientVerdesc(cursor.getString(5));
			info.setClientUpdateTag(cursor.getString(6));
			info.setDownloadAddr(cursor.getString(7));
			info.setSize(cursor.getString(8));
			info.setCompanyId(cursor.getString(9));
			info.setCompanyName(cursor.getString(10));
			info.setCompanyInvite(cursor.getString(11));
			return info;
		} catch (Exception e) {
			LogUtil.e(TAG, e.toString());
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/** Writes the non-null fields of info (for example new version info) into the stored account. */
	public void updateClientAuthInfo(ClientAuthInfo info) {
		if (info != null) {
			sqliteDB().update("client_auth", authValues(info, true), null, null);
		}
	}

	/** Sets one column of the stored account, for example ("COMPANYINVITE", "2"). */
	public void updateClientAuthInfoOption(String column, String value) {
		if (!java.util.Arrays.asList(AUTH_COLUMNS).contains(column)) {
			throw new IllegalArgumentException("no client_auth column " + column);
		}
		ContentValues values = new ContentValues();
		values.put(column, value);
		sqliteDB().update("client_auth", values, null, null);
	}

	/** Stores the enterprise id, name and invite state of the account. */
	public void doUpdateEnterpriseAuditStatus(EnterpriseAuditStatus status) {
		ContentValues values = new ContentValues();
		values.put("COMPANYID", status.getCompanyId());
		values.put("COMPANYNAME", status.getCompanyName());
		values.put("COMPANYINVITE", status.getCompanyInvite());
		sqliteDB().update("client_auth", values, null, null);
	}

	public void deleteClientAuthInfo() {
		sqliteDB().delete("client_auth", null, null);
	}

	private static ContentValues authValues(ClientAuthInfo info, boolean skipNull) {
		String[] fields = {info.getUserid(), info.getVoipAccount(), info.getVoipPwd(), info.getClientVersion(),
				info.getNewVersion(), info.getClientVerdesc(), info.getClientUpdateTag(), info.getDownloadAddr(),
				info.getSize(), info.getCompanyId(), info.getCompanyName(), info.getCompanyInvite()};
		ContentValues values = new ContentValues();
		for (int i = 0; i < fields.length; i++) {
			if (!skipNull || fields[i] != null) {
				values.put(AUTH_COLUMNS[i], fields[i]);
			}
		}
		return values;
	}

	/**
	 * The display name of a VoIP account from sip_config (the name, else the mobile number, else
	 * the account). A null account looks up the row of this user id instead.
	 */
	public String queryContactNameBySip(String sip, String userid) {
		Cursor cursor = null;
		try {
			cursor = TextUtils.isEmpty(sip)
					? sqliteDB().query("sip_config", null, "USERID=?", new String[]{String.valueOf(userid)}, null, null, null)
					: sqliteDB().query("sip_config", null, "VOIPACCOUNT=?", new String[]{sip}, null, null, null);
			if (cursor.moveToFirst()) {
				String name = cursor.getString(cursor.getColumnIndexOrThrow("DISPLAY_NAME"));
				if (TextUtils.isEmpty(name)) {
					name = cursor.getString(cursor.getColumnIndexOrThrow("MOBILE_NUM"));
				}
				if (!TextUtils.isEmpty(name)) {
					return name;
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return TextUtils.isEmpty(sip) ? userid : sip;
	}

	/** "MOBILE_NUM IN(?,?,…)" with count placeholders, for {@link #getSQLWhereArgs}. */
	public String getSQLWhere(int count) {
		StringBuilder where = new StringBuilder("MOBILE_NUM IN(");
		for (int i = 0; i < count; i++) {
			where.append(i == 0 ? "?" : ",?");
		}
		return where.append(')').toString();
	}

	/** The numbers of these phones, in order. */
	public String[] getSQLWhereArgs(List<Phone> phones) {
		String[] args = new String[phones.size()];
		for (int i = 0; i < args.length; i++) {
			args[i] = phones.get(i).getPhoneNum();
		}
		return args;
	}

	// ---------------------------------------------------------------- IM messages

	/**
	 * The conversation id of this contact (VoIP account or group id), 0 when there is none.
	 */
	public long querySessionIdForByContactId(String contactId) {
		if (contactId == null) {
			return 0;
		}
		Cursor cursor = sqliteDB().query("im_thread", new String[]{"ID"}, "CONTACTID=?", new String[]{contactId},
				null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getLong(0) : 0;
		} finally {
			cursor.close();
		}
	}

	/** The conversation id of the message's contact, made when there is none yet. */
	private long obtainThread(IMessageDetail detail) {
		long threadId = querySessionIdForByContactId(detail.getContactId());
		ContentValues values = new ContentValues();
		if (!TextUtils.isEmpty(detail.getMobileNum())) {
			values.put("MOBILE_NUM", detail.getMobileNum());
		}
		if (!TextUtils.isEmpty(detail.getContactUser())) {
			values.put("CONTACT_USER", detail.getContactUser());
		}
		if (threadId > 0) {
			if (values.size() > 0) {
				sqliteDB().update("im_thread", values, "ID=?", new String[]{String.valueOf(threadId)});
			}
			return threadId;
		}
		values.put("CONTACTID", detail.getContactId());
		return sqliteDB().insert("im_thread", null, values);
	}

	/**
	 * Stores a message in box (1 received, 4 sent) in its contact's conversation. Returns the new
	 * row id in a list; the list is empty when a message with the same message id is already in
	 * that box.
	 */
	public List<Long> insertIMessage(IMessageDetail detail, int box) {
		List<Long> ids = new ArrayList<Long>();
		if (detail.getMessageId() != null && count("SELECT COUNT(*) FROM im_message WHERE MSGID=? AND BOX_TYPE=?",
				detail.getMessageId(), String.valueOf(box)) > 0) {
			return ids;
		}
		long threadId = detail.getThreadId() > 0 ? detail.getThreadId() : obtainThread(detail);
		long id = sqliteDB().insert("im_message", null, messageValues(detail, threadId, box));
		if (id != -1) {
			ids.add(id);
		}
		return ids;
	}

	private static ContentValues messageValues(IMessageDetail detail, long threadId, int box) {
		ContentValues values = new ContentValues();
		values.put("MSGID", detail.getMessageId());
		values.put("THREAD_ID", threadId);
		values.put("MSG_TYPE", detail.getMessageType());
		values.put("BOX_TYPE", box);
		values.put("READ_STATUS", detail.getReadStatus());
		values.put("SEND_STATUS", detail.getSendStatus());
		values.put("MOBILE_NUM", detail.getMobileNum());
		values.put("CONTACTID", detail.getContactId());
		values.put("CONTACT_USER", detail.getContactUser());
		values.put("BODY", detail.getMessageBody());
		values.put("RECEIVE_DATE", detail.getReceiveDate());
		values.put("CREATE_DATE", detail.getCreateDate());
		values.put("USER_DATA", detail.getUserData());
		values.put("URL", detail.getFileUrl());
		values.put("LOCAL_PATH", detail.getFileLocalPath());
		values.put("FILE_EXT", detail.getFileExt());
		values.put("DURATION", detail.getDuration());
		return values;
	}

	/** Number of messages (drafts not counted) of this conversation. */
	public long qureyIMCountForSession(long threadId) {
		return count("SELECT COUNT(*) FROM im_message WHERE THREAD_ID=? AND BOX_TYPE<>3", String.valueOf(threadId));
	}

	/**
	 * Up to limit messages of this conversation created before the given time (milliseconds as a
	 * string), oldest first.
	 */
	public ArrayList<IMessageDetail> queryIMessageList(long threadId, int limit, String beforeDate) {
		ArrayList<IMessageDetail> list = queryMessages("THREAD_ID=? AND BOX_TYPE<>3 AND CREATE_DATE<?",
				new String[]{String.valueOf(threadId), beforeDate}, "CREATE_DATE DESC, ID DESC", String.valueOf(limit));
		Collections.reverse(list);
		return list;
	}

	/** The messages of this conversation stored after the given row id, in the order stored. */
	public ArrayList<IMessageDetail> queryNewIMessageList(long threadId, long afterId) {
		return queryMessages("THREAD_ID=? AND BOX_TYPE<>3 AND ID>?",
				new String[]{String.valueOf(threadId), String.valueOf(afterId)}, "ID", null);
	}

	private ArrayList<IMessageDetail> queryMessages(String where, String[] args, String orderBy, String limit) {
		ArrayList<IMessageDetail> list = new ArrayList<IMessageDetail>();
		Cursor cursor = sqliteDB().query("im_message", null, where, args, null, null, orderBy, limit);
		try {
			while (cursor.moveToNext()) {
				list.add(readMessage(cursor));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	private static IMessageDetail readMessage(Cursor c) {
		return new IMessageDetail(c.getLong(c.getColumnIndexOrThrow("ID")), c.getString(c.getColumnIndexOrThrow("MSGID")),
				c.getLong(c.getColumnIndexOrThrow("THREAD_ID")), c.getInt(c.getColumnIndexOrThrow("MSG_TYPE")),
				c.getInt(c.getColumnIndexOrThrow("BOX_TYPE")), c.getInt(c.getColumnIndexOrThrow("READ_STATUS")),
				c.getInt(c.getColumnIndexOrThrow("SEND_STATUS")), c.getString(c.getColumnIndexOrThrow("MOBILE_NUM")),
				c.getString(c.getColumnIndexOrThrow("CONTACTID")), c.getString(c.getColumnIndexOrThrow("CONTACT_USER")),
				c.getString(c.getColumnIndexOrThrow("BODY")), c.getLong(c.getColumnIndexOrThrow("RECEIVE_DATE")),
				c.getLong(c.getColumnIndexOrThrow("CREATE_DATE")), c.getString(c.getColumnIndexOrThrow("USER_DATA")),
				c.getString(c.getColumnIndexOrThrow("URL")), c.getString(c.getColumnIndexOrThrow("LOCAL_PATH")),
				c.getString(c.getColumnIndexOrThrow("FILE_EXT")), c.getInt(c.getColumnIndexOrThrow("DURATION")));
	}

	/**
	 * Every conversation that has a message or a draft, newest first. The summary is the draft
	 * when there is one, else the newest message.
	 */
	public ArrayList<IMConversation> queryIMConversations() {
		ArrayList<IMConversation> list = new ArrayList<IMConversation>();
		Cursor c = sqliteDB().rawQuery("SELECT t.ID, t.MOBILE_NUM, t.CONTACTID, t.CONTACT_USER,"
				+ " (SELECT COUNT(*) FROM im_message u WHERE u.THREAD_ID=t.ID AND u.BOX_TYPE=1 AND u.READ_STATUS=0),"
				+ " m.BODY, m.CREATE_DATE, m.BOX_TYPE, m.SEND_STATUS, m.MSG_TYPE,"
				+ " (SELECT COUNT(*) FROM im_message n WHERE n.THREAD_ID=t.ID AND n.BOX_TYPE<>3)"
				+ " FROM im_thread t JOIN im_message m ON m.ID=(SELECT x.ID FROM im_message x WHERE x.THREAD_ID=t.ID"
				+ " ORDER BY x.BOX_TYPE=3 DESC, x.CREATE_DATE DESC, x.ID DESC LIMIT 1)"
				+ " ORDER BY m.CREATE_DATE DESC", null);
		try {
			while (c.moveToNext()) {
				list.add(new IMConversation(c.getLong(0), c.getLong(0), c.getString(1), c.getString(2), c.getString(3),
						c.getInt(4), c.getString(5), c.getLong(6), c.getInt(7), c.getInt(8), c.getInt(9), c.getInt(10)));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/** Number of unread received messages of every conversation. */
	public int queryAllUnreadCount() {
		return count("SELECT COUNT(*) FROM im_message WHERE BOX_TYPE=1 AND READ_STATUS=0");
	}

	public void setIMessageRead(String messageId) {
		updateMessages("READ_STATUS", 1, "MSGID=?", String.valueOf(messageId));
	}

	public void setIMessageSendStatus(String messageId, int status) {
		updateMessages("SEND_STATUS", status, "MSGID=?", String.valueOf(messageId));
	}

	/** Marks every message of this contact's conversation read. */
	public void setIMessageTextThreadRead(String contactId) {
		updateMessages("READ_STATUS", 1, "THREAD_ID=?", String.valueOf(querySessionIdForByContactId(contactId)));
	}

	/**
	 * Marks the newest received message of this contact's conversation unread and returns the
	 * conversation's unread count.
	 */
	public int setIMSessionUnread(String contactId) {
		String thread = String.valueOf(querySessionIdForByContactId(contactId));
		updateMessages("READ_STATUS", 0, "ID=(SELECT ID FROM im_message WHERE THREAD_ID=? AND BOX_TYPE=1"
				+ " ORDER BY CREATE_DATE DESC, ID DESC LIMIT 1)", thread);
		return count("SELECT COUNT(*) FROM im_message WHERE THREAD_ID=? AND BOX_TYPE=1 AND READ_STATUS=0", thread);
	}

	/** Stores the new message id, send status and local file of a resent message (by row id). */
	public void changeResendMsg(long id, IMessageDetail detail) {
		ContentValues values = new ContentValues();
		values.put("MSGID", detail.getMessageId());
		values.put("SEND_STATUS", detail.getSendStatus());
		values.put("LOCAL_PATH", detail.getFileLocalPath());
		sqliteDB().update("im_message", values, "ID=?", new String[]{String.valueOf(id)});
	}

	private void updateMessages(String column, int value, String where, String arg) {
		ContentValues values = new ContentValues();
		values.put(column, value);
		sqliteDB().update("im_message", values, where, new String[]{arg});
	}

	/** The draft of this conversation, or null. */
	public IMessageDetail getDraft(long threadId) {
		ArrayList<IMessageDetail> list = queryMessages("THREAD_ID=? AND BOX_TYPE=3",
				new String[]{String.valueOf(threadId)}, null, "1");
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Makes draft the only draft of its conversation (threadId, or its contact's conversation when
	 * 0), with the given mobile number.
	 */
	public void updateDraft(long id, String mobileNum, IMessageDetail draft, long threadId) {
		draft.setMobileNum(mobileNum);
		if (threadId <= 0) {
			threadId = obtainThread(draft);
		}
		delDraft(threadId);
		sqliteDB().insert("im_message", null, messageValues(draft, threadId, 3));
	}

	public void delDraft(long threadId) {
		sqliteDB().delete("im_message", "THREAD_ID=? AND BOX_TYPE=3", new String[]{String.valueOf(threadId)});
	}

	/** Deletes the conversation of this contact with all its messages. */
	public void deleteIMessage(String contactId) {
		deleteIMessageThread(querySessionIdForByContactId(contactId));
	}

	/** Deletes this conversation with all its messages. */
	public void deleteIMessageThread(long threadId) {
		String[] args = {String.valueOf(threadId)};
		sqliteDB().delete("im_message", "THREAD_ID=?", args);
		sqliteDB().delete("im_thread", "ID=?", args);
	}

	/** Deletes one message by row id. */
	public void deleteIMessageById(long id) {
		sqliteDB().delete("im_message", "ID=?", new String[]{String.valueOf(id)});
	}

	/** Deletes every conversation and message. */
	public void deleteAllIMessage() {
		sqliteDB().delete("im_message", null, null);
		sqliteDB().delete("im_thread", null, null);
	}

	// ---------------------------------------------------------------- groups

	public void insertIMGroupInfo(IMGroup group) {
		sqliteDB().insertWithOnConflict("im_group", null, groupValues(group), SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void updateGroupInfo(IMGroup group) {
		sqliteDB().update("im_group", groupValues(group), "GROUPID=?", new String[]{group.getGroupId()});
	}

	public void updateGroupJoined(String groupId, int joined) {
		ContentValues values = new ContentValues();
		values.put("JOINED", joined);
		sqliteDB().update("im_group", values, "GROUPID=?", new String[]{groupId});
	}

	/**
	 * Stores the groups the user is in (from the server): each is stored as joined, and every other
	 * stored group is marked not joined.
	 */
	public void updateJoinIMGroupInfos(List<IMGroup> groups) {
		SQLiteDatabase db = sqliteDB();
		db.beginTransaction();
		try {
			ContentValues left = new ContentValues();
			left.put("JOINED", 0);
			db.update("im_group", left, null, null);
			if (groups != null) {
				for (IMGroup group : groups) {
					group.setJoined(1);
					insertIMGroupInfo(group);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** The stored group, or null. */
	public IMGroup queryGroupByGroupid(String groupId) {
		ArrayList<IMGroup> groups = queryGroups("GROUPID=?", new String[]{String.valueOf(groupId)});
		return groups.isEmpty() ? null : groups.get(0);
	}

	/** The stored groups ordered by name; only the joined ones when joinedOnly. */
	public ArrayList<IMGroup> queryIMGroups(boolean joinedOnly) {
		return joinedOnly ? queryGroups("JOINED=?", new String[]{"1"}) : queryGroups(null, null);
	}

	private ArrayList<IMGroup> queryGroups(String selection, String[] args) {
		ArrayList<IMGroup> groups = new ArrayList<IMGroup>();
		Cursor c = sqliteDB().query("im_group", null, selection, args, null, null, "NAME");
		try {
			while (c.moveToNext()) {
				IMGroup group = new IMGroup();
				group.setGroupId(c.getString(c.getColumnIndexOrThrow("GROUPID")));
				group.setName(c.getString(c.getColumnIndexOrThrow("NAME")));
				group.setOwner(c.getString(c.getColumnIndexOrThrow("OWNER")));
				group.setDeclared(c.getString(c.getColumnIndexOrThrow("DECLARED")));
				group.setType(c.getInt(c.getColumnIndexOrThrow("TYPE")));
				group.setPermission(c.getInt(c.getColumnIndexOrThrow("PERMISSION")));
				group.setJoined(c.getInt(c.getColumnIndexOrThrow("JOINED")));
				group.setCount(c.getInt(c.getColumnIndexOrThrow("COUNT")));
				group.setCreatedDate(c.getLong(c.getColumnIndexOrThrow("CREATE_DATE")));
				groups.add(group);
			}
			return groups;
		} finally {
			c.close();
		}
	}

	/** The name of the stored group, or null. */
	public String queryGroupName(String groupId) {
		IMGroup group = queryGroupByGroupid(groupId);
		return group == null ? null : group.getName();
	}

	/** Deletes the group and its members. */
	public void deleteGroupsByid(String groupId) {
		String[] args = {String.valueOf(groupId)};
		sqliteDB().delete("im_group", "GROUPID=?", args);
		sqliteDB().delete("im_group_member", "BELONG=?", args);
	}

	private static ContentValues groupValues(IMGroup group) {
		ContentValues values = new ContentValues();
		values.put("GROUPID", group.getGroupId());
		values.put("NAME", group.getName());
		values.put("OWNER", group.getOwner());
		values.put("DECLARED", group.getDeclared());
		values.put("TYPE", group.getType());
		values.put("PERMISSION", group.getPermission());
		values.put("JOINED", group.getJoined());
		values.put("COUNT", group.getCount());
		values.put("CREATE_DATE", group.getCreatedDate());
		return values;
	}

	/** Stores a member (a member already in the group is replaced). */
	public void insertIMGroupMember(IMMember member) {
		ContentValues values = new ContentValues();
		values.put("BELONG", member.getBelong());
		values.put("VOIPACCOUNT", member.getVoipAccount());
		values.put("DISPLAY_NAME", member.getDisplayName());
		values.put("TEL", member.getTel());
		values.put("ISBAN", member.getIsBan());
		sqliteDB().insert("im_group_member", null, values);
	}

	/** Makes members the member list of this group. */
	public void insertIMGroupMembers(List<IMMember> members, String groupId) {
		SQLiteDatabase db = sqliteDB();
		db.beginTransaction();
		try {
			db.delete("im_group_member", "BELONG=?", new String[]{String.valueOf(groupId)});
			if (members != null) {
				for (IMMember member : members) {
					member.setBelong(groupId);
					insertIMGroupMember(member);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** The stored members of this group, in the order stored. */
	public List<IMMember> queryGroupMembersByGroupId(String groupId) {
		ArrayList<IMMember> list = new ArrayList<IMMember>();
		Cursor c = sqliteDB().query("im_group_member", null, "BELONG=?", new String[]{String.valueOf(groupId)},
				null, null, "ROWID");
		try {
			while (c.moveToNext()) {
				IMMember member = new IMMember();
				member.setBelong(c.getString(c.getColumnIndexOrThrow("BELONG")));
				member.setVoipAccount(c.getString(c.getColumnIndexOrThrow("VOIPACCOUNT")));
				member.setDisplayName(c.getString(c.getColumnIndexOrThrow("DISPLAY_NAME")));
				member.setTel(c.getString(c.getColumnIndexOrThrow("TEL")));
				member.setIsBan(c.getInt(c.getColumnIndexOrThrow("ISBAN")));
				list.add(member);
			}
		} finally {
			c.close();
		}
		return list;
	}

	// ---------------------------------------------------------------- VoIP call log

	/** Records a VoIP call: callType 1 incoming, 2 outgoing, 3 missed; date in milliseconds. */
	public void insertVoipCall(String sipaccount, String phoneNum, int callType, long date) {
		ContentValues values = new ContentValues();
		values.put("SIPACCOUNT", sipaccount);
		values.put("PHONE_NUM", phoneNum);
		values.put("CALL_TYPE", callType);
		values.put("CALL_DATE", date);
		sqliteDB().insert("voip_calls", null, values);
	}

	/**
	 * The call log, one item per VoIP account (newest call first), each with the number, type and
	 * date of its newest call and the number of calls.
	 */
	public ArrayList<CallsListItem> queryVoipCalls() {
		ArrayList<CallsListItem> list = new ArrayList<CallsListItem>();
		Cursor c = sqliteDB().rawQuery("SELECT v.SIPACCOUNT, v.PHONE_NUM, v.CALL_TYPE, v.CALL_DATE,"
				+ " (SELECT COUNT(*) FROM voip_calls n WHERE n.SIPACCOUNT=v.SIPACCOUNT)"
				+ " FROM voip_calls v WHERE v.ID=(SELECT x.ID FROM voip_calls x WHERE x.SIPACCOUNT=v.SIPACCOUNT"
				+ " ORDER BY x.CALL_DATE DESC, x.ID DESC LIMIT 1) ORDER BY v.CALL_DATE DESC", null);
		try {
			while (c.moveToNext()) {
				list.add(new CallsListItem(c.getString(0), c.getString(1), c.getInt(2), String.valueOf(c.getLong(3)),
						c.getInt(4)));
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * Deletes every call of this VoIP account; returns the number deleted.
	 * @throws ContactsException when the account is empty
	 */
	public int deleteUserVoipCalls(String sipaccount) throws ContactsException {
		if (TextUtils.isEmpty(sipaccount)) {
			throw new ContactsException("no VoIP account to delete calls of", null);
		}
		return sqliteDB().delete("voip_calls", "SIPACCOUNT=?", new String[]{sipaccount});
	}

	private int count(String sql, String... args) {
		Cursor cursor = sqliteDB().rawQuery(sql, args);
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}
}
