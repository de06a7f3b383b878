/*
 * Holds process-wide constants and static helpers that other code reads through the Global class.
 * It resolves contact display names and photos by consulting UserSipInfoStorage first and then the
 * in-memory caches of ContactsCache and ContactPhotoLoader. It also builds request URLs from the
 * server address and a RequestUri path, and builds a device identity string from the telephony ID
 * or WiFi MAC for the User-Agent. It decides from saved preferences whether a new-message
 * notification may fire now. The nested classes hold the request paths, request keys, property
 * names and chat menu IDs that callers pass around.
 */
package com.brinofen.sinldo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.brinofen.sinldo.CASApplication;
import com.brinofen.sinldo.core.ContactsCache;
import com.brinofen.sinldo.core.io.FileAccessor;
import com.brinofen.sinldo.core.structure.SoftHashMap;
import com.brinofen.sinldo.core.tools.ContactPhotoLoader;
import com.brinofen.sinldo.core.tools.RestUrlUtils;
import com.brinofen.sinldo.model.ClientAuthInfo;
import com.brinofen.sinldo.model.ContactState;
import com.brinofen.sinldo.model.list.SimpleContact;
import com.brinofen.sinldo.sqlite.SQLiteManager;
import com.brinofen.sinldo.sqlite.UserSipInfoStorage;
import com.brinofen.sinldo.ui.CCPAppManager;
import com.brinofen.sinldo.ui.preference.CCPPreferences;

public class Global {

    /**
     * Dial-mode IDs share one int space with MODE_SINGLE_DIRECT_DIAL (1) and MODE_DIRECT_BACK_DIAL
     * (2) below, so a new mode needs a value outside 1 to 5.
     */
    public static final int MODE_FREE_DIRECT_DIAL = 3;
    public static final int MODE_FREE_DIRECT_BACK_DIAL = 4;
    public static final int MODE_SINGLE_COMMON_DIAL = 5;

    /** 直拨单呼模式 */
    public static final int MODE_SINGLE_DIRECT_DIAL = 1;

    /** 双向回拨模式 */
    public static final int MODE_DIRECT_BACK_DIAL = 2;

    public final static boolean ONLINE_ADDRESS = true;

	public static final boolean TEST_ADDRESS = false;

    public static final String CONFERENCE_ID = "@conference.com";

    public static final String TALKROOM_ID = "@talkroom.com";

    public static final String Init_Key = "YOUR_INIT_KEY";

    public static final String KEY_IS_ACTIVIE = "isActive";

    public static final String LOCAL_DISCONNECT_ERROR = "网络连接不可用，请稍后重试";

    public static final String CONTACTS_HAS_CUSTOM_PHOTO = "1";

    public static final String PHONE_SEPARATOR = ",";

    public static final String SERVICE_RESEND_MOBILES = "service_resend_mobiles";

    public static final String SERVICE_RESEND_TYPE = "service_resend_type";
    
    /**
     * Update codes are Strings, so callers must compare them with equals(), not ==.
     */
    public static final String UPDATE_NONE = "0";
    public static final String UPDATE_HANDLE = "1";
    public static final String UPDATE_FORCE = "2";
    
    public static final String SYSTEM_CONFIG_PREFS = "system_config_prefs";
    
    public static final String LOCAL_NETWORK_ERROR = "无法连接到服务器，请检查你的网络或稍后重试";

    public static final String LOCAL_UNKNOWN_ERROR = "无法连接服务器，请稍后重试!";

    public static final String ICON_TOUXIANG_PERSION_GRAY = "icon_touxiang_persion_gray";

    public static final String WEB_GATE = "106";

    public static final String SYSTEM_SENDER = "1800000000";

    public static final String VENDOR_MOTO = "Motorola";

    public static final String VENDOR_XIAOMI = "Xiaomi";
    
    static SoftHashMap<String, Bitmap> photoCache = new SoftHashMap<String, Bitmap>(12);
    
    public static final String KEY_SELECT_PHONE_MODE = "phone_mode";
    
    public static final String SERVICE_CONTACT_ENTRY = "service_contact_entry";
    
    public static final String FORCE_LOGOUT_TEXT = "该帐号已在其他手机激活，如需在本机使用，请重新激活！";

