package com.brinofen.sinldo.core;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.brinofen.phone.core.voice.CCPCall;
import com.brinofen.phone.core.voice.Device;
import com.brinofen.phone.core.voice.DeviceListener;
import com.brinofen.phone.core.voice.model.im.IMAttachedMsg;
import com.brinofen.phone.core.voice.model.im.IMCooperMsg;
import com.brinofen.phone.core.voice.model.im.IMTextMsg;
import com.brinofen.phone.core.voice.model.im.InstanceMsg;
import com.brinofen.sinldo.CASApplication;
import com.brinofen.sinldo.R;
import com.brinofen.sinldo.core.tools.IMessageHelper;
import com.brinofen.sinldo.model.Document;
import com.brinofen.sinldo.model.VoipAccountInfo;
import com.brinofen.sinldo.model.im.IMessageDetail;
import com.brinofen.sinldo.model.im.IMessageDetailFactory;
import com.brinofen.sinldo.model.im.ImgInfo;
import com.brinofen.sinldo.sqlite.ImgInfoStorage;
import com.brinofen.sinldo.sqlite.SQLiteManager;
import com.brinofen.sinldo.sqlite.UserSipInfoStorage;
import com.brinofen.sinldo.ui.CCPAppManager;
import com.brinofen.sinldo.utils.CCPNotificationManager;
import com.brinofen.sinldo.utils.CCPVibrateUtil;
import com.brinofen.sinldo.utils.Global;
import com.brinofen.sinldo.utils.LogUtil;
import com.brinofen.sinldo.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's bridge to the VoIP/IM SDK: registers the stored VoIP account, holds the device, and
 * turns the SDK's events into what the app expects: send results, recording loudness and
 * recording end as Handler messages for the chat screen, incoming messages handed to
 * {@link IMessageHelper}, finished downloads announced like new messages, and call outcomes.
 * All SDK events are handled on the main thread.
 */
public class RLVoiceHelper {

	/** Handler message: a message was sent (or failed); Bundle REASON + MEDIA_MSG. */
	private static final int WHAT_SEND_INSTANCE_MESSAGE = 8240;
	/** Handler message: recording loudness; Bundle AMPLITUDE. */
	private static final int WHAT_RECORDING_AMPLITUDE = 8214;
	/** Handler message: the SDK ended the recording (longest time reached). */
	private static final int WHAT_RECORDING_TIMEOUT = 8215;
	private static final String KEY_REASON = "com.ccp.phone.reason";
	private static final String KEY_MEDIA_MSG = "com.ccp.phone.mediamsg";
	private static final String KEY_AMPLITUDE = "com.ccp.phone.amplitude";
	private static final String INTENT_IM_RECIVE = "com.brinofen.sinldo.intent.CASIntent.INTENT_IM_RECIVE";
	private static final String INTENT_CHATTING_CALL = "com.brinofen.sinldo.intent.CASIntent.INTETN_CHATTING_CALL";

	private static RLVoiceHelper sInstance;

	private final Handler mMain = new Handler(Looper.getMainLooper());
	private volatile Device mDevice;
	private volatile Handler mHandler;
	/** Calls in progress started by this app, by call id. */
	private final Map<String, CallRecord> mCalls = new HashMap<String, CallRecord>();

	/** A call made from the app: what to show while it runs and where to record it. */
	private static class CallRecord {
		Device.CallType type;
		String mobile;
		/** Chat the call was made from (its row is added there when the call ends), or null. */
		String contactId;
		Dialog dialog;
		boolean alerted;
	}

	public static synchronized RLVoiceHelper getInstance() {
		if (sInstance == null) {
			sInstance = new RLVoiceHelper();
		}
		return sInstance;
	}

	/** The registered device; null before registration or after release. */
	public Device getDevice() {
		return mDevice;
	}

	/** The chat screen's handler, which gets the send, amplitude and recording messages. */
	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	/** Registers the stored VoIP account (of the logged in user) with the SDK. */
	public void registerCCP() {
		VoipAccountInfo info = UserSipInfoStorage.getInstance().queryVoipAccount();
		String account = info != null ? info.getVoipaccount() : null;
		if (TextUtils.isEmpty(account) && Global.clientInfo() != null) {
			account = Global.clientInfo().getVoipAccount();
		}
		if (TextUtils.isEmpty(account)) {
			LogUtil.w("[RLVoiceHelper] no voip account, not registered.");
			return;
		}
		LogUtil.d("[RLVoiceHelper] register " + account);
		Listener listener = new Listener();
		mDevice = listener.device = CCPCall.createDevice(CCPAppManager.getContext(), account, listener);
	}

