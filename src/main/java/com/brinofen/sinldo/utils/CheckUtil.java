package com.brinofen.sinldo.utils;

import android.text.TextUtils;

import com.brinofen.sinldo.core.contact.ContactsManager;
import com.brinofen.sinldo.model.contact.Contact;
import com.brinofen.sinldo.model.contact.Phone;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks on mobile numbers and versions.
 */
public class CheckUtil {

	/** Upload type for {@link #getMobiles(int, String[])}: every mobile number in the phone book. */
	private static final int TYPE_ALL = 0;

	/**
	 * Whether the number is a mainland mobile number: 11 digits starting with 1, optionally with
	 * "+86", spaces or dashes (e.g. "+86 138-0000-0000").
	 */
	public static boolean checkMDN(String mdn) {
		if (TextUtils.isEmpty(mdn)) {
			return false;
		}
		return TextUtil.formatPhone(mdn).matches("1\\d{10}");
	}

	/** Removes dots, dashes and spaces: "138-0000 0000" becomes "13800000000"; null gives "". */
	public static String formatMobileNumber(String mobile) {
		return TextUtils.isEmpty(mobile) ? "" : mobile.replaceAll("[\\.\\-\\s]", "");
	}

	/**
	 * The mobile numbers to report: with {@link #TYPE_ALL} those of the phone book, otherwise those
	 * of the given array; only valid numbers (formatted), without the user's own.
	 */
	public static String[] getMobiles(int uploadType, String[] mobiles) {
		ArrayList<String> result = new ArrayList<String>();
		List<String> source = new ArrayList<String>();
		if (uploadType == TYPE_ALL) {
			try {
				List<Contact> contacts = ContactsManager.getInstance().getContactsList(false);
				if (contacts != null) {
					for (Contact contact : contacts) {
						if (contact.getPhoneList() == null) {
							continue;
						}
						for (Phone phone : contact.getPhoneList()) {
							if (phone != null) {
								source.add(phone.getPhoneNum());
							}
						}
					}
				}
			} catch (Exception e) {
				LogUtil.e("[CheckUtil] getMobiles " + e);
			}
		} else if (mobiles != null) {
			for (String m : mobiles) {
				source.add(m);
			}
		}
		String self = Global.clientInfo() != null ? Global.clientInfo().getUserid() : null;
		for (String m : source) {
			if (!checkMDN(m)) {
				continue;
			}
			String mobile = TextUtil.formatPhone(m);
			if ((self == null || !self.endsWith(mobile)) && !result.contains(mobile)) {
				result.add(mobile);
			}
		}
		return result.toArray(new String[result.size()]);
	}

	/**
	 * True when newVersion is later than current, comparing dot separated numbers in turn
	 * ("1.2.10" is later than "1.2.9", a part read up to its first non-digit: "4_r123" is 4); false
	 * when either is empty.
	 */
	public static boolean versionCompare(String current, String newVersion) {
		if (TextUtils.isEmpty(current) || TextUtils.isEmpty(newVersion)) {
			return false;
		}
		String[] a = current.trim().split("\\.");
		String[] b = newVersion.trim().split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? parse(a[i]) : 0;
			int y = i < b.length ? parse(b[i]) : 0;
			if (x != y) {
				return y > x;
			}
		}
		return false;
	}

	private static int parse(String part) {
		String digits = part.replaceAll("\\D.*", "");
		return digits.length() == 0 ? 0 : Integer.parseInt(digits);
	}
}
