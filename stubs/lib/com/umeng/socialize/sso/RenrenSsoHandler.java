// Stand-in for the Umeng social share SDK's com.umeng.socialize.sso.RenrenSsoHandler: a share platform handler (no network).
package com.umeng.socialize.sso;

import android.app.Activity;

public class RenrenSsoHandler extends UMSsoHandler {

	public RenrenSsoHandler(Activity activity, String appId, String appKey, String secretKey) {
		super(5658);
	}

}
