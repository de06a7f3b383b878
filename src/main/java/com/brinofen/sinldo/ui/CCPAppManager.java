/*
 * Static helpers shared by the app's screens that launch activities, services and broadcasts, and
 * that hold a little process-wide state. setContext must run first: it stores the application
 * context and replaces the default package name, which getVersion, getVersionCode and the
 * class-name based startActivity overloads then use. Most navigation helpers build an explicit
 * Intent with string extras and start it, switching to startActivityForResult when the caller is
 * an activity and a request code is given. Service helpers send an action string to HSCoreService,
 * and most are gated on Global.clientInfo() and Global.IsActive. Logout releases the voice SDK,
 * clears the active flag and the database, broadcasts a deactivation and stops the service.
 */
package com.brinofen.sinldo.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Intents.Insert;
import android.text.TextUtils;

import com.brinofen.sinldo.CASApplication;
import com.brinofen.sinldo.R;
import com.brinofen.sinldo.core.RLVoiceHelper;
import com.brinofen.sinldo.dialog.CCPAlertBuilder;
import com.brinofen.sinldo.dialog.CCPAlertDialog;
import com.brinofen.sinldo.model.ClientAuthInfo;
import com.brinofen.sinldo.model.ContactState;
import com.brinofen.sinldo.model.im.ImageMsgInfoEntry;
import com.brinofen.sinldo.service.HSCoreService;
import com.brinofen.sinldo.sqlite.SQLiteManager;
import com.brinofen.sinldo.ui.base.DialogManager;
import com.brinofen.sinldo.ui.base.im.ChatFooterPanel;
import com.brinofen.sinldo.ui.chatroom.ChatroomUI;
import com.brinofen.sinldo.ui.contact.ContactDetailActivity;
import com.brinofen.sinldo.ui.enterprise.EnterpriseActivity;
import com.brinofen.sinldo.ui.enterprise.EnterpriseContactDetailActivity;
import com.brinofen.sinldo.ui.group.ApplyWithGroupPermission;
import com.brinofen.sinldo.ui.group.CreateGroupActivity;
import com.brinofen.sinldo.ui.group.GroupActivity;
import com.brinofen.sinldo.ui.group.GroupDetailActivity;
import com.brinofen.sinldo.ui.group.GroupInfoUI;
import com.brinofen.sinldo.ui.im.ChattingUI;
import com.brinofen.sinldo.ui.im.FileBrowserActivity;
import com.brinofen.sinldo.ui.im.ImageGalleryUI;
import com.brinofen.sinldo.ui.im.SingleChatInfoUI;
import com.brinofen.sinldo.ui.im.SystemMsgActivity;
import com.brinofen.sinldo.ui.im.utils.MimeTypesTools;
import com.brinofen.sinldo.ui.preference.CCPPreferenceSettings;
import com.brinofen.sinldo.ui.preference.CCPPreferences;
import com.brinofen.sinldo.ui.setting.SendFeedBackUI;
import com.brinofen.sinldo.ui.setting.SettingUI;
import com.brinofen.sinldo.ui.setting.SettingsPersonalInfoUI;
import com.brinofen.sinldo.ui.talkroom.TalkRoomUI;
import com.brinofen.sinldo.utils.Global;
import com.brinofen.sinldo.utils.LogUtil;

import java.io.File;
import java.io.InvalidClassException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p>Title:Application 级别的辅助类</p>
 * <p>Description: 主要描述一些这个Application上下文环境中经常要引用和操作的对象和动作.</p>
 * 
 */
public class CCPAppManager {
	
	/**
	 * Application 上下文环境
	 */
	private static Context mContext = null;
	/**
	 * 应用程序包名
	 */
	public static String pkgName = "com.brinofen.sinldo";

	/**
	 * Return the package name for this application
	 * @return the package name for this application
	 */
	public static String getPackageName() {
		// Holds the literal default until setContext overwrites it with the real package name.
		return pkgName;
	}

	/**
	 * Return the share preference name for this application
	 * @return the the share preference name for this application
	 */
	public static String getSharePreferenceName() {
		// Appends a fixed suffix to the package name; for a package "a.b" this yields
		// "a.b_preferences".
		return pkgName + "_preferences";
	}

	/**
	 * Return the Context for this application
	 * @return the Context for this application
	 */
	public static Context getContext() {
		// Null until setContext has been called, so callers that run earlier get null.
		return mContext;
	}

	private static boolean isResendMobiles=false;
	
	/**
	 * Process-wide flag read and written through the two accessors below; it starts true and is
	 * not persisted.
	 */
	private static boolean isClentOnline = true;
	
