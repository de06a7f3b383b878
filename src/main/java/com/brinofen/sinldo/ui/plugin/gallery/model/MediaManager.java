package com.brinofen.sinldo.ui.plugin.gallery.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap loading for the image preview.
 */
public class MediaManager {

	/** Longest side a preview bitmap is decoded to. */
	private static final int MAX_SIDE = 1280;

	/**
	 * The image at path, scaled down by a power of two until its longest side is at most
	 * MAX_SIDE; null if it cannot be decoded.
	 */
	public static Bitmap getSuitableBitmap(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
