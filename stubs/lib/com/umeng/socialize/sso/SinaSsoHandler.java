// Stand-in for the Umeng social share SDK's com.umeng.socialize.sso.SinaSsoHandler: a share platform handler (no network).
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {

	public SinaSsoHandler() {
		super(5650);
	}

}
