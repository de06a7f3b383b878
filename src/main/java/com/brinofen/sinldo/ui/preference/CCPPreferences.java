package com.brinofen.sinldo.ui.preference;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brinofen.sinldo.ui.CCPAppManager;

import java.io.InvalidClassException;

/**
 * The app's preferences: the default shared preferences of the package, the same file the
 * settings screens write, keyed by {@link CCPPreferenceSettings#getId()}.
 */
public class CCPPreferences {

	public static SharedPreferences getSharedPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(CCPAppManager.getContext());
	}

	/**
	 * Saves a value of the setting's type (that of its default value). A Long setting also takes
	 * any number or a numeric string.
	 *
	 * @param commit true writes at once (commit), false in the background (apply)
	 * @throws InvalidClassException when the value does not fit the setting's type
	 */
	public static void savePreference(CCPPreferenceSettings setting, Object value, boolean commit)
			throws InvalidClassException {
		Object def = setting.getDefaultValue();
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		try {
			if (def instanceof Boolean) {
				editor.putBoolean(setting.getId(), (Boolean) value);
			} else if (def instanceof Long) {
				long l = value instanceof Number ? ((Number) value).longValue() : Long.parseLong(String.valueOf(value).trim());
				editor.putLong(setting.getId(), l);
			} else {
				editor.putString(setting.getId(), (String) value);
			}
		} catch (RuntimeException e) {
			throw new InvalidClassException(setting.getId() + ": " + value + " is not a " + def.getClass().getSimpleName());
		}
		if (commit) {
			editor.commit();
		} else {
			editor.apply();
		}
	}
}
