package com.brinofen.sinldo.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.brinofen.sinldo.ui.CCPAppManager;
import com.brinofen.sinldo.ui.LauncherUI;
import com.brinofen.sinldo.ui.preference.CCPPreferences;

import java.io.IOException;

/**
 * The new message notification and the app's short sounds.
 */
public class CCPNotificationManager {

	private static final int NOTIFICATION_ID_NEW_MESSAGE = 0x1000;

	private static CCPNotificationManager sInstance;

	public static synchronized CCPNotificationManager getInstance() {
		if (sInstance == null) {
			sInstance = new CCPNotificationManager();
		}
		return sInstance;
	}

	/** Removes the new message notification. */
	public void forceCancelNotification() {
		manager(CCPAppManager.getContext()).cancel(NOTIFICATION_ID_NEW_MESSAGE);
	}

	/**
	 * Shows the new message notification: who sent it and its text; a tap opens the app. Sound
	 * and vibration follow the "sound" and "shake" settings.
	 *
	 * @param count number of new messages it stands for
	 */
	public void showCustomNewMessageNotification(Context context, String message, String name, int count) {
		Intent intent = new Intent(context, LauncherUI.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		int defaults = 0;
		if (CCPPreferences.getSharedPreferences().getBoolean("settings_sound", true)) {
			defaults |= Notification.DEFAULT_SOUND;
		}
		if (CCPPreferences.getSharedPreferences().getBoolean("settings_shake", true)) {
			defaults |= Notification.DEFAULT_VIBRATE;
		}
		Notification n = NotificationUtil.builder(context)
				.setContentTitle(name)
				.setContentText(message)
				.setTicker(name + ": " + message)
				.setNumber(count)
				.setContentIntent(pi)
				.setAutoCancel(true)
				.setDefaults(defaults)
				.getNotification();
		manager(context).notify(NOTIFICATION_ID_NEW_MESSAGE, n);
	}

	/** Plays a sound from the app's assets, e.g. "voice_message_sent.mp3". */
	public void playNotifycationMusic(String assetName) throws IOException {
		AssetFileDescriptor fd = CCPAppManager.getContext().getAssets().openFd(assetName);
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
			player.prepare();
		} catch (IOException e) {
			player.release();
			throw e;
		} catch (RuntimeException e) {
			// a player that can't take the sound (e.g. a host without a decoder) plays nothing
			player.release();
			LogUtil.e("[CCPNotificationManager] cannot play " + assetName + ": " + e);
			return;
		} finally {
			fd.close();
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});
		player.start();
	}

	private static NotificationManager manager(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
