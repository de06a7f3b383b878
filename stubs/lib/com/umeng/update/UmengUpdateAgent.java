// Stand-in for the Umeng online update SDK com.umeng.update.UmengUpdateAgent: the check finds no
// update (no network).
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	/** Checks for an update: there is none. */
	public static void update(Context context) {
	}
}
