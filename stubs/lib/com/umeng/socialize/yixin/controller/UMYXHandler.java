// Stand-in for the Umeng social share SDK's com.umeng.socialize.yixin.controller.UMYXHandler: a share platform handler (no network).
package com.umeng.socialize.yixin.controller;

import android.app.Activity;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMYXHandler extends UMSsoHandler {

	private boolean toCircle;

	public UMYXHandler(Activity activity, String appId) {
		super(5662);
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
