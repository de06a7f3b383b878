// Stand-in for the Umeng social share SDK's com.umeng.socialize.weixin.controller.UMWXHandler: a share platform handler (no network).
package com.umeng.socialize.weixin.controller;

import android.app.Activity;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

	private boolean toCircle;

	public UMWXHandler(Activity activity, String appId, String appKey) {
		super(5660);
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
