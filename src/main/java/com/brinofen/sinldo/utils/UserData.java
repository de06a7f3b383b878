package com.brinofen.sinldo.utils;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user data that travels with an instant message: a set of key/value strings written as a
 * JSON object (e.g. {"contact_user":"13800000000","user_mobile":"13800000000"}).
 * {@link #getInstance()} gives a new, empty builder each time, so builders never share keys.
 */
public class UserData {

	private JSONObject mData = new JSONObject();

	public static UserData getInstance() {
		return new UserData();
	}

	/** Adds (or replaces) a value; a null value removes the key. */
	public UserData appendUserData(String key, String value) {
		try {
			mData.put(key, value);
		} catch (JSONException e) {
			LogUtil.e("[UserData] " + e);
		}
		return this;
	}

	public void removeUserData(String key) {
		mData.remove(key);
	}

	/** The user data text of this builder. */
	public String create() {
		return mData.toString();
	}

	/** The value of key in the user data text; "" when missing or unreadable. */
	public String getResultByKey(String userData, String key) {
		JSONObject o = parse(userData);
		return o == null ? "" : o.optString(key, "");
	}

	public boolean containsKey(String userData, String key) {
		JSONObject o = parse(userData);
		return o != null && o.has(key);
	}

	public void release() {
		mData = new JSONObject();
	}

	private static JSONObject parse(String userData) {
		if (TextUtils.isEmpty(userData)) {
			return null;
		}
		try {
			return new JSONObject(userData);
		} catch (JSONException e) {
			return null;
		}
	}
}