    /**
     * Mutable static flag shared by every caller in the process; it starts false and nothing in
     * this class assigns it.
     */
    public static boolean IsActive = false;

    /**
     * Mutable static flag like IsActive; it starts false and is not written anywhere in this
     * class.
     */
    public static boolean C_TALK_CALL_BACK = false;
    
    public static String getServerAddress() {
        // Passes the constant ONLINE_ADDRESS (true), so this always asks FileAccessor for the
        // address selected by that flag.
        return FileAccessor.getServerAddress(Global.ONLINE_ADDRESS);
    }
    
    public static String getChannel() {
        return CASApplication.getInstance().getChannel();
    }
    
    public static String getVersion() {
    	return CCPAppManager.getVersion();
	}
    
    public static int getVersionCode(){
    	return CCPAppManager.getVersionCode();
    }
    
    /**
     * Delegates to the application singleton on every call, so it reflects whatever auth info the
     * application currently holds.
     */
    public static ClientAuthInfo clientInfo() {
        return CASApplication.getInstance().getClientAuthInfo();
    }
    
    public static String networkName() {
        return ProtocolUtil.getNetworkName();
    }
    
    public static String getString(int resId) {
        return CASApplication.getInstance().getString(resId);
    }
    
    public static Bitmap getCacheBitmap(String imageName) {
        return CASApplication.getInstance().getBitmapByCache(imageName);
    }
    
    public static Bitmap getSelfPhoto() {
        // Uses the user id of the current client auth info as the photo lookup key, the same key
        // getPhoto receives as a phone number.
        return getPhoto(clientInfo().getUserid());
    }
    
    /**
     * Looks in three places in turn: the ContactPhotoLoader cache, then the photo bytes stored in
     * UserSipInfoStorage, then the loader's default avatar. Only a photo decoded from stored bytes
     * is put back into the loader cache, so later calls for that number hit the first branch. The
     * default avatar is not cached, so a number without a photo queries storage again on every
     * call.
     */
    public static Bitmap getPhoto(String phoneNumber) {
        Bitmap photoBitmap = ContactPhotoLoader.getInstance().getPhoto(phoneNumber);
        if (photoBitmap == null) {
            byte[] queryPhoto = UserSipInfoStorage.getInstance().queryPhoto(phoneNumber);
            if (queryPhoto == null) {
                photoBitmap = ContactPhotoLoader.getInstance().getDefaultAvatar();
            } else {
                photoBitmap = ImageUtil.byteToBitmap(queryPhoto);
                // Caches the decoded bitmap under the same phoneNumber key used for the lookup
                // above.
                ContactPhotoLoader.getInstance().putPhotot(phoneNumber, photoBitmap);
            }
        } else {
            photoBitmap = ContactPhotoLoader.getInstance().getPhoto(phoneNumber);
        }
        return photoBitmap;
    }
    
    /**
     * Returns null both when the contacts cache has not been filled yet and when no cached contact
     * matches the number.
     */
    public static SimpleContact getCacheContact(String phoneNumber) {
        return ContactsCache.getInstance().getContacts() != null ? ContactsCache
                .getInstance().getContacts().getValueByPhone(phoneNumber) : null;
    }
    
    /**
     * Group IDs, as judged by TextUtil.isGroupContact, take the group name from SQLite. Every
     * other ID is treated as a SIP account.
     */
    public static String getContactDisplayName(String sip) {
        if (TextUtil.isGroupContact(sip)) {
            return SQLiteManager.getInstance().queryGroupName(sip);
        } else {
            return getDisplayNameBySip(sip);
        }
    }
    
    /**
     * First uses the stored contact state, ranked by getDisplayName(Entry), and then falls back to
     * the cached phone-book contact's name. The result is null when neither source knows the
     * number. A cached contact whose name is empty can still return an empty string.
     */
    public static String getDisplayName(String mobile) {
        ContactState.Entry entry = UserSipInfoStorage.getInstance().queryContactState(mobile);
        String displayName = getDisplayName(entry);
        if (TextUtils.isEmpty(displayName)) {
            SimpleContact contact = getCacheContact(mobile);
            if (contact != null) {
                displayName = contact.getName();
            } else {
                displayName = null;
            }
        }
        return displayName;
    }