	/** Leaves the SDK: releases the device and forgets the chat screen. */
	public void release() {
		Device device = mDevice;
		mDevice = null;
		mHandler = null;
		if (device != null) {
			device.release();
		}
	}

	/**
	 * Remembers a call just made, so its outcome is shown and (when made from a chat) recorded.
	 *
	 * @param dialog the "calling" dialog, closed when the call ends; may be null
	 */
	public synchronized void onCallStarted(String callId, Device.CallType type, String mobile, String contactId, Dialog dialog) {
		CallRecord r = new CallRecord();
		r.type = type;
		r.mobile = mobile;
		r.contactId = contactId;
		r.dialog = dialog;
		mCalls.put(callId, r);
	}

	private void sendToHandler(int what, Bundle data) {
		Handler h = mHandler;
		if (h != null) {
			h.sendMessage(h.obtainMessage(what, data));
		}
	}

	/** Send result without a chat screen: the status is stored and the lists told. */
	private void storeSendResult(int reason, InstanceMsg msg) {
		SQLiteManager.getInstance().setIMessageSendStatus(msg.getMsgId(), reason == 0 ? 1 : 0);
		CCPAppManager.getContext().sendBroadcast(new Intent(INTENT_IM_RECIVE));
	}

	/** A downloaded attachment completes its message: announced like a new message. */
	private void onAttachmentReady(int reason, String savePath) {
		Document doc = CASApplication.getInstance().getMediaData(savePath);
		CASApplication.getInstance().removeMediaData(savePath);
		if (!(doc instanceof IMessageDetail)) {
			return;
		}
		IMessageDetail detail = (IMessageDetail) doc;
		if (reason != 0) {
			LogUtil.e("[RLVoiceHelper] download failed (" + reason + "): " + savePath);
			return;
		}
		if (detail.getMessageType() == 4) {
			// 收到的图片：下载的文件（IMESSAGE_IMAGE 下的 MD5 名）即大图与缩略图，点击预览凭此打开图片浏览
			String name = new java.io.File(savePath).getName();
			ImgInfo img = new ImgInfo(name, name);
			img.setMsglocalid(detail.getMessageId());
			ImgInfoStorage.getInstance().insertImageInfo(img);
		}
		String contactId = String.valueOf(detail.getContactId());
		long threadId = detail.getThreadId();
		if (threadId <= 0) {
			threadId = SQLiteManager.getInstance().querySessionIdForByContactId(contactId);
		}
		Context context = CCPAppManager.getContext();
		Intent intent = new Intent(INTENT_IM_RECIVE);
		intent.putExtra("thread_id", threadId);
		intent.putExtra("recipients", contactId);
		intent.putExtra("msg_id", String.valueOf(detail.getMessageId()));
		context.sendBroadcast(intent);
		if (IMessageHelper.checkNeedNotification(contactId)) {
			if (Global.getNewMessageNotifyFlags()) {
				int label = detail.getMessageType() == 3 ? R.string.app_voice
						: detail.getMessageType() == 4 ? R.string.app_pic : R.string.app_file;
				String name = Global.getContactDisplayName(contactId);
				CCPNotificationManager.getInstance().forceCancelNotification();
				CCPNotificationManager.getInstance().showCustomNewMessageNotification(context,
						context.getString(label), TextUtils.isEmpty(name) ? contactId : name, 1);
			}
		} else {
			CCPVibrateUtil.getInstace().doVibrate();
		}
	}

	/** A call ended: the dialog closes, the outcome is shown, and a chat call gets its row. */
	private void onCallEnded(String callId, String outcome) {
		CallRecord r;
		synchronized (this) {
			r = mCalls.remove(callId);
		}
		if (r == null) {
			return;
		}
		if (r.dialog != null && r.dialog.isShowing()) {
			r.dialog.dismiss();
		}
		ToastUtil.showMessage(outcome);
		if (r.contactId == null) {
			return;
		}
		String body = (r.type == Device.CallType.VIDEO ? "视频通话" : "语音通话") + " " + outcome;
		IMessageDetail row = IMessageDetailFactory.newOutBoxTextIMessage(callId, r.mobile, r.contactId, null, body, null);
		row.setMessageType(r.type == Device.CallType.VIDEO ? 9 : 8);
		row.setSendStatus(1);
		SQLiteManager.getInstance().insertIMessage(row, 4);
		CCPAppManager.getContext().sendBroadcast(new Intent(INTENT_CHATTING_CALL));
	}