	public static boolean isClientOnline(){return isClentOnline;}
	
	public static void setClientOnline(boolean online){CCPAppManager.isClentOnline = online;}

	/**
	 * Sets the Context for this application
	 * 
	 * @param context the Context for this application
	 */
	public static void setContext(Context context) {
		mContext = context;
		// Overwrites the default package name, so every later helper that builds class names uses
		// the running package.
		pkgName = context.getPackageName();
		LogUtil.d(LogUtil.getLogUtilsTag(CCPAppManager.class), "setup application context for package: " + pkgName);
	}

	/**
	 * 返回当前应用的Version
	 * @return
	 */
	public static String getVersion() {
		// Fallback returned when no context is set or the package lookup throws
		// NameNotFoundException.
		String versionName = "0.0.0";
		if(mContext != null) {
			try {
				// Flags 0 asks for the basic PackageInfo only, which is enough for versionName.
				PackageInfo info = mContext.getPackageManager().getPackageInfo(getPackageName(), 0);
				versionName = info.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return versionName;
	}
	
	/**
	 * <p>Return the version code </p>
	 * @return
	 */
	public static int getVersionCode() {
		// Fallback of 1 is returned when no context is set or the lookup fails.
		int versionCode = 1;
		if(mContext != null) {
			try {
				PackageInfo info = mContext.getPackageManager().getPackageInfo(getPackageName(), 0);
				versionCode = info.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return versionCode;
	}
	
	private static ChatFooterPanel mChatFooterPanel;

	public static final String USER_DATA = "Speedtong";

	public static ChatFooterPanel getChatFooterPanel(Context context) {
		// Returns the stored static panel; the context argument is not used.
		return mChatFooterPanel;
	}

	/**
	 * 创建快捷方式
	 *
	 */
	public static void createShortCut(final Context context) {
		SharedPreferences p = CCPPreferences.getSharedPreferences();
		// 查看是否存在快捷方式
		boolean shortCut = p.getBoolean(CCPPreferenceSettings.SETTINGS_MAIN_SHORT_CUT.getId(),
				(Boolean) CCPPreferenceSettings.SETTINGS_MAIN_SHORT_CUT.getDefaultValue());
		// The stored flag defaults to the setting's declared default, so the prompt appears only
		// while the flag reads false.
		if (!shortCut) {// 如果没有快捷方式
			// 提示
			DialogManager.showDialog(context, R.string.app_tip, R.string.main_create_shortcut,
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only the positive button sends the install-shortcut broadcast; the negative
					// button does nothing.
					handleShortCut(context);
				}
			}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			// 设置为已经创建快捷方式
			try {
				// The flag is saved right after the dialog is shown, before the user answers, so
				// declining still stops the prompt from coming back; failures while saving are
				// swallowed.
				CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_MAIN_SHORT_CUT, Boolean.TRUE, true);
			} catch (Exception e) {
			}
		}
	}

	public static final String PREFIX = "com_brinofen_cas_";

	/**
	 * In-memory hand-off map between screens, not backed by SharedPreferences, and not
	 * synchronized, so it should be used from one thread.
	 */
	public static HashMap<String, Object> prefValues = new HashMap<String, Object>();

	public static void putPref(String key, Object value) {
		prefValues.put(key, value);
	}

	public static Object getPref(String key) {
		// Reading takes the value out: a second getPref for the same key returns null until
		// putPref stores it again.
		return prefValues.remove(key);
	}


	public static void removePref(String key) {
		prefValues.remove(key);
	}

	/**
	 * Bit 28, i.e. 0x10000000, added to the core-service intents below.
	 */
	public static final int FLAG_RECEIVER_REGISTERED_ONLY_BEFORE_BOOT = 1 << 28;

	/**
	 * 创建快捷方式
	 */
	static void handleShortCut(Context context) {
		Intent shortcut = new Intent();
		shortcut.setAction("android.intent.action.MAIN");
		shortcut.addCategory("android.intent.category.LAUNCHER");
		// The component uses the context's package name plus the class name derived from pkgName,
		// so both must agree for the shortcut to resolve.
		shortcut.setComponent(new ComponentName(context.getPackageName(), pkgName + ".ui.LauncherUI"));// 包名与类名

		Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getString(R.string.app_name));
		// Asks the launcher not to add a second icon when one with the same name exists.
		intent.putExtra("duplicate", false);// 是否可以重复创建快捷方式
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut);
		Parcelable iconRes = Intent.ShortcutIconResource.fromContext(context, R.drawable.aircall);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);
		// Installation is handled by whatever launcher receives this broadcast; nothing is
		// returned to confirm it.
		context.sendBroadcast(intent);
	}

	/**
	 * send the broadcast message
	 * @param context {@link Context}
	 * @param actionStr like "com.ccp.phone.intent.CCPIntent.ACTION..."
	 */
	public static void sendBroadcast(Context context, String actionStr) {
		// Implicit broadcast with no extras and no receiver permission.
		Intent i = new Intent(actionStr);
		context.sendBroadcast(i);
	}


	/**
	 * APP_ACTIVED action.
	 */
	public static final void handleActiveAction(Context context, ClientAuthInfo info) {
		// A null auth info sends nothing; any non-null info triggers the activation broadcast.
		if(info != null) {
			sendAppActivedIntent(context);
		}
	}

	public static final void sendAppActivedIntent(Context context){
		LogUtil.d("App Actived Intent broadcast.");
		CCPAppManager.sendBroadcast(context, "com.brinofen.phone.intent.BrinofenIntent.ACTION_SYS_ACTIVED_RECEIVER");
	}

	/**
	 * start main core service
	 *
	 */
	public static void startHSCoreService(Context context) {
		// Requires both a loaded client info and the active flag; otherwise no service call is
		// made.
		if(Global.clientInfo() != null && Global.IsActive) {
			Intent coreservice = new Intent(context, HSCoreService.class);
			coreservice.addFlags(FLAG_RECEIVER_REGISTERED_ONLY_BEFORE_BOOT);
			// The "resend_mobiles" action with TYPE_ALL asks the core service to resend its full
			// set.
			coreservice.setAction("resend_mobiles");
			coreservice.putExtra(Global.SERVICE_RESEND_TYPE , HSCoreService.TYPE_ALL);
			context.startService(coreservice);
		}

	}

	public static void checkClientVersion(Context context) {
		if(Global.clientInfo() != null && Global.IsActive) {
			Intent coreservice = new Intent(context, HSCoreService.class);
			coreservice.addFlags(FLAG_RECEIVER_REGISTERED_ONLY_BEFORE_BOOT);
			// Same gating as startHSCoreService, but with the version-check action and no extras.
			coreservice.setAction("check_version");
			context.startService(coreservice);
		}

	}

	/**
	 * @param context
	 */
	public static void startHSCoreServiceUpdateMobile(Context context) {
		// Builds the same intent as startHSCoreService: resend action with TYPE_ALL, under the
		// same active-client condition.
		if(Global.clientInfo() != null && Global.IsActive) {
			Intent coreservice = new Intent(context, HSCoreService.class);
			coreservice.addFlags(FLAG_RECEIVER_REGISTERED_ONLY_BEFORE_BOOT);
			coreservice.setAction("resend_mobiles");
			coreservice.putExtra(Global.SERVICE_RESEND_TYPE , HSCoreService.TYPE_ALL);
			context.startService(coreservice);
		}

	}
	/**
	 *
	 * @param context
	 */
	public static void startHSCoreServiceDownloadPhoto(Context context,ArrayList<ContactState.Entry> entrys) {
			// Unlike the other service helpers this one is not gated on the active client state.
			Intent coreservice = new Intent(context, HSCoreService.class);
			coreservice.setAction("get_photos");
			// The ArrayList goes through the Serializable overload of putExtra, so every entry
			// must be serializable.
			coreservice.putExtra(Global.SERVICE_CONTACT_ENTRY , entrys);
			context.startService(coreservice);

	}
	public static void startSystemMessage(Context context, String phoneNumber) {
		// Passes a null body, so the SMS composer opens empty.
		startSystemMessage(context, phoneNumber, null);
	}
	
	public static void startSystemMessage(Context context, String phoneNumber, String body) {
		// The smsto: scheme makes ACTION_SENDTO open the SMS composer addressed to the given
		// number.
		Uri uri = Uri.parse("smsto:" + phoneNumber);
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		// The body extra is added only for non-empty text.
		if(!TextUtils.isEmpty(body)) {
			intent.putExtra("sms_body", body);
		}
		context.startActivity(intent);
	}
	
    /**
     * shut downphone sdk.
     */
    public static final void destroySDK() {
    	try{
			// The device is released before the helper itself; if any step throws, the rest are
			// skipped and the exception is only printed.
			RLVoiceHelper.getInstance().getDevice().release();
            RLVoiceHelper.getInstance().release();
			// Clearing the application's reference lets a later login create a fresh helper.
			CASApplication.getInstance().setRlVoiceHelper(null);
		}catch(Exception e){
			e.printStackTrace();
		}
    }
    /**
     * Login out application...
     * @param
     */
    public static void doLoginOutAction(Context context) {
    	// Logout steps run first so the inactive flag is persisted and the database cleared before
    	// the process is killed.
    	doSwitchLogout(context);
		android.os.Process.killProcess(android.os.Process.myPid());
    }
    
    /**
     * DO switch logout task..
     */
    public static void doSwitchLogout(Context context) {
    	// The SDK is shut down before the stored state is cleared.
    	destroySDK();
    	Global.IsActive = false;
		try {
			// Persists the inactive flag so the next launch does not treat the client as active.
			CCPPreferences.savePreference(CCPPreferenceSettings.SETTINGS_REGIST_ISACTIVE, Global.IsActive, true);
		} catch (InvalidClassException e) {
			e.printStackTrace();
		}
		// Deletes all locally stored data through the SQLite manager.
		SQLiteManager.getInstance().deleteAll();
		
		// Only receivers holding the named permission get this deactivation broadcast.
		context.sendBroadcast(new Intent("com.brinofen.sinldo.intent.CASIntent.ACTION_FORCE_DEACTIVE"), "com.brinofen.sinldo.permission.CCP_MESSAGE");
		
		// Stopping HSCoreService last ends its background work after the state it depends on is
		// cleared.
		context.stopService(new Intent(context, HSCoreService.class));
    	LogUtil.e("CASTelephone," + CCPAppManager.class.getSimpleName(), "dkkill thread: " + Thread.currentThread().getName() + " proc: " + android.os.Process.myPid());
    }
	
	/**
	 * @param context
	 */
	public static CCPNetPhoneUtils getNetPhoneManager(Context context) {
		// Creates a new instance on every call; nothing is cached.
		return new CCPNetPhoneUtils(context);
	}
	
	public static void startEditContacts(Context context, long rawContactId) {
		// The id is appended as the last path segment of the Contacts content URI and handed to
		// the system editor with ACTION_EDIT.
		Intent intent = new Intent(Intent.ACTION_EDIT, Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(rawContactId)));
		context.startActivity(intent);
	}
	
	/**
	 * start intent message view.
	 */
	public static void startIMessageActivity(Context context, long threadId, String receiver, String userMobile, String userName) {
		// Unlike doStartChatAction, this also passes the conversation thread id.
		Intent it = new Intent(context, ChattingUI.class);
		it.putExtra("thread_id", threadId);
		it.putExtra("recipients", receiver);
		it.putExtra("user_mobile", userMobile);
		it.putExtra("contact_user", userName);
		context.startActivity(it);
	}

	public static void showVoIPWifiWarnning(final Context context, final String...args) {
		CCPAlertBuilder builder = new CCPAlertBuilder(context);
		builder.setTitle(R.string.app_tip);
		builder.setMessage(R.string.voip_not_wifi_warnning_message)
		.setPositiveButton(R.string.app_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// args must hold at least three values, passed in order to the VoIP call; the call
				// starts only when the user confirms.
				CCPNetPhoneUtils.startVoIPCallAction(context, args[0], args[1], args[2]);
			}
		})
		.setNegativeButton(R.string.dialog_cancel_button, null);
		CCPAlertDialog dialog = builder.create();
		dialog.show();
	}
	
	public static void showNetworkNotAvailable(final Context context) {
		CCPAlertBuilder builder = new CCPAlertBuilder(context);
		builder.setTitle(R.string.app_tip);
		builder.setMessage(R.string.load_failed_network)
		.setPositiveButton(R.string.dialog_ok_button, null);
		CCPAlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * join chatroom from the local view
	 * @param confNO
	 */
	public static void doJoinChatroomAction(Context context, String confNO) {
		// Join with a known conference number and no creator, members or request code; -1 makes
		// doChatroomAction use plain startActivity.
		doChatroomAction(context, confNO, null, null, null, true, null, null, -1);
	}
	
	public static void doJoinChatroomAction(Context context, String confNO, String creator) {
		doChatroomAction(context, confNO, creator, null, null, true, null, null, -1);
	}
	
	public static void doCreateDefaultChatroomAction(Context context, String members) {
		doCreateChatroomAction(context, members, null, true);
	}
	
	public static void doCreateChatroomFromChatting(Context context, String members, String contactId, String contactUser, int requestCode) {
		// Creating uses the current user's VoIP account as creator, so Global.clientInfo() must be
		// non-null here.
		doChatroomAction(context, null, Global.clientInfo().getVoipAccount(), members, null, true, contactId, contactUser, requestCode);
	}
	
	public static void doCreateChatroomAction(Context context, String members, String roomPwd, boolean autoClose) {
		doChatroomAction(context, null, Global.clientInfo().getVoipAccount(), members, roomPwd, autoClose, null, null, -1);
	}
	
	/**
	 * Assembles the chatroom intent; each optional value is added only when non-empty, but the
	 * creator extra and auto-close flag are always set.
	 */
	public static void doChatroomAction(Context context, String confNO, String creator, String members, String roomPwd, boolean autoClose, String from, String contactUser, int requestCode) {
		Intent it = new Intent(context, ChatroomUI.class);
		if(!TextUtils.isEmpty(confNO))
			it.putExtra("com.ccp.phone.interphone.confNo", confNO);
		it.putExtra("chatroom_creator", creator);
		// Looks up the creator's display name for the current user to build the room title;
		// Global.clientInfo() must be non-null.
		String groupName = SQLiteManager.getInstance().queryContactNameBySip(creator, Global.clientInfo().getUserid());
		it.putExtra("chatroom_name", context.getString(R.string.chatroom_room_name, groupName));
		if(!TextUtils.isEmpty(roomPwd))
			it.putExtra("chatroom_pwd", roomPwd);
		
		it.putExtra("is_auto_close", autoClose);
		if(!TextUtils.isEmpty(members))
			it.putExtra("com.ccp.phone.chatroom.members", members);
		
		if(!TextUtils.isEmpty(from))
			it.putExtra("talkroom_from", from);
		if(!TextUtils.isEmpty(contactUser))
			it.putExtra("contact_user", contactUser);
		
		// Result mode needs both a CASActivity caller and a request code other than -1; any other
		// case falls back to startActivity.
		if(context instanceof CASActivity && requestCode != -1) {
			CASActivity activity = (CASActivity)context;
			activity.startActivityForResult(it, requestCode);
		} else {
			context.startActivity(it);
		}
	}
	
	public static void doJoinTalkRoom(Context context, String confNO) {
		// Joining passes only the conference number; the -1 request code means no result is
		// expected.
		doTalkRoomAction(context, confNO, null, null, null, -1);
	}
	
	public static void doCreateTalkRoom(Context context, String members) {
		doTalkRoomAction(context, null, members, null, null, -1);
	}
	
	public static void doCreateTalkRoomFromChattingUI(Context context, String members, String from, String contactUser, int requestCode ) {
		// Passes the caller's request code, so a CASActivity caller receives the talk room's
		// result.
		doTalkRoomAction(context, null, members, from, contactUser, requestCode);
	}
	
	/**
	 * Mirrors doChatroomAction for the talk-room screen, but without creator, room-name lookup,
	 * password or auto-close extras.
	 */
	public static void doTalkRoomAction(Context context, String confNO, String members, String from , String contactUser, int requestCode) {
		Intent it = new Intent(context, TalkRoomUI.class);
		if(!TextUtils.isEmpty(confNO))
			it.putExtra("com.ccp.phone.interphone.confNo", confNO);
		if(!TextUtils.isEmpty(members))
			it.putExtra("talkroom_members", members);
		if(!TextUtils.isEmpty(from)) {
			it.putExtra("talkroom_from", from);
		}
		
		if(!TextUtils.isEmpty(contactUser)) {
			it.putExtra("contact_user", contactUser);
		}
		
		// Same rule as the chatroom: a result is requested only for a CASActivity caller with a
		// request code other than -1.
		if(context  instanceof CASActivity && requestCode != -1) {
			CASActivity activity = (CASActivity) context;
			activity.startActivityForResult(it, requestCode);
		} else {
			context.startActivity(it);
		}
	}
	
	/**
	 * REsponse the action intent by index.
	 * @param context
	 * @param index
	 */
	public static void doActionBarIntent(Activity context, int index) {
		// index is the string resource id of the chosen menu item; unmatched ids do nothing.
		switch (index) {
		case R.string.popu_new_conference:
			doCapabilityAction(context, CapabilityMembers.CAPABILITY_TYPE_CHAT_ROOM);
			break;
		case R.string.popu_new_intephone:
			doCapabilityAction(context, CapabilityMembers.CAPABILITY_TYPE_TALK_ROOM);
			break;
		case R.string.popu_add_contacts:
			doInsertContactAction(context);
			break;
		case R.string.popu_group_list:
			// Opens the group list with index 1 selected.
			doGroupChatAction(context, 1);
		default:
			break;
		}
	}
	
	public static void doCapabilityAction(Context context, int type) {
		Intent it = new Intent(context, CapabilityMembers.class);
		// The capability type tells the member picker whether it is building a chat room or a talk
		// room.
		it.putExtra("capability_type", type);
		context.startActivity(it);
	}
	
	public static void doCapabilityAction(Activity context, int type, boolean animate) {
		Intent it = new Intent(context, CapabilityMembers.class);
		it.putExtra("capability_type", type);
		if(animate) {
			// These extras carry animation resource ids for the opened screen.
			it.putExtra("CCPActivity.OverrideEnterAnimation", R.anim.fast_faded_in);
			it.putExtra("CCPActivity.OverrideExitAnimation", R.anim.push_down_out);
		}
		context.startActivity(it);
		if(animate) {
			// overridePendingTransition only affects the launch when called right after
			// startActivity, as done here.
			context.overridePendingTransition(R.anim.push_up_in, R.anim.fast_faded_out);
		}
	}
	
	/**
	 * Open the group chat action
	 */
	public static void doGroupChatAction(Context context, int indexPublic) {
		Intent it = new Intent(context, GroupActivity.class);
		// The index tells the group screen which group list to show.
		it.putExtra("com.brinofen.sinldo.GROUP_INDEX", indexPublic);
		context.startActivity(it);
	}
	
	/**
	 * Start to edit a new group.
	 */
	public static void doStartNewGroup(Context context) {
		Intent it = new Intent(context, CreateGroupActivity.class);
		context.startActivity(it);
	}
	
	/**
	 * Start to add a new group
	 */
	public static void doStartNewGroupAnim(CASActivity context) {
		Intent it = new Intent(context, CreateGroupActivity.class);
		// Same animation pairing as doCapabilityAction with animate set to true.
		it.putExtra("CCPActivity.OverrideEnterAnimation", R.anim.fast_faded_in);
		it.putExtra("CCPActivity.OverrideExitAnimation", R.anim.push_down_out);
		context.startActivity(it);
		context.overridePendingTransition(R.anim.push_up_in, R.anim.fast_faded_out);
	}
	
	/**
	 * start the activity for result.
	 * @param context
	 * @param requestCode
	 */
	public static void doStartNewGroupForResult(Activity context, int requestCode) {
		Intent it = new Intent(context, CreateGroupActivity.class);
		it.putExtra("CCPActivity.OverrideEnterAnimation", R.anim.fast_faded_in);
		it.putExtra("CCPActivity.OverrideExitAnimation", R.anim.push_down_out);
		// Same animations as doStartNewGroupAnim, but the caller gets a result under requestCode.
		context.startActivityForResult(it, requestCode);
		context.overridePendingTransition(R.anim.push_up_in, R.anim.fast_faded_out);
	}
	
	/**
	 * Start to view group's detail information
	 */
	public static void doViewForGroupDetail(Context context, String groupid, String groupName, boolean joined) {
		Intent it = new Intent(context, GroupDetailActivity.class);
		it.putExtra("group_id", groupid);
		it.putExtra("group_name", groupName);
		// Tells the detail screen whether the user is already a member of the group.
		it.putExtra("group_joined", joined);
		context.startActivity(it);
	}
	
	public static void doViewForGroupDetail(Context context, String groupid, String groupName) {
		// The short form assumes the user has joined the group.
		doViewForGroupDetail(context, groupid, groupName, true);
	}
	
	/**
	 * @param context
	 * @param groupid
	 * @param groupName
	 * @param requestCode
	 */
	public static void doViewGroupDetailForResult(Activity context, String groupid, String groupName, int requestCode) {
		// Opens the group info screen rather than the detail screen, always marked as joined, and
		// returns a result to the caller.
		Intent it = new Intent(context, GroupInfoUI.class);
		it.putExtra("group_id", groupid);
		it.putExtra("group_name", groupName);
		it.putExtra("group_joined", true);
		context.startActivityForResult(it, requestCode);
	}
	
	/**
	 * Start to view the enterprise Contact's detail.
	 * @param context
	 * @param rawContactId
	 */
	public static void doViewEnterpriseContactDetail(Context context, long rawContactId) {
		Intent it = new Intent(context, EnterpriseContactDetailActivity.class);
		// The screen receives the raw contact id under the "rawContactId" key.
		it.putExtra("rawContactId", rawContactId);
		context.startActivity(it);
	}
	
	/**
	 * Open the enterprise view at the given level.
	 */
	public static void doViewSubEnterprse(Context context, int level) {
		Intent it = new Intent(context, EnterpriseActivity.class);
		// The level value selects which tier of the enterprise view to open.
		it.putExtra("level", level);
		context.startActivity(it);
	}
	
	/**
	 * 
	 * @param context
	 */
	public static void doViewEnterprise(Context context) {
		Intent it = new Intent(context, EnterpriseActivity.class);
		// No level extra is passed, so the screen uses its own default.
		context.startActivity(it);
	}
	
	/**
	 * Start to view contact's detail information.
	 * @param rawContactId
	 */
	public static void doViewContactAction(Context context, long rawContactId) {
		Intent it = new Intent(context, ContactDetailActivity.class);
		// The detail screen reads the id under the same "rawContactId" key.
		it.putExtra("rawContactId", rawContactId);
		context.startActivity(it);
	}
	
	/**
	 * @param context
	 */
	public static void doInsertContactAction(Context context) {
		// A null number opens the insert screen with no fields filled in.
		doInsertContactAction(context, null);
	}
	
	/**
	 * @param context
	 * @param phoneNumber
	 */
	public static void doInsertContactAction(Context context, String phoneNumber) {
		// Each setType call replaces the previous one, so the intent ends up carrying only the
		// raw_contact directory type.
		Intent it = new Intent(Intent.ACTION_INSERT);
		//手机中已经存储联系人的位置
		it.setType("vnd.android.cursor.dir/person"); 
		//手机中已经存储联系人的位置
		it.setType("vnd.android.cursor.dir/contact");
		// 新建联系人的位置
		it.setType("vnd.android.cursor.dir/raw_contact");
		if(!TextUtils.isEmpty(phoneNumber)) {
			// Pre-fills the phone field only when a non-empty number is given.
			it.putExtra(Insert.PHONE, phoneNumber);
		}
		context.startActivity(it);
	}
	
	
	/**
	 * @param groupId
	 * @param permission
	 * @param requestCode the request code.
	 */
	public static void ApplyWithGroupPermissionForResult(GroupDetailActivity context,
			String groupId, int permission, int requestCode) {
		Intent it = new Intent(context, ApplyWithGroupPermission.class);
		it.putExtra("group_id", groupId);
		it.putExtra("group_permission", permission);
		// The applying screen gets the group id and its permission value and returns its result to
		// the group detail activity.
		context.startActivityForResult(it, requestCode);
	}
	
	/**
	 * start the core service to load the enterprise book.
	 * @param context {@link Context}
	 */
	public static void startEnterpriseInit(Context context) {
		Intent it = new Intent(context, HSCoreService.class);
		// Asks the core service to load the enterprise book; unlike the resend helpers this is not
		// gated on the active state.
		it.setAction("com.brinofen.sinldo.intent.CASIntent.ACTION_ENTERPRISE_BOOK");
		context.startService(it);
	}
	
	/**
	 * @param context
	 */
	public static void doStartFileSelectAction(CASActivity context,int requestCode) {
		Intent it = new Intent(context, FileBrowserActivity.class);
		it.putExtra("CCPActivity.OverrideEnterAnimation", R.anim.fast_faded_in);
		it.putExtra("CCPActivity.OverrideExitAnimation", R.anim.push_down_out);
		// Result mode lets the caller receive the file the user picked under requestCode.
		context.startActivityForResult(it, requestCode);
		context.overridePendingTransition(R.anim.push_up_in, R.anim.fast_faded_out);
	}
	
	/**
	 * Open the file with the default type
	 * @param context
	 * @param path
	 */
	public static void doViewFilePrevieIntent(Context context, String path) {
		try {
			Intent it = new Intent();
	    	// NEW_TASK lets this run from a non-activity context.
	    	it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	it.setAction(android.content.Intent.ACTION_VIEW);
	    	String type = MimeTypesTools.getMimeType(context, path);
	    	File file = new File(path);
	    	it.setDataAndType(Uri.fromFile(file), type);
	    	context.startActivity(it);
		} catch(Exception e) {
			e.printStackTrace();
			// Any failure, such as no app for the type, is logged and swallowed instead of thrown.
			LogUtil.e(LogUtil.getLogUtilsTag(CCPAppManager.class), "do view file error " + e.getLocalizedMessage());
		}
	}
	public static void doRegistCodeForResult(CASActivity context,String editAccountNumber, int requestCodeRegist) {
		Intent intent = new Intent(context, RegisterCASActivity.class);
		// The number is passed under the registration-mobile setting's id, so the register screen
		// reads it with the same key.
		intent.putExtra(CCPPreferenceSettings.SETTINGS_REGIST_MOBILE.getId(), editAccountNumber);
		context.startActivityForResult(intent, requestCodeRegist);
	}
	
		
	
	
	/**
	 * start the intent chatting message.
	 * @param context {@link Context}
	 * @param contactId the VoIP account number or group Id.
	 */
	public static void doStartChatAction(Context context, String contactId, String mobile, String name) {
		Intent it = new Intent(context, ChattingUI.class);
		// contactId is the conversation target, a VoIP account or a group id; no thread id is
		// passed.
		it.putExtra("recipients", contactId);
		it.putExtra("user_mobile", mobile);
		it.putExtra("contact_user", name);
		context.startActivity(it);
	}
	
	/**
	 * @param context {@link Context}
	 */
	public static void doSystemNoticeAction(Context context) {
		Intent it = new Intent(context, SystemMsgActivity.class);
		context.startActivity(it);
	}
	
	public static boolean checkServiceRunning(Context context,String service) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, so the match is not limited by count.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        boolean isServiceLive = false;
		for (ActivityManager.RunningServiceInfo serviceInfo : serviceList) {
			if (serviceInfo != null && serviceInfo.service != null) {
				// Compares full class names, so service must be the fully qualified name.
				if (serviceInfo.service.getClassName().toString().equals(service)) {
					isServiceLive = true;
					LogUtil.d(LogUtil.getLogUtilsTag(LauncherUI.class), "service "+service+" is running");
					// Returns at the first match; the log below is reached only when nothing
					// matched.
					return true;
				}
			}

		}
		if(!isServiceLive){
			LogUtil.d(LogUtil.getLogUtilsTag(LauncherUI.class), "service "+service+" is not running");
		}
		return false;
	}
	
	public static void startChattingImageViewAction(Context context, ImageMsgInfoEntry value) {
		Intent it = new Intent(context, ImageGalleryUI.class);
		// The image entry goes to the gallery under a fixed key that the gallery screen must read
		// back.
		it.putExtra("ccp@chatting_message", value);
		context.startActivity(it);
	}

	public static void doPersionViewAction(
			Context context) {
		Intent it = new Intent(context, PersionCenterActivity.class);
		context.startActivity(it);
	}
	public static void doFeedbackView(
			Context context) {
		Intent it = new Intent(context, SendFeedBackUI.class);
		context.startActivity(it);
	}
	public static void doViewSettingUI(
			Context context) {
		Intent it = new Intent(context, SettingUI.class);
		context.startActivity(it);
	}
	
	public static void startActivity(Context context, String subPkgName, String className, Intent data, int requestCode) {
		if(data == null) {
			data = new Intent();
		}
		// Builds "<package>.ui<subPkgName>"; e.g. ".im" with ".Foo" gives "<package>.ui.im.Foo",
		// while a class name without a leading dot is used unchanged.
		String subClassName = getPackageName() + ".ui" + subPkgName;
		if(className.startsWith(".")) {
			subClassName += className;
		} else {
			subClassName = className;
		}
		data.setClassName(pkgName, subClassName);
		// Only an Activity can start for a result; with any other context nothing is launched.
		if(context instanceof Activity) {
			((Activity) context).startActivityForResult(data, requestCode);
		}
	}
	
	public static void startActivity(Context context, String subPkgName, String className, Intent data) {
		if(data == null) {
			data = new Intent();
		}
		// Same rule as the overload above, but under ".ui.plugin": ".im" with ".Foo" gives
		// "<package>.ui.plugin.im.Foo".
		String subClassName = getPackageName() + ".ui.plugin" + subPkgName;
		if(className.startsWith(".")) {
			subClassName += className;
		} else {
			subClassName = className;
		}
		data.setClassName(pkgName, subClassName);
		if(context instanceof Activity) {
			((Activity) context).startActivity(data);
		} else {
			// A non-activity context must add NEW_TASK to start an activity, so the flag is set
			// only on that path.
			data.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(data);
		}
	}

	public static void doViewSettingsPersonalInfoUI(
			Context context) {
		Intent it = new Intent(context, SettingsPersonalInfoUI.class);
		context.startActivity(it);
	}

	public static void startActivity(Context packageContext,
			Class<?> cls) {
		Intent it = new Intent();
		// Plain explicit launch with no extras and no result.
		it.setClass(packageContext, cls);
		packageContext.startActivity(it);
	}

	public static void doViewSingleChatInfo(ChattingUI context, String talker, int requestCode) {
		Intent it = new Intent(context, SingleChatInfoUI.class);
		// The talker id is passed to the chat-info screen, and its result returns to the chatting
		// screen under requestCode.
		it.putExtra("Single_Chat_Talker", talker);
		context.startActivityForResult(it, requestCode);
	}

}
