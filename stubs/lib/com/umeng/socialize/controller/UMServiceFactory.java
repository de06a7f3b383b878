// Stand-in for the Umeng social share SDK's com.umeng.socialize.controller.UMServiceFactory: one share
// controller per descriptor.
package com.umeng.socialize.controller;

import com.umeng.socialize.controller.impl.m;

import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {

	private static final Map<String, UMSocialService> SERVICES = new HashMap<String, UMSocialService>();

	public static synchronized UMSocialService getUMSocialService(String descriptor) {
		UMSocialService service = SERVICES.get(descriptor);
		if (service == null) {
			service = new m();
			SERVICES.put(descriptor, service);
		}
		return service;
	}
}
