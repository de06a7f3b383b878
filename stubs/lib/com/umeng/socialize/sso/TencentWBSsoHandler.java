// Stand-in for the Umeng social share SDK's com.umeng.socialize.sso.TencentWBSsoHandler: a share platform handler (no network).
package com.umeng.socialize.sso;

public class TencentWBSsoHandler extends UMSsoHandler {

	public TencentWBSsoHandler() {
		super(5651);
	}

}
