package com.brinofen.sinldo.ui.im.utils;

import android.content.Context;

import com.brinofen.sinldo.CASApplication;

/**
 * MIME type of a file by its extension, from the app's mimetype table (res/raw/mimetype).
 */
public class MimeTypesTools {

	/** Unknown extensions give the wildcard type so a viewer can still be chosen. */
	public static String getMimeType(Context context, String path) {
		String type = null;
		int dot = path == null ? -1 : path.lastIndexOf('.');
		if (dot != -1) {
			type = ((CASApplication) context.getApplicationContext()).getProperties(path.substring(dot + 1).toLowerCase());
		}
		return type == null ? "*/*" : type;
	}
}
