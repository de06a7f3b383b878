// Stand-in for pinyin4j's net.sourceforge.pinyin4j.PinyinHelper (the served 2.5.1 has no release()):
// the members the app calls, handing the conversion on to the platform's ICU transliterator
// ("Han-Latin", then "Latin-ASCII").
package net.sourceforge.pinyin4j;

import android.icu.text.Transliterator;

public class PinyinHelper {

	private static Transliterator sTransliterator;

	private static synchronized Transliterator transliterator() {
		if (sTransliterator == null) {
			sTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
		}
		return sTransliterator;
	}

	/**
	 * The pinyin of a Chinese character, lower case and without tone (for example '张' gives
	 * {"zhang"}); null when c is not a Chinese character.
	 */
	public static String[] toHanyuPinyinStringArray(char c) {
		if (Character.UnicodeScript.of(c) != Character.UnicodeScript.HAN) {
			return null;
		}
		String pinyin = transliterator().transliterate(String.valueOf(c)).trim();
		return pinyin.isEmpty() ? null : new String[]{pinyin};
	}

	/** Frees the conversion tables; the next conversion loads them again. */
	public static synchronized void release() {
		sTransliterator = null;
	}
}
