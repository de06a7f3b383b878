package com.brinofen.sinldo.core.tools;

/**
 * Input helpers.
 */
public class Utils {

	/** Only the digits of the text (the SMS code field takes nothing else). */
	public static CharSequence filterChar(CharSequence text) {
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c >= '0' && c <= '9') {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
