/*
 * Stand-in for the maker's VoIP/IM SDK (com.brinofen.phone.core.voice), device and server platform.
 * A plain in-process stand-in that lets the app run; it does not reproduce the real SDK.
 */
package com.brinofen.phone.core.voice;

import com.brinofen.phone.core.voice.model.DownloadInfo;
import com.brinofen.phone.core.voice.model.im.IMAttachedMsg;
import com.brinofen.phone.core.voice.model.im.IMTextMsg;
import com.brinofen.phone.core.voice.model.im.InstanceMsg;
import com.brinofen.phone.core.voice.util.Log4Util;
import com.brinofen.phone.core.voice.util.VoiceUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * One registered VoIP account: sends messages and attachments, records voice messages, downloads
 * attachments and makes calls. Work runs on the device's own thread, and every outcome is told to
 * the {@link DeviceListener} given at registration.
 */
public class Device {

	public enum CallType { VOICE, VIDEO }

	private static final String TAG = "CCPCall";
	/** Platform file URLs: PREFIX + msgId + "?fileName=" + name. */
	private static final String FILE_URL_PREFIX = "ccp://platform/file/";
	/** A voice message is at most 60 seconds long. */
	private static final long MAX_RECORD_MILLIS = 60000L;
	private static final long RECORD_TICK_MILLIS = 200L;
	/** AMR-NB 12.2 kbit/s: a 32 byte frame (header byte 0x3C) per 20 ms; the stand-in records silence. */
	private static final byte[] AMR_HEADER = { '#', '!', 'A', 'M', 'R', '\n' };
	private static final int AMR_FRAME_BYTES = 32;
	private static final int AMR_FRAME_MILLIS = 20;

	private final File mStore;
	private final String mVoipAccount;
	private final DeviceListener mListener;
	private final ScheduledExecutorService mWorker;
	private volatile boolean mReleased;

	private Recording mRecording;

	/** The voice message being recorded. */
	private class Recording {
		String msgId;
		String receiver;
		File file;
		boolean chunked;
		String userData;
		long millis;
		ScheduledFuture<?> ticker;
	}

