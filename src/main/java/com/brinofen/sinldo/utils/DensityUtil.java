package com.brinofen.sinldo.utils;

import android.content.Context;

/**
 * Conversion from density independent pixels to screen pixels.
 */
public class DensityUtil {

	/** Pixels of dp density independent pixels, rounded. */
	public static int fromDPToPix(Context context, int dp) {
		return getMetricsDensity(context, dp);
	}

	/** value multiplied by the screen density, rounded. */
	public static int getMetricsDensity(Context context, float value) {
		return Math.round(value * context.getResources().getDisplayMetrics().density);
	}
}
