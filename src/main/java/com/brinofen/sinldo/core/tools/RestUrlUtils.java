/*
 * Builds REST request URLs from the server address kept in Global.
 */
package com.brinofen.sinldo.core.tools;

import com.brinofen.sinldo.utils.Global;

/**
 * REST 接口（群组）的请求地址。
 */
public class RestUrlUtils {

	/** 形如 https://host:port/rest/Member/QueryGroup?sig=20240101120000 */
	public static String getRestDefaultUrl(String uri, String formatTimestamp) {
		// uri must start with a slash; formatTimestamp is appended as the sig value without
		// encoding.
		return "https://" + Global.getServerAddress() + "/rest" + uri + "?sig=" + formatTimestamp;
	}
}