	Device(File store, String voipAccount, DeviceListener listener) {
		mStore = store;
		mVoipAccount = voipAccount;
		mListener = listener;
		mWorker = java.util.concurrent.Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "CCPCall-" + mVoipAccount);
				t.setDaemon(true);
				return t;
			}
		});
	}

	public String getVoipAccount() {
		return mVoipAccount;
	}

	void connect() {
		post(new Runnable() {
			public void run() {
				Log4Util.d(TAG, "registered " + mVoipAccount);
				mListener.onConnected();
			}
		});
	}

	/**
	 * Sends a text (filePath null) or a file (text null) to a VoIP account or to a group's members.
	 *
	 * @return the message id, or null when the message cannot be sent at all
	 */
	public String sendInstanceMessage(final String receiver, final CharSequence text, final String filePath,
			final String userData) {
		if (mReleased || receiver == null || receiver.length() == 0
				|| (text == null && (filePath == null || !new File(filePath).isFile()))) {
			return null;
		}
		final String msgId = UUID.randomUUID().toString();
		final String date = now();
		if (filePath == null) {
			final String body = text.toString();
			post(new Runnable() {
				public void run() {
					IMTextMsg msg = new IMTextMsg(msgId, date, receiver, mVoipAccount, body, "0");
					msg.setUserData(userData);
					for (Device to : CCPCall.findAll(receiver)) {
						if (to != Device.this) {
							IMTextMsg copy = new IMTextMsg(msgId, date, receiver, mVoipAccount, body, "0");
							copy.setUserData(userData);
							to.receive(copy);
						}
					}
					mListener.onSendInstanceMessage(DeviceListener.REASON_OK, msg);
				}
			});
		} else {
			post(new Runnable() {
				public void run() {
					sendFile(msgId, date, receiver, new File(filePath), userData, false);
				}
			});
		}
		return msgId;
	}

	/** Uploads the file to the platform store, hands it to the receiver and reports the outcome. */
	private void sendFile(String msgId, String date, String receiver, File file, String userData, boolean chunked) {
		String url = FILE_URL_PREFIX + msgId + "?fileName=" + file.getName();
		String ext = VoiceUtil.getExtensionName(file.getName());
		IMAttachedMsg msg = new IMAttachedMsg(msgId, date, receiver, mVoipAccount, url, ext, userData, chunked);
		int reason = copy(file, storeFile(url)) ? DeviceListener.REASON_OK : DeviceListener.REASON_IO;
		for (Device to : CCPCall.findAll(receiver)) {
			if (reason == DeviceListener.REASON_OK && to != this) {
				to.receive(new IMAttachedMsg(msgId, date, receiver, mVoipAccount, url, ext, userData, chunked));
			}
		}
		mListener.onSendInstanceMessage(reason, msg);
	}

	private void receive(final InstanceMsg msg) {
		post(new Runnable() {
			public void run() {
				mListener.onReceiveInstanceMessage(msg);
			}
		});
	}

	/**
	 * Starts recording a voice message into path. With chunked set the message is sent to the
	 * receiver when the recording stops. Recording ends by itself after 60 seconds
	 * ({@link DeviceListener#onRecordingTimeOut(long)}).
	 *
	 * @return the id the voice message will have
	 */
	public synchronized String startVoiceRecording(String receiver, String path, boolean chunked, String userData) {
		if (mReleased || mRecording != null) {
			return null;
		}
		final Recording rec = new Recording();
		rec.msgId = UUID.randomUUID().toString();
		rec.receiver = receiver;
		rec.file = new File(path);
		rec.chunked = chunked;
		rec.userData = userData;
		try {
			rec.file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(rec.file);
			out.write(AMR_HEADER);
			out.close();
		} catch (IOException e) {
			Log4Util.d(TAG, "cannot record to " + path + ": " + e);
			return null;
		}
		mRecording = rec;
		rec.ticker = mWorker.scheduleAtFixedRate(new Runnable() {
			public void run() {
				tick(rec);
			}
		}, RECORD_TICK_MILLIS, RECORD_TICK_MILLIS, TimeUnit.MILLISECONDS);
		return rec.msgId;
	}

	private void tick(Recording rec) {
		synchronized (this) {
			if (mRecording != rec) {
				return;
			}
			try {
				OutputStream out = new FileOutputStream(rec.file, true);
				byte[] frame = new byte[AMR_FRAME_BYTES];
				frame[0] = 0x3C;
				for (int i = 0; i < RECORD_TICK_MILLIS / AMR_FRAME_MILLIS; i++) {
					out.write(frame);
				}
				out.close();
			} catch (IOException e) {
				Log4Util.d(TAG, "recording write failed: " + e);
			}
			rec.millis += RECORD_TICK_MILLIS;
		}
		mListener.onRecordingAmplitude(0d);
		if (rec.millis >= MAX_RECORD_MILLIS) {
			finishRecording(false);
			mListener.onRecordingTimeOut(rec.millis);
		}
	}

	/** Stops the recording; a chunked one is then sent. */
	public void stopVoiceRecording() {
		finishRecording(false);
	}

	/** Stops the recording and throws it away. */
	public void cancelVoiceRecording() {
		finishRecording(true);
	}

	private void finishRecording(boolean cancel) {
		final Recording rec;
		synchronized (this) {
			rec = mRecording;
			mRecording = null;
		}
		if (rec == null) {
			return;
		}
		rec.ticker.cancel(false);
		if (cancel) {
			rec.file.delete();
		} else if (rec.chunked) {
			post(new Runnable() {
				public void run() {
					sendFile(rec.msgId, now(), rec.receiver, rec.file, rec.userData, true);
				}
			});
		}
	}

	/** Length in milliseconds of a voice file recorded by the SDK (0 when missing). */
	public long getVoiceDuration(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return 0;
		}
		return Math.max(0, file.length() - AMR_HEADER.length) / AMR_FRAME_BYTES * AMR_FRAME_MILLIS;
	}

	/** Downloads attachments from the platform store; each outcome is reported on its own. */
	public void downloadAttached(final ArrayList<DownloadInfo> list) {
		post(new Runnable() {
			public void run() {
				for (DownloadInfo info : list) {
					File from = storeFile(info.getUrl());
					int reason = !from.isFile() ? DeviceListener.REASON_NOT_FOUND
							: copy(from, new File(info.getSavePath())) ? DeviceListener.REASON_OK : DeviceListener.REASON_IO;
					mListener.onDownloadAttached(reason, info.getSavePath());
				}
			}
		});
	}

	/**
	 * Calls a VoIP account. It rings when the account is registered on the platform, else the call
	 * fails with {@link DeviceListener#REASON_NOT_FOUND}.
	 *
	 * @return the call id
	 */
	public String makeCall(final CallType type, final String called) {
		final String callId = UUID.randomUUID().toString();
		post(new Runnable() {
			public void run() {
				mListener.onCallProceeding(callId);
				Device to = CCPCall.find(called);
				if (to == null || to == Device.this) {
					mListener.onMakeCallFailed(callId, DeviceListener.REASON_NOT_FOUND);
					return;
				}
				CallRegistry.put(callId, Device.this, to);
				mListener.onCallAlerting(callId);
				to.post(new Runnable() {
					public void run() {
						to.mListener.onIncomingCall(callId, type, mVoipAccount);
					}
				});
			}
		});
		return callId;
	}

	/** Hangs up (or rejects) the call; both sides are told it was released. */
	public void releaseCall(String callId) {
		for (final Device d : CallRegistry.remove(callId)) {
			final String id = callId;
			d.post(new Runnable() {
				public void run() {
					d.mListener.onCallReleased(id);
				}
			});
		}
	}

	/**
	 * Makes a room (talk room or chat room) with this account and the members in it; it carries
	 * no audio. The members are not told: the app invites them.
	 *
	 * @return the room's conference number, or null when the device was released
	 */
	public String startRoom(String[] members) {
		return mReleased ? null : RoomRegistry.create(mVoipAccount, members);
	}

	/** Joins the room; gives the accounts in it, or null when there is no such room. */
	public java.util.List<String> joinRoom(String confNo) {
		return mReleased ? null : RoomRegistry.join(confNo, mVoipAccount);
	}

	/** Leaves the room; the last one to leave closes it. */
	public void exitRoom(String confNo) {
		RoomRegistry.leave(confNo, mVoipAccount);
	}

	/** Leaves the platform; the device cannot be used afterwards. */
	public void release() {
		if (mReleased) {
			return;
		}
		finishRecording(true);
		CCPCall.unregister(this);
		post(new Runnable() {
			public void run() {
				mListener.onDisconnect(DeviceListener.REASON_OK);
			}
		});
		mReleased = true;
		mWorker.shutdown();
	}

	private void post(Runnable r) {
		if (!mWorker.isShutdown()) {
			mWorker.execute(r);
		}
	}

	private File storeFile(String url) {
		String id = url.startsWith(FILE_URL_PREFIX) ? url.substring(FILE_URL_PREFIX.length()) : VoiceUtil.md5(url);
		int q = id.indexOf('?');
		return new File(mStore, q >= 0 ? id.substring(0, q) : id);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	private static boolean copy(File from, File to) {
		InputStream in = null;
		OutputStream out = null;
		try {
			File dir = to.getParentFile();
			if (dir != null) {
				dir.mkdirs();
			}
			in = new FileInputStream(from);
			out = new FileOutputStream(to);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (IOException e) {
			Log4Util.d(TAG, "copy " + from + " -> " + to + " failed: " + e);
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				Log4Util.d(TAG, "close failed: " + e);
			}
		}
	}
}
