/*
 * Central constructors for the messaging model: outgoing, received, stored and draft
 * IMessageDetail records, conversation records, Interphone records and outgoing IMTextMsg
 * payloads. Outgoing builders stamp both date slots with one current-time reading and leave id and
 * thread id at zero. Their shorter overloads fill a missing mobile number or user data with null.
 * The received builders take the mobile number from the extend string's user_mobile entry.
 */
package com.brinofen.sinldo.model.im;

import android.text.TextUtils;

import com.brinofen.phone.core.voice.model.im.IMTextMsg;
import com.brinofen.phone.core.voice.model.interphone.InterphoneInviteMsg;
import com.brinofen.phone.core.voice.util.VoiceUtil;
import com.brinofen.sinldo.model.conference.Interphone;
import com.brinofen.sinldo.utils.CheckUtil;
import com.brinofen.sinldo.utils.DateUtil;
import com.brinofen.sinldo.utils.Global;
import com.brinofen.sinldo.utils.UserData;

/**
 * <p>
 * IMessage 消息bean 实例
 * </p>
 */
public class IMessageDetailFactory {
	/**
	 * Type codes for Interphone. newInviteInterphone always uses the talk-room value, while
	 * newInterphone takes the type from its caller.
	 */
	public static final int CONFERENCE_TYPE_TALKROOM = 0;
	public static final int CONFERENCE_TYPE_CHATROOM = 1;

	public static IMessageDetail newOutBoxVoiceIMessage(String messageId, String contactId,
			String contactUser, String url) {
		return newOutBoxVoiceIMessage(messageId, contactId, contactUser, url, null);
	}

	public static IMessageDetail newOutBoxVoiceIMessage(String messageId, String contactId,
			String contactUser, String url, String userData) {
		return newOutBoxVoiceIMessage(messageId, null, contactId, contactUser, url, userData);
	}

	public static IMessageDetail newOutBoxVoiceIMessage(String messageId, String mobileNum,
			String contactId, String contactUser, String url, String userData) {
		// Reading the clock once gives both date arguments the same value.
		long currentDate = System.currentTimeMillis();
		// Voice messages put the URL in the file-path slot and use a fixed amr extension. The body
		// is null and the duration starts at zero.
		return new IMessageDetail(0l, messageId, 0l, 3,
				4, 1,
				2, mobileNum, contactId, contactUser, null,
				currentDate, currentDate, userData, null,
				url, "amr", 0);
	}

	public static IMessageDetail newOutBoxFileIMessage(String messageId, String mobileNum,
			String contactId, String contactUser, String messageBody,	String url, String userData, String extensionName) {
		// Type 2 applies to every other extension, including null and an upper-case JPG, since the
		// equals check is exact.
		int msgType = 2;
		// jpg files are sent as image messages
		if("jpg".equals(extensionName)) {
			msgType = 4;
		}
		long currentDate = System.currentTimeMillis();
		return new IMessageDetail(0l, messageId, 0l, msgType,
				4, 1,
				2,
				 mobileNum, contactId, contactUser, messageBody,
				currentDate, currentDate, userData, null,
				url, extensionName, 0);
	}

	public static IMessageDetail newOutBoxTextIMessage(String messageId, String contactId,
			String contactUser, String msgBody) {
		return newOutBoxTextIMessage(messageId, null, contactId, contactUser, msgBody);
	}

	public static IMessageDetail newOutBoxTextIMessage(String messageId, String mobileNum,
			String contactId, String contactUser, String msgBody) {
		return newOutBoxTextIMessage(messageId, mobileNum, contactId, contactUser, msgBody, null);
	}

	public static IMessageDetail newOutBoxTextIMessage(String messageId, String mobileNum,
			String contactId, String contactUser, String msgBody, String extend) {
		long currentDate = System.currentTimeMillis();
		return new IMessageDetail(0l, messageId, 0l, 1,
				4, 1,
				2, mobileNum, contactId, contactUser, msgBody,
				currentDate, currentDate, extend, null, null,
				null, 0);
	}

	public static IMessageDetail newReceiveIMInstance(String messageId,int msgType, String mobileNum, String contactId,
			String contactUser, String msgBody, long dateCreated, String extend, String filePath, String fileLocalPath,
			String  fileExt, int duration) {
		// The mobile number comes only from the user_mobile entry in extend. The current time
		// fills the first date slot and dateCreated fills the second.
		String userMobile = UserData.getInstance().getResultByKey(extend,"user_mobile");
		return new IMessageDetail(0l, messageId, 0l, msgType, 1, 0, -1,
				userMobile, contactId, contactUser, msgBody, System.currentTimeMillis(),
				dateCreated, extend, filePath, fileLocalPath, fileExt, duration);
	}

