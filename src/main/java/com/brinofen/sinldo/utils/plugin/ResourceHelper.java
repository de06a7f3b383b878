/*
 * Returns the color state list for a resource id from the given context's resources.
 */
package com.brinofen.sinldo.utils.plugin;

import android.content.Context;
import android.content.res.ColorStateList;

/**
 * Resource look-ups.
 */
public class ResourceHelper {

	public static ColorStateList getColorStateList(Context context, int resId) {
		return context.getResources().getColorStateList(resId);
	}
}
