package com.brinofen.sinldo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap and drawable helpers.
 */
public class ImageUtil {

	/** PNG bytes of the bitmap; null for null. */
	public static byte[] bitmapToBytes(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** Decodes image bytes; null for null or empty bytes. */
	public static Bitmap byteToBitmap(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/** The drawable with its bounds set to its own size, ready for setCompoundDrawables. */
	public static Drawable getDrawables(Context context, int resId) {
		Drawable d = context.getResources().getDrawable(resId);
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		return d;
	}
}