	public static IMessageDetail newReceiveIMTextInstance(String messageId,  String mobileNum, String contactId,
													  String contactUser, String msgBody, long dateCreated, String extend) {
		String userMobile = mobileNum;
		// Keeps the passed mobile number when extend is empty or contains the substring null
		// anywhere; otherwise the user_mobile entry replaces it.
		if(!TextUtils.isEmpty(extend) && !extend.contains("null")) {
			 userMobile = UserData.getInstance().getResultByKey(extend,"user_mobile");
		}
		return new IMessageDetail(0l, messageId, 0l,
				1, 1, 0, 1,
				userMobile, contactId, contactUser, msgBody, System.currentTimeMillis(),
				dateCreated, extend, null, null, null, 0);
	}


	private static String checkMobile(String num) {
		// Returns null for an empty number or for one that CheckUtil.checkMDN accepts, and the
		// number itself otherwise.
		return TextUtils.isEmpty(num) || CheckUtil.checkMDN(num) ? null : num;
	}

	public static IMessageDetail newInstance (long id, String messageId, long threadId,
	                                          int msgType, int msgBox, int readStatus, int sendStatus,
											  String mobileNum, String msgBody, long createDate, long receiveDate, String extend,
											  String url, String filePath, String fileExt, int duration) {

		// Passes every field through except contact id and contact user, which stay null.
		return new IMessageDetail(id, messageId, threadId, msgType,
				msgBox, readStatus, sendStatus, mobileNum, null, null, msgBody,
				createDate, receiveDate, extend, url, filePath, fileExt, duration);
	}

	public static IMConversation newIMConversationInstance(long id, long thread, String mobileNum, String contactId, String contactUser, int unreadCount, String snippet, long dateCreated, int msgBox, int sendType, int msgType, int msgCounts) {
		return new IMConversation(id, thread, mobileNum, contactId, contactUser, unreadCount, snippet, dateCreated, msgBox, sendType, msgType, msgCounts);
	}
	public static IMessageDetail newInstanceIMDraft(long id, long threadId, int msgType, String mobileNum, String msgBody, long createDate, String extend) {
		// Drafts get a null message id, and both date slots are set to the current time.
		long currentDate = System.currentTimeMillis();
		return new IMessageDetail(id, null, threadId, msgType, 3, 1, 0, mobileNum, null, null, msgBody, currentDate, currentDate, extend, null, null, null, 0);
	}

	public static Interphone newInviteInterphone(InterphoneInviteMsg msg) {
		// DateUtil converts the invite's dateCreated string to milliseconds. The sender goes in
		// the slot where newInterphone passes the current user id.
		return new Interphone(msg.interphoneId, DateUtil.getTimeMills(msg.dateCreated), msg.from, CONFERENCE_TYPE_TALKROOM);
	}

	public static Interphone newInterphone(String confNo, int type, String contactId) {
		Interphone interphone = new Interphone(confNo, System.currentTimeMillis(), Global.clientInfo().getUserid(), type);
		interphone.setContactId(contactId);
		return interphone;
	}

	public static IMTextMsg newIMTextMsg(String datetime, String to, String msg) {
		// The first argument is the MD5 of the client's VoIP account, which is also passed as the
		// fourth argument. The user data carries a contact_user entry holding the current user id.
		IMTextMsg textMsg = new IMTextMsg(VoiceUtil.md5(Global.clientInfo().getVoipAccount()), datetime, to, Global.clientInfo().getVoipAccount(), msg, "0");
		textMsg.setUserData(UserData.getInstance().appendUserData("contact_user", Global.clientInfo().getUserid()).create());
		return textMsg;
	}

	public static IMessageDetail getTimeIMessage(IMessageDetail message) {
		// Copies the identity, send-status, contact, date and user-data fields into a new record
		// of type 5 with no body, file fields or duration. The box slot is fixed at 0 and the
		// read-status slot at 1.
		IMessageDetail timeMessage =new IMessageDetail(message.getId(), message.getMessageId(), message.getThreadId(), 5, 0, 1, message.getSendStatus(), message.getMobileNum(), message.getContactId(), message.getContactUser(), null,message.getCreateDate(), message.getReceiveDate(), message.getUserData(), null, null, null, 0);


		return timeMessage;
	}
}
