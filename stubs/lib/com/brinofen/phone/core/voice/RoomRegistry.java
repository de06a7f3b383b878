/*
 * Stand-in for the maker's VoIP/IM SDK (com.brinofen.phone.core.voice), device and server platform.
 * A plain in-process stand-in that lets the app run; it does not reproduce the real SDK.
 */
package com.brinofen.phone.core.voice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The platform's rooms (talk rooms and chat rooms): conference number to the accounts in it. */
final class RoomRegistry {

	private static final Map<String, List<String>> ROOMS = new HashMap<String, List<String>>();
	private static long sLastNo = 70000000L;

	private RoomRegistry() {
	}

	/** Makes a room with the creator and the members in it; gives its conference number. */
	static synchronized String create(String creator, String[] members) {
		List<String> in = new ArrayList<String>();
		in.add(creator);
		for (String m : members) {
			if (!in.contains(m)) {
				in.add(m);
			}
		}
		String confNo = String.valueOf(++sLastNo);
		ROOMS.put(confNo, in);
		return confNo;
	}

	/** The accounts in the room after the account joined it; null when there is no such room. */
	static synchronized List<String> join(String confNo, String account) {
		List<String> in = ROOMS.get(confNo);
		if (in == null) {
			return null;
		}
		if (!in.contains(account)) {
			in.add(account);
		}
		return new ArrayList<String>(in);
	}

	/** The account leaves the room; the room closes when the last one leaves. */
	static synchronized void leave(String confNo, String account) {
		List<String> in = ROOMS.get(confNo);
		if (in != null && in.remove(account) && in.isEmpty()) {
			ROOMS.remove(confNo);
		}
	}
}