    /**
     * Picks the first non-blank of display name, real name and phone-book name, in that order. For
     * example, a display name of "  " and a real name of "Sam" gives "Sam". The chosen value comes
     * back untrimmed, and a null entry or all-blank names give null.
     */
    public static String getDisplayName(ContactState.Entry entry) {
        if (entry != null) {
            if (!TextUtils.isEmpty(entry.getDisplayName())
                    && !TextUtils.isEmpty(entry.getDisplayName().trim())) {
                return entry.getDisplayName();
            } else if (!TextUtils.isEmpty(entry.getRealName())
                    && !TextUtils.isEmpty(entry.getRealName().trim())) {
                return entry.getRealName();
            } else if (!TextUtils.isEmpty(entry.getPhoneBookName())
                    && !TextUtils.isEmpty(entry.getPhoneBookName().trim())) {
                return entry.getPhoneBookName();
            }
        }
        return null;
    }
    
    /**
     * Resolves like getDisplayName(String) but finds the state row by SIP account. The cache
     * fallback needs the entry's mobile number, so with no stored entry the result is null even if
     * the contacts cache knows the person.
     */
    public static String getDisplayNameBySip (String sipaccount) {
        String displayName;
        ContactState.Entry entry = UserSipInfoStorage.getInstance().queryContactStateBySipaccount(sipaccount);
        displayName = getDisplayName(entry);
        if (TextUtils.isEmpty(displayName)) {
            if (entry != null) {
                SimpleContact contact = getCacheContact(entry.getMobile());
                displayName = contact != null ? contact.getName() : null;
            } else {
                displayName = null;
            }
        }
        return displayName;
    }

    /**
     * 通过sip获取电话号码
     */
    public static String getPhoneNumberBySip (String sipaccount) {
        String phonenumber;
        ContactState.Entry entry = UserSipInfoStorage.getInstance().queryContactStateBySipaccount(sipaccount);
        // The fallback below also runs when an entry exists but its mobile is empty, so callers
        // always get either a mobile or the SIP account they passed in.
        phonenumber = entry != null ? entry.getMobile() : null;
        if(TextUtils.isEmpty(phonenumber)){
            phonenumber = sipaccount;
        }
        return phonenumber;
    }
    
    /**
     * Each path starts with "/" and is appended directly after the host by getRequestUrl, so new
     * paths must keep the leading slash.
     */
    public static class RequestUri {

        public static final String URI_CLIENT_AUTH = "/ClientAuth";

        public static final String URI_CLIENT_AUTH_CODE = "/GetAuthSMS";

        public static final String URI_GET_VOIP_ACCOUNT = "/GetVoipAccount";
        
        public static final String URI_GET_VOIP_USER_INFO = "/GetVOIPUserInfo";
        
        public static final String URI_BACKUP_CONTACTS = "/BackupContacts";

        public static final String URI_DOWNLOAD_CONTACTS = "/DownloadContacts";
        
        public static final String URI_UPDATE_CLIENT_VERSION = "/GetVersion";

        public static final String URI_GET_NEWEST_VERSION = "/GetNewestVersion";
        
        public static final String URI_DOWNLOAD_NEWVERSION="/download/client.apk";
        
        public static final String URI_ACCOUNT_LOGOUT = "/UnReg";

        public static final String URI_FEEDBACK = "/FeedBack";

        public static final String URI_QUERY_PUBLIC_GROUPS = "/Group/GetPublicGroups";

        public static final String URI_MODIFY_GROUP = "/Group/ModifyGroup";

        public static final String URI_DEL_MEMBER_OF_GROUP = "/Group/DeleteGroupMember";

        public static final String URI_JOIN_GROUP = "/Group/JoinGroup";

        public static final String URI_QUIT_GROUPS = "/Group/LogoutGroup";

        public static final String URI_QUERY_PRIVAT_GROUPS = "/Member/QueryGroup";

        public static final String URI_QUERY_GROUP_MEMBERS = "/Member/QueryMember";

        public static final String URI_QUERY_GROUP_INFO = "/Group/QueryGroupDetail";

