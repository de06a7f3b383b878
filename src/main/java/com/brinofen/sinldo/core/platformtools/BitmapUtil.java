package com.brinofen.sinldo.core.platformtools;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.brinofen.sinldo.utils.GenerateUtils;
import com.brinofen.sinldo.utils.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmap file helpers.
 */
public class BitmapUtil {

	/** Decodes the stream and closes it; null when it is not an image. */
	public static Bitmap decodeStream(FileInputStream in) {
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				LogUtil.e("[BitmapUtil] " + e);
			}
		}
	}

	/** Only the size and type of the image file (outWidth/outHeight, -1 when unreadable). */
	public static BitmapFactory.Options getBitmapOptions(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		if (path != null) {
			BitmapFactory.decodeFile(path, opts);
		}
		return opts;
	}

	/** Writes the bitmap to the file as JPEG; a null bitmap writes nothing. */
	public static void saveBitmapToLocal(File file, Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		OutputStream out = null;
		try {
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			LogUtil.e("[BitmapUtil] save " + file + ": " + e);
		} finally {
			close(out);
		}
	}

	/**
	 * The file path of a photo picked from the gallery: its own path when the picker gives one,
	 * else a copy made in dir. Null when the intent holds no photo.
	 */
	public static String resolvePhotoFromIntent(Context context, Intent data, String dir) {
		Uri uri = data == null ? null : data.getData();
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)
					&& new File(cursor.getString(0)).exists()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			LogUtil.w("[BitmapUtil] no file path for " + uri + ": " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		File target = new File(dir, GenerateUtils.createCCPFileName() + ".jpg");
		try {
			target.getParentFile().mkdirs();
			InputStream in = context.getContentResolver().openInputStream(uri);
			if (in != null && GenerateUtils.copyStream(in, target.getAbsolutePath())) {
				return target.getAbsolutePath();
			}
		} catch (Exception e) {
			LogUtil.e("[BitmapUtil] cannot read " + uri + ": " + e);
		}
		return null;
	}

	private static void close(java.io.Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (IOException e) {
			LogUtil.e("[BitmapUtil] " + e);
		}
	}
}
