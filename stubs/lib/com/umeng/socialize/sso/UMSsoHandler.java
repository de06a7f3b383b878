// Stand-in for the Umeng social share SDK's com.umeng.socialize.sso.UMSsoHandler: a platform handler
// that registers itself with the share config; authorization is not available offline.
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {

	private final int requestCode;

	protected UMSsoHandler(int requestCode) {
		this.requestCode = requestCode;
	}

	public int getRequestCode() {
		return requestCode;
	}

	/** Registers this handler with the share config. */
	public void addToSocialSDK() {
		SocializeConfig.getSocializeConfig().setSsoHandler(this);
	}

	/** The result of an authorization activity: there is none offline, so it is ignored. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