        /**
         * 创建群组
         */
        public static final String URI_CREATE_GROUP = "/Group/CreateGroup";

        public static final String URI_DISMISS_GROUPS = "/Group/DeleteGroup";
        
        public static final String URI_INVITE_JOIN_GROUP = "/Group/InviteJoinGroup";

        public static final String URI_VERIFY_JOIN_GROUP = "/Member/AskJoin";

        public static final String URI_ANSWER_INVITE_GROUP = "/Member/InviteGroup";
        
        /** 通过获取企业（后台）通讯录 */
        public static final String URI_ENTERPRISE_LIST_ACTION = "/ConfirmInvit";
        
        /** 通过下载企业（后台）通讯录 */
        public static final String URI_ENTERPRISE_BOOK_ACTION = "/DownloadCOMAddBook";
        
        /** 获取企业状态 */
        public static final String URI_GET_COMSTATUS = "/GetComStatus";
        
        public static final String URI_UPLOAD_USERINFO = "/SetUserInfo";

        public static final String URI_UPDATEPWD = "/UpdatePwd";
    }

    /**
     * Property names used as keys when passing request data around; they are plain strings with no
     * shared prefix except PARAMS_KEY_MESSAGES.
     */
    public static class RequestProperties {

        public static final String PARAMS_KEY_MESSAGES = "com.brinofen.sinldo.msgs";

        public static final String REQUEST_DATE = "date";
        
        public static final String COMPRESS_IMAGE_PATH = "compress_image_path";
        
        public static final String FORMAT_TIMESTAMP = "formatTimestamp";
        
        public static final String VALIDATE_CONTACTSYNC = "validate_contactsync";
        
        public static final String MESSAGE_RECEIVE_TIME = "receive_time";
        
        public static final String JOINED = "joined";
    }

    /**
     * Request keys are strings of digits, and every value in this class is distinct, so a new key
     * must not reuse an existing one or callers could not tell the two requests apart.
     */
    public static class RequestKey {

        /** 用户登录注册状态 */
        public static final String KEY_CLIENT_REG = "101010";

        public static final String KEY_CLIENT_REG_AUTH = "101011";

        public static final String KEY_UPDATE_CLIENT_VERSION = "101012";
        
        public static final String KEY_ACCOUNT_LOGOUT = "101013";
        
        public static final String KEY_ACCOUNT_NET = "101015";

        public static final String KEY_USERVOIP_NET = "101016";
        
        /**
         * 获取企业顾问
         */
        public static final String KEY_ENTERPRISE_LIST_ACTION = "101017";

        public static final String KEY_LOAD_CALL_LOG = "101018";
        
        public static final String KEY_QUERY_CALL_LOG_ALL = "101019";

        public static final String KEY_INI_EMOJI = "101020";
        
        /** 删除彩云消息列表会话 */
        public static final String KEY_DELETE_IMESSAGE_THREAD = "101021";
        
        /** 加载彩云对话 */
        public static final String KEY_LOAD_IMESSAGE_THREAD = "101022";
        
        /** 加载彩云会话*/
        public static final String KEY_LOAD_IM_SESSION = "101023";
        
        public static final String KEY_LOAD_CAPABILITY_CONTACTS = "101024";

        public static final String KEY_QUERY_CONTACTS = "101025";

        public static final String KEY_QUERY_X_CONTACTS = "101026";
        
        /** 号码输入后查询联系人 */
        public static final String KEY_QUERY_CONTACTS_BY_DIAL = "101027";

        public static final String KEY_QUREY_SINGLE_CONTACT = "101028";
        
        /** 获取本地通讯录 */
        public static final String KEY_LOAD_LOCAL_CONTACTS = "101029";

        public static final String KEY_LOAD_COMPLETE_LOCAL_CONTACTS = "101030";
        
        public static final String KEY_REQUEST_ENTERPRISE_BOOK = "101031";

        public static final String KEY_IM_THREAD_TEXT_READ = "101032";
        
        public static final String KEY_ALL_THREAD_UNREAD = "101033";

        public static final String KEY_LOAD_NEW_IMESSAGE_THREAD = "101034";

        public static final String KEY_GET_COMSTATUS = "201029";

