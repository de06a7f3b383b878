package com.brinofen.sinldo.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import com.brinofen.sinldo.R;

/**
 * Builds the app's notifications.
 */
public class NotificationUtil {

	/** Channel of every notification of the app (Android 8 and later). */
	static final String CHANNEL_ID = "sinldo";

	/** The updater's progress notification: the app name and the text given, in its content view (AppUpdaterUI updates that). */
	public static Notification showAppUpdater(Context context, String text, PendingIntent intent) {
		Notification.Builder builder = builder(context)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(text)
				.setContentIntent(intent)
				.setOngoing(true);
		Notification notification = builder.getNotification();
		if (notification.contentView == null) {
			notification.contentView = builder.createContentView();
		}
		return notification;
	}

	/** A builder with the app's icon, on the app's channel. */
	static Notification.Builder builder(Context context) {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= 26) {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(context);
		}
		return builder.setSmallIcon(R.drawable.notification_icon).setWhen(System.currentTimeMillis());
	}
}
