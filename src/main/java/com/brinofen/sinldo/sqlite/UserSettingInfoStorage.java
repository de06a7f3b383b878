/*
 * Stores per-conversation settings in the user_setting table of the database from sqliteDB(),
 * through one shared instance. Reads turn each row into a UserSetting through read, and writes
 * turn a UserSetting into column values through toValues, so both sides use the same column names
 * and keep the flags as 1 or 0. A failed read is logged and gives a default setting or the rows
 * read so far. Insert and update have no catch of their own.
 */
package com.brinofen.sinldo.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brinofen.sinldo.model.im.UserSetting;
import com.brinofen.sinldo.utils.LogUtil;

import java.util.HashMap;

/**
 * Per-conversation settings in table user_setting (USERNAME, NEW_MSG_NOTIFICATION, STICKY_TOP,
 * ON_SCREEN_NAME).
 */
public class UserSettingInfoStorage extends AbstractSQLManager {

	private static UserSettingInfoStorage mInstance;

	/**
	 * Synchronized so that two threads calling this first at once still share one instance.
	 */
	public static synchronized UserSettingInfoStorage getInstance() {
		if (mInstance == null) {
			mInstance = new UserSettingInfoStorage();
		}
		return mInstance;
	}

	private UserSettingInfoStorage() {
	}

	/** A setting with the defaults and no username (not stored yet). */
	public UserSetting getNewUserSetting() {
		return new UserSetting();
	}

	/**
	 * The stored setting of this conversation; never null: when none is stored, a new setting with
	 * a null username is returned.
	 */
	public UserSetting getUserSetting(String username) {
		Cursor cursor = null;
		try {
			// String.valueOf turns a null username into the text "null", so the query still runs.
			cursor = sqliteDB().query("user_setting", null, "USERNAME=?", new String[]{String.valueOf(username)},
					null, null, null);
			// Only the first matching row is read.
			if (cursor.moveToFirst()) {
				return read(cursor);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Reached when no row matches or when the query or read failed.
		return getNewUserSetting();
	}

	/** Every stored setting by username. */
	public HashMap<String, UserSetting> getAllUserSetting() {
		HashMap<String, UserSetting> map = new HashMap<String, UserSetting>();
		Cursor cursor = null;
		try {
			cursor = sqliteDB().query("user_setting", null, null, null, null, null, null);
			// The cursor starts before the first row, so this reads every row, and none on an
			// empty table.
			while (cursor.moveToNext()) {
				UserSetting setting = read(cursor);
				// When two rows share a username, the later one stays in the map.
				map.put(setting.username, setting);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return map;
	}

	public void insertUserSettingInfo(UserSetting setting) {
		// CONFLICT_REPLACE deletes any row that breaks a uniqueness constraint with this one
		// before inserting, instead of failing.
		sqliteDB().insertWithOnConflict("user_setting", null, toValues(setting),
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void updateUserSettingInfo(UserSetting setting) {
		// Only rows whose USERNAME equals setting.username change; when none match, no row is
		// written.
		sqliteDB().update("user_setting", toValues(setting), "USERNAME=?", new String[]{setting.username});
	}

	private static UserSetting read(Cursor cursor) {
		UserSetting setting = new UserSetting();
		setting.username = cursor.getString(cursor.getColumnIndexOrThrow("USERNAME"));
		// Any nonzero value counts as true, which matches the 1 that toValues writes.
		setting.newMsgNotification = cursor.getInt(cursor.getColumnIndexOrThrow("NEW_MSG_NOTIFICATION")) != 0;
		setting.stickyTop = cursor.getInt(cursor.getColumnIndexOrThrow("STICKY_TOP")) != 0;
		setting.onScreenName = cursor.getInt(cursor.getColumnIndexOrThrow("ON_SCREEN_NAME")) != 0;
		return setting;
	}

	private static ContentValues toValues(UserSetting setting) {
		ContentValues values = new ContentValues();
		values.put("USERNAME", setting.username);
		values.put("NEW_MSG_NOTIFICATION", setting.newMsgNotification ? 1 : 0);
		values.put("STICKY_TOP", setting.stickyTop ? 1 : 0);
		values.put("ON_SCREEN_NAME", setting.onScreenName ? 1 : 0);
		return values;
	}
}
