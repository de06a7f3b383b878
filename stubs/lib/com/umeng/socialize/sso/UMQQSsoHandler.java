// Stand-in for the Umeng social share SDK's com.umeng.socialize.sso.UMQQSsoHandler: a share platform handler (no network).
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {

	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
		super(5656);
	}

}
