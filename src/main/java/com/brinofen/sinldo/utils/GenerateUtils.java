package com.brinofen.sinldo.utils;

import com.brinofen.sinldo.core.io.FileAccessor;
import com.brinofen.sinldo.ui.preference.CCPPreferenceSettings;
import com.brinofen.sinldo.ui.preference.CCPPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Helpers for passwords, chat file names and paths, and the enterprise administrator account.
 */
public class GenerateUtils {

	private static final AtomicInteger SEQUENCE = new AtomicInteger();

	/** True when the text holds a character outside ASCII (for example Chinese). */
	public static boolean checkChar(String text) {
		if (text == null) {
			return false;
		}
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) > 0x7f) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether the password is long and varied enough: at least 4 characters, and one of 4 to 8
	 * characters must not be all digits.
	 */
	public static boolean checkPasswordLengthLimit(String password) {
		if (password == null || password.length() < 4) {
			return false;
		}
		return !(password.length() <= 8 && password.matches("\\d+"));
	}

	/** The form in which the password is kept on the device: its MD5. */
	public static String cryptosPass(String password) {
		return TextUtil.MD5(password);
	}

	/** Copies a file; false when the source is missing or the copy fails. */
	public static boolean copyFile(String from, String to) {
		if (from == null || to == null || !new File(from).isFile()) {
			return false;
		}
		try {
			return copyStream(new FileInputStream(from), to);
		} catch (IOException e) {
			LogUtil.e("[GenerateUtils] copyFile " + e);
			return false;
		}
	}

	/** Writes the stream to the file and closes it; false when that fails. */
	public static boolean copyStream(InputStream in, String to) {
		OutputStream out = null;
		try {
			out = new FileOutputStream(to);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (IOException e) {
			LogUtil.e("[GenerateUtils] copy " + e);
			return false;
		} finally {
			close(in);
			close(out);
		}
	}

	private static void close(java.io.Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (IOException e) {
			LogUtil.e("[GenerateUtils] close " + e);
		}
	}

	/** A new unique file name such as "CCP_20240101120000123_7". */
	public static String createCCPFileName() {
		return "CCP_" + new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date())
				+ "_" + SEQUENCE.incrementAndGet();
	}

	/** Where a chosen file is kept for sending: the chat file directory. */
	public static File getCurrentFilePath(String fileName) {
		File dir = new File(FileAccessor.IMESSAGE_FILE);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, fileName);
	}

	public static File getCurrentVoicePath(String dir, String fileName) {
		return new File(dir, fileName);
	}

	/** The enterprise administrator's account; "" when not known yet. */
	public static CharSequence getEnterpriseAdmin() {
		return CCPPreferences.getSharedPreferences().getString(
				CCPPreferenceSettings.SETTINGS_ENTERPRISE_ADMIN.getId(),
				(String) CCPPreferenceSettings.SETTINGS_ENTERPRISE_ADMIN.getDefaultValue());
	}

	/** Whether the message user data marks an enterprise system message. */
	public static boolean isEnterpriseSystem(String userData) {
		return "enterprise".equals(UserData.getInstance().getResultByKey(userData,
				"com.brinofen.sinldo.message_type"));
	}

	public static void savePreference(CCPPreferenceSettings setting, String value) {
		try {
			CCPPreferences.savePreference(setting, value, true);
		} catch (InvalidClassException e) {
			LogUtil.e("[GenerateUtils] " + e);
		}
	}
}
