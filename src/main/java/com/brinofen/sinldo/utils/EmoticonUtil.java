package com.brinofen.sinldo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.brinofen.sinldo.CASApplication;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The emoji table: text codes such as "[微笑]" and the icon (an "icon_" drawable, see
 * CASApplication#getBitmapByCache) shown in their place. It starts empty and is filled once by
 * ContactService#initIMessageEmoji through {@link #putEmoji(String, String)}.
 */
public class EmoticonUtil {

	private static EmoticonUtil sInstance;

	private final Map<String, String> mEmojis = new LinkedHashMap<String, String>();

	public static synchronized EmoticonUtil getInstace() {
		if (sInstance == null) {
			sInstance = new EmoticonUtil();
		}
		return sInstance;
	}

	public synchronized int getEmojiSize() {
		return mEmojis.size();
	}

	public synchronized void putEmoji(String code, String iconName) {
		mEmojis.put(code, iconName);
	}

	/**
	 * The text with every known emoji code replaced by its icon, size pixels high. Without known
	 * codes the text is returned as it is ("" for null).
	 *
	 * @param fixed unused placement flag kept for the callers
	 */
	public static CharSequence emoji2CharSequence(Context context, CharSequence source, int size, boolean fixed) {
		if (source == null) {
			return "";
		}
		String text = source.toString();
		EmoticonUtil util = getInstace();
		SpannableString result = null;
		synchronized (util) {
			for (Map.Entry<String, String> e : util.mEmojis.entrySet()) {
				int at = text.indexOf(e.getKey());
				while (at >= 0) {
					Bitmap bitmap = CASApplication.getInstance().getBitmapByCache(e.getValue());
					if (bitmap == null) {
						break;
					}
					if (result == null) {
						result = new SpannableString(text);
					}
					BitmapDrawable d = new BitmapDrawable(context.getResources(), bitmap);
					d.setBounds(0, 0, size, size);
					result.setSpan(new ImageSpan(d), at, at + e.getKey().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					at = text.indexOf(e.getKey(), at + e.getKey().length());
				}
			}
		}
		return result == null ? source : result;
	}
}
