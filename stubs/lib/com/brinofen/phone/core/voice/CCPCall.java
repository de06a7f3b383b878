/*
 * Stand-in for the maker's VoIP/IM SDK (com.brinofen.phone.core.voice), device and server platform.
 * A plain in-process stand-in that lets the app run; it does not reproduce the real SDK.
 */
package com.brinofen.phone.core.voice;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Entry point of the SDK, and the stand-in's "platform": the accounts registered in this process.
 * Messages and calls to an account registered here reach its device; attachments are kept in the
 * platform store (a directory in the app's cache).
 */
public final class CCPCall {

	private static final Map<String, Device> DEVICES = new HashMap<String, Device>();
	/** The platform's groups: group id to its members' VoIP accounts (null for no group); set by the backend. */
	public static volatile Function<String, List<String>> groupMembers;

	private CCPCall() {
	}

	/**
	 * Registers the VoIP account with the platform and gives its device; the listener is told
	 * {@link DeviceListener#onConnected()} once registered. An account registered again replaces
	 * its earlier device.
	 */
	public static synchronized Device createDevice(Context context, String voipAccount, DeviceListener listener) {
		Device old = DEVICES.get(voipAccount);
		if (old != null) {
			old.release();
		}
		Device device = new Device(new File(context.getCacheDir(), "ccp_platform"), voipAccount, listener);
		DEVICES.put(voipAccount, device);
		device.connect();
		return device;
	}

	/** Releases every device of the process. */
	public static void shutdown() {
		ArrayList<Device> all;
		synchronized (CCPCall.class) {
			all = new ArrayList<Device>(DEVICES.values());
		}
		for (Device d : all) {
			d.release();
		}
	}

	/** The device registered for the account, or null. */
	static synchronized Device find(String voipAccount) {
		return voipAccount == null ? null : DEVICES.get(voipAccount);
	}

	/** The devices a message to receiver reaches: a group's members', else the account's. */
	static List<Device> findAll(String receiver) {
		List<String> members = groupMembers == null ? null : groupMembers.apply(receiver);
		List<Device> list = new ArrayList<Device>();
		for (String v : members != null ? members : Collections.singletonList(receiver)) {
			Device d = find(v);
			if (d != null) {
				list.add(d);
			}
		}
		return list;
	}

	static synchronized void unregister(Device device) {
		if (DEVICES.get(device.getVoipAccount()) == device) {
			DEVICES.remove(device.getVoipAccount());
		}
	}
}
