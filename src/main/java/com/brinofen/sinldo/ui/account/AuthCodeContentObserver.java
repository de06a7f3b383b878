/*
 * Reads verification codes out of incoming SMS: once registered, each change under the SMS
 * provider makes onChange query the inbox newest first and pass the first standalone run of four
 * to six digits in the top message's body to the listener. The caller must pair register with
 * unregister, since the resolver keeps the observer until it is removed.
 */
package com.brinofen.sinldo.ui.account;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.brinofen.sinldo.utils.LogUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Watches the SMS store while a verification code is awaited. On every change it reads the newest
 * inbox message and hands the first run of 4 to 6 digits in it to the listener.
 */
public class AuthCodeContentObserver extends ContentObserver {

	public interface OnAuthCodeListener {
		void onAuthCode(String authCode);
	}

	private static final Uri SMS_URI = Uri.parse("content://sms/");
	private static final Uri SMS_INBOX_URI = Uri.parse("content://sms/inbox");
	/**
	 * The lookarounds reject digits that touch other digits: "code 123456, valid 5 min" yields
	 * 123456, while a run of seven digits yields nothing from that run.
	 */
	private static final Pattern CODE_PATTERN = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");

	private final Activity mActivity;
	private final OnAuthCodeListener mListener;

	public AuthCodeContentObserver(Activity activity, Handler handler, OnAuthCodeListener listener) {
		super(handler);
		mActivity = activity;
		mListener = listener;
	}

	public void registerAuthCodeContentObserver() {
		// Passing true also reports changes on descendant URIs such as the inbox.
		mActivity.getContentResolver().registerContentObserver(SMS_URI, true, this);
	}

	public void unregisterAuthCodeContentObserver() {
		mActivity.getContentResolver().unregisterContentObserver(this);
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		Cursor cursor = null;
		try {
			cursor = mActivity.getContentResolver().query(SMS_INBOX_URI, new String[] { "body" }, null, null, "date desc");
			if (cursor != null && cursor.moveToFirst()) {
				Matcher m = CODE_PATTERN.matcher(cursor.getString(0));
				if (m.find() && mListener != null) {
					mListener.onAuthCode(m.group());
				}
			}
		} catch (Exception e) {
			LogUtil.e(LogUtil.getLogUtilsTag(AuthCodeContentObserver.class), "read sms failed " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
