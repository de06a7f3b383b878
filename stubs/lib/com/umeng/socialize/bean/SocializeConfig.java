// Stand-in for the Umeng social share SDK's com.umeng.socialize.bean.SocializeConfig: the platforms the
// share board offers and the SSO handlers by request code.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SocializeConfig {

	private static final SocializeConfig INSTANCE = new SocializeConfig();

	private List<SHARE_MEDIA> platforms = Arrays.asList(SHARE_MEDIA.values());

	private final Map<Integer, UMSsoHandler> ssoHandlers = new HashMap<Integer, UMSsoHandler>();

	public static SocializeConfig getSocializeConfig() {
		return INSTANCE;
	}

	public void setPlatforms(SHARE_MEDIA... platforms) {
		this.platforms = Arrays.asList(platforms);
	}

	public List<SHARE_MEDIA> getPlatforms() {
		return platforms;
	}

	public synchronized void setSsoHandler(UMSsoHandler handler) {
		ssoHandlers.put(handler.getRequestCode(), handler);
	}

	public synchronized UMSsoHandler getSsoHandler(int requestCode) {
		return ssoHandlers.get(requestCode);
	}
}
