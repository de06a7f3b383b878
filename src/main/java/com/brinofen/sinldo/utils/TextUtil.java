package com.brinofen.sinldo.utils;

import android.text.TextUtils;

import com.brinofen.sinldo.model.Document;

import java.io.File;
import java.security.MessageDigest;
import java.util.List;

/**
 * Text helpers: phone number clean-up, contact id kinds, MD5, voice length and list release.
 */
public class TextUtil {

	/** Bytes per second of an AMR-NB 12.2 kbit/s file (one 32 byte frame every 20 ms). */
	private static final int AMR_BYTES_PER_SECOND = 1600;
	/** "#!AMR\n" */
	private static final int AMR_HEADER_LENGTH = 6;
	/** Least time between two calls or room requests. */
	private static final long FREQUENT_INTERVAL = 2000L;

	public static boolean isEmpty(CharSequence str) {
		return str == null || str.length() == 0;
	}

	/** Lower case hex MD5 of the UTF-8 bytes; "" for null. */
	public static String MD5(String str) {
		if (str == null) {
			return "";
		}
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (Exception e) {
			LogUtil.e("MD5 " + e);
			return "";
		}
	}

	/**
	 * Length in whole seconds (rounded up) of an AMR voice file; 0 when the file is missing.
	 */
	public static int calculateVoiceTime(String path) {
		if (path == null) {
			return 0;
		}
		File file = new File(path);
		if (!file.exists()) {
			return 0;
		}
		long data = Math.max(0, file.length() - AMR_HEADER_LENGTH);
		return (int) ((data + AMR_BYTES_PER_SECOND - 1) / AMR_BYTES_PER_SECOND);
	}

	/**
	 * Removes spaces, dashes, brackets and a leading country code: "+86 138-0000-0000" becomes
	 * "13800000000". Null stays null.
	 */
	public static String formatPhone(String phone) {
		if (phone == null) {
			return null;
		}
		String p = phone.replaceAll("[\\s\\-()]", "");
		if (p.startsWith("+86")) {
			p = p.substring(3);
		} else if (p.startsWith("0086")) {
			p = p.substring(4);
		}
		return p;
	}

	/** True while less than two seconds have passed since lastTime. */
	public static boolean frequentOperation(long lastTime) {
		return Math.abs(System.currentTimeMillis() - lastTime) < FREQUENT_INTERVAL;
	}

	/** Group ids start with "g" (VoIP accounts are digits). */
	public static boolean isGroupContact(String contactId) {
		return contactId != null && contactId.startsWith("g");
	}

	/** System senders: the system notice account, conferences and the enterprise administrator. */
	public static boolean isSystem(String contactId) {
		if (TextUtils.isEmpty(contactId)) {
			return false;
		}
		return contactId.startsWith("system_cas@") || contactId.endsWith(Global.CONFERENCE_ID)
				|| contactId.equals(GenerateUtils.getEnterpriseAdmin().toString());
	}

	/** Releases every document of the list, then empties it. */
	public static void releaseDocumentList(List<?> list) {
		if (list == null) {
			return;
		}
		for (Object o : list) {
			if (o instanceof Document) {
				((Document) o).released();
			}
		}
		list.clear();
	}

	public static void releaseStringArray(String[] array) {
		if (array != null) {
			for (int i = 0; i < array.length; i++) {
				array[i] = null;
			}
		}
	}
}
