// Stand-in for the Umeng social share SDK's com.umeng.socialize.laiwang.controller.UMLWHandler: a share platform handler (no network).
package com.umeng.socialize.laiwang.controller;

import android.app.Activity;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMLWHandler extends UMSsoHandler {

	private boolean toCircle;

	public UMLWHandler(Activity activity, String appId, String appKey) {
		super(5664);
	}

	/** Shares to the friends circle instead of a chat. */
	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}

	@Override
	public int getRequestCode() {
		return toCircle ? super.getRequestCode() + 1 : super.getRequestCode();
	}

}