        public static final String KEY_UPLOAD_CONTACTS_WITH_ALL = "201030";

        public static final String KEY_UPLOAD_CONTACTS_WITH_ALL_PREPARE = "201031";

        public static final String KEY_DOWNLOAD_CONTACTS_WITH_ALL = "201032";

        public static final String KEY_VALIDATE_CONTACTSYNC = "201033";

        public static final String KEY_DELETE_CHOICE_MESSAGE = "201034";

        public static final String KEY_FEEDBACK = "201035";

        public static final String KEY_UPDATEPWD = "201036";

        public static final String KEY_VERIFICATION_PHONE = "201037";

        public static final String KEY_ZIP_IMAGE = "201024";

        public static final String KEY_DELETE_GROUP_MEMBER = "201038";
        
        /** 查询公共群组 */
        public static final String KEY_QUERY_PUBLIC_GROUPS = "201010";
        
        /** 加载与该用户相关群组 */
        public static final String KEY_LOAD_GROUPS = "201012";

        /** 查询群组组详情 */
        public static final String KEY_QUERY_GROUP_DETAIL_NET = "201013";

        public static final String KEY_QUERY_GROUP_MEMBERS_NET = "201014";

        public static final String KEY_QUERY_PRIVATE_GROUPS_NET = "201015";

        public static final String KEY_QUIT_GROUPS = "201016";

        public static final String KEY_DISMISS_GROUPS = "201017";

        public static final String KEY_DELETE_GROUP_MESSAGE = "201018";
        
        public static final String KEY_MODIFY_GROUP_DECLARE = "201019";
        
        /** 跨公司发送群邀请*/
        public static final String KEY_INVITE_JOIN_GROUP = "201020";
        
        /** 创建群组 */
        public static final String KEY_CREATE_GROUP = "2010211";

        public static final String KEY_CLEAR_IMESSAGE = "201027";

        /** 压缩图片 */
        public static final String KEY_COMPRESSE_IMAGE = "201028";
        
        public static final String KEY_ANSWER_INVITE_GROUP = "201039";

        /** 申请入群 */
        public static final String KEY_VERIFY_JOIN_GROUP = "201040";

        public static final String KEY_SAY_HI_WITH_PERMISSON = "201023";

        public static final String KEY_LOAD_ENTERPRISE_GROUPS = "201021";

        public static final String KEY_LOAD_ENTERPRISE_CONTACTS_ALL = "201022";

        public static final String KEY_LOAD_ENTERPRISE_CONTACTS_BY_ID = "201025";

        public static final String KEY_LOGOUT = "201026";
        
        public static final String KEY_UPDATE_VERSION = "101014";
    }

    /**
     * Menu item IDs for the chat message context menu; they must stay distinct so a selection maps
     * to one action.
     */
    public static class ChattingContextMenuId {

        public static final int MENUID_COPY = 1;

        public static final int MENUID_RESEND = 2;

        public static final int MENUID_DELETE = 3;
        
        public static final int MENUID_MORE = 4;
    }
    
    /**
     * Prefers the telephony device ID, then the WiFi MAC, and otherwise returns a single space, so
     * the result is never null or empty. Each source is queried twice, once to test and once to
     * return, so the system services are called again.
     */
    public static String getDevicNO() {
		if (TextUtils.isEmpty(getDeviceId())) {
            return !TextUtils.isEmpty(getMacAddress()) ? getMacAddress() : " ";
        } else {
            return getDeviceId();
        }
    }
	
    /**
     * Produces "Android;<os>;3.6.4;3.6.4;<vendor>-<device><deviceNo>;<millis>;". The device number
     * is joined straight after the device name with no separator. The current time in milliseconds
     * makes the string differ on every call, so it should not be cached or compared.
     */
    public static String getUser_Agent(){
        String User_Agent=null;
        User_Agent=("Android;"
                +CASApplication.getInstance().getOSVersion()
                +";"
                +"3.6.4"
                +";"
                +"3.6.4"
                +";"
                +CASApplication.getInstance().getVendor()+"-"+CASApplication.getInstance().getDevice()
                );
        User_Agent+=(Global.getDevicNO());
        User_Agent+=(";"+System.currentTimeMillis());
        User_Agent+=(";");
        // The full agent string, including the device identifier, is written to the debug log.
        LogUtil.d(LogUtil.getLogUtilsTag(Global.class),"User_Agent : "+User_Agent);
        return User_Agent;
    }

