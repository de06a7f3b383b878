/*
 * Turns incoming instant messages of three kinds (cooperative file messages, attached-file
 * messages and plain text messages) into stored message records, then either starts the file
 * download or tells the rest of the app. Each public handler drops messages sent by the local VoIP
 * account, resolves which conversation the message belongs to, and builds an IMessageDetail
 * through the factory. It then inserts the record through SQLiteManager and continues only when
 * ids come back. File messages get a fresh local path from getFilePath and are registered with the
 * application before the download list is handed to the device. Text and file-less cooperative
 * messages are broadcast with their thread id, followed by either a notification or a vibration
 * chosen by checkNeedNotification.
 */
package com.brinofen.sinldo.core.tools;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.brinofen.phone.core.voice.model.DownloadInfo;
import com.brinofen.phone.core.voice.model.im.IMAttachedMsg;
import com.brinofen.phone.core.voice.model.im.IMCooperMsg;
import com.brinofen.phone.core.voice.model.im.IMTextMsg;
import com.brinofen.phone.core.voice.util.VoiceUtil;
import com.brinofen.sinldo.CASApplication;
import com.brinofen.sinldo.R;
import com.brinofen.sinldo.core.RLVoiceHelper;
import com.brinofen.sinldo.core.io.FileAccessor;
import com.brinofen.sinldo.core.platformtools.FileOperation;
import com.brinofen.sinldo.model.conference.Interphone;
import com.brinofen.sinldo.model.im.IMessageDetail;
import com.brinofen.sinldo.model.im.IMessageDetailFactory;
import com.brinofen.sinldo.sqlite.DeptEmploSQlManager;
import com.brinofen.sinldo.sqlite.SQLiteManager;
import com.brinofen.sinldo.sqlite.UserSettingInfoStorage;
import com.brinofen.sinldo.ui.CCPAppManager;
import com.brinofen.sinldo.ui.plugin.chat.EnterpriseHelper;
import com.brinofen.sinldo.ui.preference.CCPPreferenceSettings;
import com.brinofen.sinldo.ui.preference.CCPPreferences;
import com.brinofen.sinldo.utils.CCPNotificationManager;
import com.brinofen.sinldo.utils.CCPVibrateUtil;
import com.brinofen.sinldo.utils.DateUtil;
import com.brinofen.sinldo.utils.GenerateUtils;
import com.brinofen.sinldo.utils.Global;
import com.brinofen.sinldo.utils.TextUtil;
import com.brinofen.sinldo.utils.UserData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class IMessageHelper {
    public static IMessageHelper mInstance;

    /**
     * Creates the shared instance on the first call. Every handler is static and the class keeps
     * no other state, so the instance carries no data.
     */
    public static IMessageHelper getInstance() {
        if (mInstance == null) {
            mInstance = new IMessageHelper();
        }
        return mInstance;
    }

    /**
     * Handles a cooperative message that may carry a file URL. Messages with a file end after
     * queuing the download. Only messages without one are broadcast and may raise a notification.
     */
    public static void handleIMCooperMsg(RLVoiceHelper helper, IMCooperMsg imMsg) {

        // A sender equal to the local account means this is our own message coming back, so
        // nothing is stored.
        if (checkContactId(imMsg.getSender())) {
            return;
        }

        String receiver = imMsg.getReceiver();
        String sender = imMsg.getSender();

        if (TextUtils.isEmpty(receiver)) {
            return;
        }

        // The first cooperative message seen while no enterprise admin is stored makes its sender
        // the admin. Later calls to acquireContactId rely on that value.
        if (TextUtils.isEmpty(GenerateUtils.getEnterpriseAdmin())) {
            GenerateUtils.savePreference(CCPPreferenceSettings.SETTINGS_ENTERPRISE_ADMIN, sender);
        }
        // A random UUID fills in a missing id, so the record, the media map and the broadcast all
        // use the same non-empty id.
        if (TextUtils.isEmpty(imMsg.getMsgId())) {
            imMsg.setMsgId(UUID.randomUUID().toString());
        }
        String contactId = acquireContactId(receiver, sender);
        String msgCome = imMsg.getMessage();

        String ext = imMsg.getExt();

        // When no extension is supplied, it is taken from the file URL and written back into the
        // message. The type checks below read the message's own extension.
        if (TextUtils.isEmpty(ext) && !TextUtils.isEmpty(imMsg.getFileUrl())) {
            ext = VoiceUtil.getExtensionName(imMsg.getFileUrl());
            imMsg.setExt(ext);
        }

        int msgType;
        String savePath;
        // Type is chosen from the extension: "amr" gives 3 and a path under the voice directory,
        // and an image extension accepted by FileOperation.isImage gives 4 under the image
        // directory. Anything else, including no extension, gives 2 under the file directory. For
        // example, "png" becomes 4 only if isImage accepts it.
        if ("amr".equals(imMsg.getExt())) {
            msgType = 3;
            savePath = getFilePath(FileAccessor.IMESSAGE_VOICE, imMsg.getFileUrl(), ext);
        } else {
            if (TextUtils.isEmpty(imMsg.getExt()) || !FileOperation.isImage(imMsg.getExt())) {
                msgType = 2;
                savePath = getFilePath(FileAccessor.IMESSAGE_FILE, imMsg.getFileUrl(), ext);
            } else {
                msgType = 4;
                savePath = getFilePath(FileAccessor.IMESSAGE_IMAGE, imMsg.getFileUrl(), ext);
            }
        }

        // The value stored under the "contact_user" key of the user data is passed to the factory
        // next to the contact id. The full user data is stored as well.
        String tempName = imMsg.getUserData();
        tempName = UserData.getInstance().getResultByKey(tempName, "contact_user");
        IMessageDetail chattingDetail = IMessageDetailFactory.newReceiveIMInstance(
                imMsg.getMsgId(), msgType, null,
                contactId, tempName, msgCome,
                DateUtil.getTimeMills(imMsg.getDateCreated()),
                imMsg.getUserData(),
                imMsg.getFileUrl(), savePath,
                imMsg.getExt(), 0);

        // A null or empty id list means the insert stored nothing. The message is then dropped
        // with no download, broadcast or notification.
        List<Long> ids = SQLiteManager.getInstance().insertIMessage(chattingDetail, 1);
        if (!(ids == null || ids.isEmpty())) {
            if (!(TextUtils.isEmpty(imMsg.getFileUrl())
                    || ids == null || ids.isEmpty())) {

                // The path is mapped to the record before the download starts, so the record can
                // be looked up by the local path of the file.
                CASApplication.getInstance().putMediaData(savePath, chattingDetail);

                ArrayList<DownloadInfo> dlist = new ArrayList<DownloadInfo>();
                DownloadInfo info = new DownloadInfo(imMsg.getFileUrl(), savePath, imMsg.isChunked());
                dlist.add(info);
                helper.getDevice().downloadAttached(dlist);
            } else {
                // A record built without a thread id (zero or negative) gets the session id looked
                // up by contact id. That id is written back into the record so the broadcast and
                // the record agree.
                long threadId = chattingDetail.getThreadId();
                if (chattingDetail.getThreadId() <= 0) {
                    threadId = SQLiteManager.getInstance().querySessionIdForByContactId(chattingDetail.getContactId());
                    chattingDetail.setThreadId(threadId);
                }
                Intent intent = new Intent("com.brinofen.sinldo.intent.CASIntent.INTENT_IM_RECIVE");
                intent.putExtra("thread_id", threadId);
                intent.putExtra("recipients", contactId);
                intent.putExtra("msg_id", imMsg.getMsgId());
                CCPAppManager.getContext().sendBroadcast(intent);

                // A notification is shown only when the user allows new-message notifications. The
                // sender is named with the fixed enterprise system string rather than a contact
                // name. If checkNeedNotification says no, the phone vibrates instead.
                if (checkNeedNotification(contactId)) {
                    if (Global.getNewMessageNotifyFlags()) {
                        CCPNotificationManager.getInstance().forceCancelNotification();
                        CCPNotificationManager.getInstance().forceCancelNotification();
                        CCPNotificationManager.getInstance().showCustomNewMessageNotification(
                                CCPAppManager.getContext(),
                                msgCome,
                                CCPAppManager.getContext().getString(R.string.conn_name_system_enterprise),
                                1);
                    }
                } else {
                    CCPVibrateUtil.getInstace().doVibrate();
                }
            }
        }
    }

    /**
     * Returns false when the contact is the one whose chat is currently open, as recorded in the
     * preferences. Otherwise it returns that contact's own per-user newMsgNotification setting.
     */
    public static boolean checkNeedNotification(String contactId) {
        String chattingContactId = CCPPreferences.getSharedPreferences().getString(
                CCPPreferenceSettings.SETTING_CHATTING_CONTACTID.getId(),
                (String) CCPPreferenceSettings.SETTING_CHATTING_CONTACTID.getDefaultValue());
        if (contactId.equals(chattingContactId)) {
            return false;
        }
        return UserSettingInfoStorage.getInstance().getUserSetting(contactId).newMsgNotification;
    }

    /**
     * Handles a message with an attached file. The file name comes from the user data and also
     * becomes the text shown for the message. There is no broadcast or notification on this path,
     * and a message without a file URL is only stored.
     */
    public static void handleIMAttachedMsg(RLVoiceHelper helper, IMAttachedMsg imMsg) {
        if (checkContactId(imMsg.getSender())) {
            return;
        }
        String receiver = imMsg.getReceiver();
        String sender = imMsg.getSender();
        if (TextUtils.isEmpty(receiver)) {
            return;
        }

        String contactId = acquireContactId(receiver, sender);
        String userData = imMsg.getUserData();
        // The value under the file-name key gives the extension. filterExtensionName replaces the
        // message's extension when the two disagree. For example, a stored name "a.jpg" over an
        // extension "amr" sets it to "jpg".
        userData = UserData.getInstance().getResultByKey(userData, "com.brinofen.sinldo.file_name");
        String exName = VoiceUtil.getExtensionName(userData);
        filterExtensionName(imMsg, exName);
        int msgType;
        String savePath;
        // With a null content argument, the file name itself becomes the message content whenever
        // it is non-empty.
        String msgContent = filterAttachMessageContent(null, userData);
        if ("amr".equals(imMsg.getExt())) {
            msgType = 3;
            savePath = getFilePath(FileAccessor.IMESSAGE_VOICE, imMsg.getFileUrl(), exName);
        } else {
            // Only "jpg", in either the message extension or the file name, is treated as an image
            // here. Other image formats fall through to type 2.
            if ("jpg".equals(imMsg.getExt()) || "jpg".equals(exName)) {
                msgType = 4;
                savePath = getFilePath(FileAccessor.IMESSAGE_IMAGE, imMsg.getFileUrl(), exName);
            } else {
                msgType = 2;
                savePath = getFilePath(FileAccessor.IMESSAGE_FILE, imMsg.getFileUrl(), exName);
            }
        }
        String tempName = imMsg.getUserData();
        tempName = UserData.getInstance().getResultByKey(tempName, "contact_user");
        IMessageDetail chattingDetail = IMessageDetailFactory.newReceiveIMInstance(
                imMsg.getMsgId(), msgType, null,
                contactId, tempName, msgContent,
                DateUtil.getTimeMills(imMsg.getDateCreated()),
                imMsg.getUserData(),
                imMsg.getFileUrl(), savePath, imMsg.getExt(), 0);

        List<Long> ids = SQLiteManager.getInstance().insertIMessage(chattingDetail, 1);
        // The download starts only when the insert returned ids and a URL exists to fetch.
        if ((ids == null || ids.isEmpty())
                || TextUtils.isEmpty(imMsg.getFileUrl())) {
            return;
        }

        CASApplication.getInstance().putMediaData(savePath, chattingDetail);

        ArrayList<DownloadInfo> dlist = new ArrayList<DownloadInfo>();
        DownloadInfo info = new DownloadInfo(imMsg.getFileUrl(), savePath, imMsg.isChunked());
        dlist.add(info);
        helper.getDevice().downloadAttached(dlist);
    }

    /**
     * Handles a text message. It skips empty fields and our own messages, and works out the
     * conversation id. Enterprise-admin traffic is recorded, and checkConferenceType may turn the
     * message into an interphone record. The message is then stored, broadcast and announced.
     */
    public static void handleIMTextMsg(RLVoiceHelper rlVoiceHelper, IMTextMsg iTextMsg) {

        Context context = CCPAppManager.getContext();
        String sender = iTextMsg.getSender();
        String msgInfo = iTextMsg.getMessage();
        String receiver = iTextMsg.getReceiver();

        // The phone number is looked up before validation, and it is used only as the sender value
        // and for naming in notifications.
        String sender_phone = Global.getPhoneNumberBySip(sender);

        if (TextUtils.isEmpty(sender) || TextUtils.isEmpty(msgInfo) || TextUtils.isEmpty(receiver)
                || (Global.clientInfo().getVoipAccount().equals(sender))) {
            return;
        }
        String session_contactId = "";
        // When we are the receiver, the conversation is keyed by the sender. Otherwise it is keyed
        // by the receiver, for example a group id the message was addressed to.
        if (((Global.clientInfo().getVoipAccount()).equals(receiver))) {
            session_contactId = sender;
        } else {
            session_contactId = receiver;
        }
        // A message from the stored admin, or one whose user data marks it as an enterprise system
        // message, updates the stored admin to this conversation id. It also refreshes the
        // enterprise user agent from the user data.
        if (GenerateUtils.getEnterpriseAdmin().equals(session_contactId)
                || GenerateUtils.isEnterpriseSystem(iTextMsg.getUserData())) {
            GenerateUtils.savePreference(CCPPreferenceSettings.SETTINGS_ENTERPRISE_ADMIN,
                    session_contactId);
            EnterpriseHelper.getInstance().updateEnterpriseUserAgent(context,
                    iTextMsg.getUserData());
        }

        int msgType = checkConferenceType(iTextMsg, context, session_contactId);

        String tempName = iTextMsg.getUserData();
        tempName = UserData.getInstance().getResultByKey(tempName, "contact_user");

        IMessageDetail messageDetail = IMessageDetailFactory.newReceiveIMTextInstance(
                iTextMsg.getMsgId(), sender_phone,
                session_contactId, tempName,
                msgInfo, DateUtil.getTimeMills(iTextMsg.getDateCreated()),
                iTextMsg.getUserData());
        messageDetail.setMessageType(msgType);
        List<Long> ids = SQLiteManager.getInstance().insertIMessage(messageDetail, 1);

        if (ids == null || ids.isEmpty()) {
            return;
        }
        long threadId = messageDetail.getThreadId();
        if (messageDetail.getThreadId() <= 0) {
            threadId = SQLiteManager.getInstance().querySessionIdForByContactId(messageDetail.getContactId());
            messageDetail.setThreadId(threadId);
        }
        Intent intent = new Intent("com.brinofen.sinldo.intent.CASIntent.INTENT_IM_RECIVE");
        intent.putExtra("thread_id", threadId);
        intent.putExtra("recipients", session_contactId);
        intent.putExtra("msg_id", iTextMsg.getMsgId());
        context.sendBroadcast(intent);

        if (checkNeedNotification(session_contactId)) {

            // Name resolution falls back to the raw conversation id. Enterprise traffic uses the
            // fixed system string. Group contacts prefer the display name of the "user_mobile"
            // value from the user data, then the mobile itself, then the sender phone's display
            // name, then the sender id. Other contacts use their display name when it is
            // non-empty.
            String name = session_contactId;
            if (GenerateUtils.getEnterpriseAdmin().equals(session_contactId)
                    || GenerateUtils.isEnterpriseSystem(iTextMsg.getUserData())) {
                name = CCPAppManager.getContext().getString(R.string.conn_name_system_enterprise);
            } else if (TextUtil.isGroupContact(session_contactId)) {
                String mobile = iTextMsg.getUserData();
                mobile = UserData.getInstance().getResultByKey(mobile, "user_mobile");
                if (!TextUtils.isEmpty(mobile)) {
                    if (TextUtils.isEmpty(Global.getDisplayName(mobile))) {
                        name = mobile;
                    } else {
                        name = Global.getDisplayName(mobile);
                    }
                } else if (!TextUtils.isEmpty(sender_phone)) {
                    name = Global.getDisplayName(sender_phone);
                    if (TextUtils.isEmpty(name)) {
                        name = sender;
                    }
                } else {
                    name = sender;
                }
            } else {

                if (!TextUtils.isEmpty(Global.getContactDisplayName(session_contactId))) {
                    name = Global.getContactDisplayName(session_contactId);
                }
            }

            if (Global.getNewMessageNotifyFlags()) {
                CCPNotificationManager.getInstance().forceCancelNotification();
                CCPNotificationManager.getInstance().showCustomNewMessageNotification(
                        context, msgInfo, name, 1);
            }
        } else {
            CCPVibrateUtil.getInstace().doVibrate();
        }
    }

    /**
     * Returns 10 only when the "message_type" value is "1" and the conference-number key is
     * present, and 1 otherwise. Types "0" and "1" with a conference number both store an
     * Interphone record and send the interphone broadcast. For example, "0" with a number is
     * stored but still returns 1.
     */
    private static int checkConferenceType(IMTextMsg iTextMsg, Context context, String contactId) {
        int msgType = 1;
        String userData = iTextMsg.getUserData();
        String msgTyp = UserData.getInstance().getResultByKey(userData, "com.brinofen.sinldo.message_type");
        boolean hasConfNo = UserData.getInstance().containsKey(userData, "com.ccp.phone.interphone.confNo");

        if (!(TextUtils.isEmpty(msgTyp))) {
            if (hasConfNo) {
                if (msgTyp.equals(String.valueOf(0)) || msgTyp.equals(String.valueOf(1))) {
                    String confNo = UserData.getInstance().getResultByKey(userData,
                            "com.ccp.phone.interphone.confNo");

                    Interphone interphoneDetail = IMessageDetailFactory.newInterphone(confNo, Integer.valueOf(msgTyp), contactId);
                    DeptEmploSQlManager.getInstance().insertCapability(interphoneDetail);
                    context.sendBroadcast(new Intent("com.brinofen.sinldo.intent.CASIntent.INTENT_RECIVE_INTER_PHONE"));
                }
            }
        }

        if (msgTyp.equals(String.valueOf(1)) && hasConfNo) {
            msgType = 10;
        }

        return msgType;
    }

    /**
     * Builds and creates an empty local file for a download and returns its absolute path, or null
     * if an IOException occurs.
     */
    public static String getFilePath(String hierarchy, String fileName, String extension) {
        String filePath = null;

        try {
            // The hashed name is derived from the URL plus the current time in milliseconds. The
            // same URL received at different times therefore hashes a different input, and the
            // second-level directory is taken from that name.
            fileName = FileAccessor.getFileNameMD5((fileName + System.currentTimeMillis()).getBytes());

            String dirName = hierarchy + File.separator
                    + FileAccessor.getSecondLevelDirectory(fileName);

            File dir = new File(dirName);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // Paths built for the image directory constant get no extension appended. Others get
            // "." plus the extension, so name "abc" with "amr" becomes "abc.amr".
            if (hierarchy != FileAccessor.IMESSAGE_IMAGE) {
                fileName = fileName + "." + extension;
            }

            File file = new File(dir, fileName);

            // The file is created empty right away, so the returned path already exists on disk
            // when the record and the media map refer to it.
            if (!file.exists()) {
                file.createNewFile();
            }
            filePath = file.getAbsolutePath();

        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return filePath;
    }

    /**
     * Returns true only for a non-empty id equal to the local VoIP account. The handlers use it to
     * drop messages sent by this client.
     */
    public static boolean checkContactId(String contactId) {
        if (TextUtils.isEmpty(contactId)) {
            return false;
        }
        return contactId.equals(Global.clientInfo().getVoipAccount());
    }

    private static String filterFileName(IMCooperMsg cooperMsg) {
        String fileName = cooperMsg.getFileUrl();
        return filterFileName(fileName);
    }

    private static String filterFileName(String fileName) {
        if (!TextUtils.isEmpty(fileName)) {
            int cursor = fileName.indexOf("fileName=");
            int length = fileName.length();
            fileName = fileName.substring(cursor + "fileName=".length(), length);
        }
        return fileName;
    }

    /**
     * Returns the user data when it is non-empty and the given content is empty. Otherwise it
     * returns the content unchanged.
     */
    private static String filterAttachMessageContent(String msgContent, String userData) {
        return ((!TextUtils.isEmpty(userData)) && (TextUtils.isEmpty(msgContent))) ? userData
                : msgContent;
    }

    private static void filterExtensionName(IMCooperMsg cooperMsg, String extensionName) {
        if ((!TextUtils.isEmpty(extensionName))
                && !extensionName.contains(cooperMsg.getExt())) {
            cooperMsg.setExt(extensionName);
        }
    }

    private static void filterExtensionName(IMAttachedMsg attachedMsg, String extensionName) {
        if ((!TextUtils.isEmpty(extensionName))
                && !extensionName.contains(attachedMsg.getExt())) {
            attachedMsg.setExt(extensionName);
        }
    }

    /**
     * Picks the conversation id for file messages. If we are the receiver, it is the sender. If
     * the sender is the stored enterprise admin, it is the admin. Otherwise it is the receiver.
     * For example, receiver "g1" from a non-admin sender gives "g1".
     */
    private static String acquireContactId(String receiver, String sender) {
        String contactId;
        if (Global.clientInfo().getVoipAccount().equals(receiver)) {
            contactId = sender;
        } else {
            if (GenerateUtils.getEnterpriseAdmin().equals(sender)) {
                contactId = sender;
            } else {
                contactId = receiver;
            }
        }
        return contactId;
    }
}
