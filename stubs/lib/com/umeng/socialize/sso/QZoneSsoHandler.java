// Stand-in for the Umeng social share SDK's com.umeng.socialize.sso.QZoneSsoHandler: a share platform handler (no network).
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {

	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
		super(5657);
	}

}
