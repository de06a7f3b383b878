/*
 * Stand-in for the maker's VoIP/IM SDK (com.brinofen.phone.core.voice), device and server platform.
 * A plain in-process stand-in that lets the app run; it does not reproduce the real SDK.
 */
package com.brinofen.phone.core.voice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The platform's calls in progress: call id to the two devices in it. */
final class CallRegistry {

	private static final Map<String, Device[]> CALLS = new HashMap<String, Device[]>();

	private CallRegistry() {
	}

	static synchronized void put(String callId, Device caller, Device called) {
		CALLS.put(callId, new Device[] { caller, called });
	}

	/** Ends the call; gives its devices (none for an unknown id). */
	static synchronized List<Device> remove(String callId) {
		List<Device> list = new ArrayList<Device>();
		Device[] ds = CALLS.remove(callId);
		if (ds != null) {
			for (Device d : ds) {
				list.add(d);
			}
		}
		return list;
	}
}
