// Stand-in for the Umeng social share SDK's com.umeng.socialize.sso.SmsHandler: a share platform handler (no network).
package com.umeng.socialize.sso;

public class SmsHandler extends UMSsoHandler {

	public SmsHandler() {
		super(5659);
	}

}