	/** The SDK events of one device, handled on the main thread while it is the current device. */
	private class Listener implements DeviceListener {

		Device device;

		private void onMain(final Runnable r) {
			mMain.post(r);
		}

		public void onConnected() {
			LogUtil.d("[RLVoiceHelper] connected.");
		}

		/** A device released elsewhere (e.g. CCPCall.shutdown) is dropped, so it is registered again. */
		public void onDisconnect(int reason) {
			LogUtil.d("[RLVoiceHelper] disconnected: " + reason);
			if (mDevice == device) {
				mDevice = null;
			}
		}

		public void onSendInstanceMessage(final int reason, final InstanceMsg msg) {
			onMain(new Runnable() {
				public void run() {
					if (mHandler == null) {
						storeSendResult(reason, msg);
						return;
					}
					Bundle b = new Bundle();
					b.putInt(KEY_REASON, reason);
					b.putSerializable(KEY_MEDIA_MSG, msg);
					sendToHandler(WHAT_SEND_INSTANCE_MESSAGE, b);
				}
			});
		}

		public void onReceiveInstanceMessage(final InstanceMsg msg) {
			onMain(new Runnable() {
				public void run() {
					if (msg instanceof IMTextMsg) {
						IMessageHelper.handleIMTextMsg(RLVoiceHelper.this, (IMTextMsg) msg);
					} else if (msg instanceof IMAttachedMsg) {
						IMessageHelper.handleIMAttachedMsg(RLVoiceHelper.this, (IMAttachedMsg) msg);
					} else if (msg instanceof IMCooperMsg) {
						IMessageHelper.handleIMCooperMsg(RLVoiceHelper.this, (IMCooperMsg) msg);
					}
				}
			});
		}

		public void onRecordingAmplitude(final double amplitude) {
			onMain(new Runnable() {
				public void run() {
					Bundle b = new Bundle();
					b.putDouble(KEY_AMPLITUDE, amplitude);
					sendToHandler(WHAT_RECORDING_AMPLITUDE, b);
				}
			});
		}

		public void onRecordingTimeOut(long millis) {
			onMain(new Runnable() {
				public void run() {
					sendToHandler(WHAT_RECORDING_TIMEOUT, null);
				}
			});
		}

		public void onDownloadAttached(final int reason, final String savePath) {
			onMain(new Runnable() {
				public void run() {
					onAttachmentReady(reason, savePath);
				}
			});
		}

		public void onCallProceeding(String callId) {
			LogUtil.d("[RLVoiceHelper] call proceeding " + callId);
		}

		public void onCallAlerting(final String callId) {
			onMain(new Runnable() {
				public void run() {
					synchronized (RLVoiceHelper.this) {
						if (mCalls.containsKey(callId)) {
							mCalls.get(callId).alerted = true;
						}
					}
					ToastUtil.showMessage("对方振铃中");
				}
			});
		}

		public void onMakeCallFailed(final String callId, final int reason) {
			onMain(new Runnable() {
				public void run() {
					onCallEnded(callId, reason == REASON_NOT_FOUND ? "对方不在线，呼叫失败" : "呼叫失败");
				}
			});
		}

		/** The app has no screen to answer calls: an incoming call is declined. */
		public void onIncomingCall(final String callId, Device.CallType type, String caller) {
			LogUtil.w("[RLVoiceHelper] incoming " + type + " call from " + caller + " declined.");
			final Device device = mDevice;
			if (device != null) {
				device.releaseCall(callId);
			}
		}

		public void onCallReleased(final String callId) {
			onMain(new Runnable() {
				public void run() {
					CallRecord r;
					synchronized (RLVoiceHelper.this) {
						r = mCalls.get(callId);
					}
					onCallEnded(callId, r != null && r.alerted ? "通话结束" : "已取消");
				}
			});
		}
	}
}
