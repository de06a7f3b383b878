package com.brinofen.sinldo.consult.util;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Pinyin spelling of names, for searching the enterprise book by spelling.
 */
public class CharactorParse {

	/**
	 * The text with every Chinese character replaced by its first pinyin reading,
	 * e.g. "张三a" gives "zhangsana"; other characters are kept.
	 */
	public static String getSpell(String text) {
		StringBuilder sb = new StringBuilder();
		for (char c : text.toCharArray()) {
			String[] readings = PinyinHelper.toHanyuPinyinStringArray(c);
			if (readings != null && readings.length > 0) {
				sb.append(readings[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