    /**
     * Returns null when the telephony service is unavailable, and getDeviceId itself may also
     * return null. getDevicNO handles both cases.
     */
    public static String getDeviceId() {
        TelephonyManager telephonyMgr = (TelephonyManager) CCPAppManager
                .getContext().getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyMgr != null) {
            return telephonyMgr.getDeviceId();
        }
        return null;
    }

    /**
     * Returns null when the WiFi service, its connection info or the MAC address is missing. A
     * non-null value is returned exactly as WifiInfo reports it.
     */
    public static String getMacAddress() {
        WifiManager wifiMan = (WifiManager) CCPAppManager.getContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiMan != null) {
            WifiInfo wifiInf = wifiMan.getConnectionInfo();
            if (wifiInf != null && wifiInf.getMacAddress() != null) {
                return wifiInf.getMacAddress();
            }
        }
        return null;
    }
    
    /**
     * Null-safe: a missing channel gives false, and only an exact, case-sensitive match of the
     * channel string gives true. getChannel() is called twice.
     */
    public static boolean filterChannel(){
    	return getChannel()!=null&&getChannel().equals("003001001");
    }
    
    public static boolean forceLogout(){
    	return CASApplication.getInstance().forceLogout();
    }
    
    /**
     * Writes the flag into the application singleton, which is the same state forceLogout() reads
     * back.
     */
    public static void setForceLogout(boolean isforceLogout){
    	CASApplication.getInstance().setForceLogout(isforceLogout);
    }
    /**
     * The master switch "settings_new_msg_notification" (default true) must be on first. If
     * "settings_active_time_full" (default true) is also on, notifications are allowed at any
     * hour. Otherwise the saved window is checked by DateUtil.getActiveTimeFlag. It defaults to
     * 8:00 to 23:00, so with the defaults and full-time off, a message at 7:30 would use whatever
     * DateUtil reports for that window.
     */
    public static boolean getNewMessageNotifyFlags() {
        boolean isNewMessageNotify = CCPPreferences.getSharedPreferences().getBoolean(
                "settings_new_msg_notification", true);
        if (!isNewMessageNotify) {
            return false;
        } else {
            boolean activeTimeFull = CCPPreferences.getSharedPreferences().getBoolean(
                    "settings_active_time_full", true);
            if (isNewMessageNotify && activeTimeFull) {
                return true;
            } else {
                int activeBeginTimeHour = CCPPreferences.getSharedPreferences().getInt(
                        "settings_active_begin_time_hour", 8);
                int activeBeginTimeMin = CCPPreferences.getSharedPreferences().getInt(
                        "settings_active_begin_time_min", 0);
                int activeEndTimeHour = CCPPreferences.getSharedPreferences().getInt(
                        "settings_active_end_time_hour", 23);
                int activeEndTimeMin = CCPPreferences.getSharedPreferences().getInt(
                        "settings_active_end_time_min", 0);
                // Begin and end are passed as separate hours and minutes, so any comparison across
                // midnight depends on how DateUtil handles an end earlier than the begin.
                boolean isActiveTime = DateUtil.getActiveTimeFlag(activeBeginTimeHour,
                        activeBeginTimeMin, activeEndTimeHour, activeEndTimeMin);
                return isNewMessageNotify && isActiveTime;
            }
        }
    }

    /**
     * Passing a null userid means nothing is appended after the path.
     */
    public static String getRequestUrl(String URI) {
        return getRequestUrl(URI, null);
    }

    /** 拼接服务器请求地址，userid 非空时追加到末尾 */
    public static String getRequestUrl(String URI, String userid) {
        String url = "https://" + getServerAddress() + URI;
        if (userid != null) {
            url += "/" + userid;
        }
        return url;
    }

    public static String getRestRequestUrl(String URI, String formatTimestamp) {
        return RestUrlUtils.getRestDefaultUrl(URI, formatTimestamp);
    }
}
