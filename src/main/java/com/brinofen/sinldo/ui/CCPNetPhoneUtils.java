package com.brinofen.sinldo.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.brinofen.phone.core.voice.Device;
import com.brinofen.sinldo.core.RLVoiceHelper;
import com.brinofen.sinldo.model.ContactState;
import com.brinofen.sinldo.sqlite.SQLiteManager;
import com.brinofen.sinldo.sqlite.UserSipInfoStorage;
import com.brinofen.sinldo.utils.ProtocolUtil;
import com.brinofen.sinldo.utils.ToastUtil;

/**
 * Starts VoIP calls (voice or video) to users of the app through the SDK device. While a call
 * runs a "calling" dialog offers to hang up; RLVoiceHelper closes it and shows the outcome when
 * the call ends. Calls made from a chat ("<id>@chatroom") are recorded in that chat.
 */
public class CCPNetPhoneUtils {

	private static final String CHATROOM_SUFFIX = "@chatroom";

	private final Context mContext;

	public CCPNetPhoneUtils(Context context) {
		mContext = context;
	}

	/**
	 * Calls the app user with this mobile number.
	 *
	 * @param wifiWarning when true and not on Wi-Fi, the user is asked first
	 */
	public void doNetPhone(String mobile, boolean wifiWarning) {
		ContactState.Entry entry = UserSipInfoStorage.getInstance().queryContactState(mobile);
		doNetPhone(mobile, entry != null ? entry.getSipaccount() : null, wifiWarning);
	}

	/** Calls the app user with this mobile number at his VoIP account (e.g. a colleague's). */
	public void doNetPhone(String mobile, String voip, boolean wifiWarning) {
		if (TextUtils.isEmpty(voip)) {
			ToastUtil.showMessage("对方尚未使用本应用，无法拨打网络电话");
			return;
		}
		if (wifiWarning && !"WIFI".equalsIgnoreCase(ProtocolUtil.getNetworkName())) {
			CCPAppManager.showVoIPWifiWarnning(mContext, mobile, voip, "");
		} else {
			startVoIPCallAction(mContext, mobile, voip, "");
		}
	}

	/** Voice call from a chat to its peer (voip account contactId); data is "contactId@chatroom". */
	public void doDialCtalk(String mobile, String contactId, String data) {
		startCall(mContext, Device.CallType.VOICE, mobile, contactId, data);
	}

	public void startVideoCall(Context context, String mobile, String voip) {
		startCall(context, Device.CallType.VIDEO, mobile, voip, "");
	}

	/** Video call from a chat; data is "contactId@chatroom". */
	public void startVideoCall(Context context, String mobile, String voip, String data) {
		startCall(context, Device.CallType.VIDEO, mobile, voip, data);
	}

	/** Voice call to the voip account; data "contactId@chatroom" records it in that chat. */
	public static void startVoIPCallAction(Context context, String mobile, String voip, String data) {
		startCall(context, Device.CallType.VOICE, mobile, voip, data);
	}

	private static void startCall(Context context, Device.CallType type, String mobile, String voip, String data) {
		final Device device = RLVoiceHelper.getInstance().getDevice();
		if (device == null) {
			ToastUtil.showMessage("网络电话服务未连接，请稍后再试");
			return;
		}
		if (TextUtils.isEmpty(voip)) {
			ToastUtil.showMessage("对方尚未使用本应用，无法拨打网络电话");
			return;
		}
		final String callId = device.makeCall(type, voip);
		// 拨出的网络电话记入通话记录（拨号页收到广播后重新读取）
		SQLiteManager.getInstance().insertVoipCall(voip, mobile, 2, System.currentTimeMillis());
		context.sendBroadcast(new Intent("com.brinofen.sinldo.intent.CASIntent.ACTION_CALL_LOG_INIT"));
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(type == Device.CallType.VIDEO ? "视频通话" : "语音通话")
				.setMessage("正在呼叫 " + (TextUtils.isEmpty(mobile) ? voip : mobile) + " …")
				.setCancelable(false)
				.setNegativeButton("挂断", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						device.releaseCall(callId);
					}
				})
				.create();
		String contactId = data != null && data.endsWith(CHATROOM_SUFFIX)
				? data.substring(0, data.length() - CHATROOM_SUFFIX.length()) : null;
		RLVoiceHelper.getInstance().onCallStarted(callId, type, mobile, contactId, dialog);
		dialog.show();
	}
}
