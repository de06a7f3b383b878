/*
 * Stand-in for the maker's VoIP/IM SDK (com.brinofen.phone.core.voice), device and server platform.
 * A plain in-process stand-in that lets the app run; it does not reproduce the real SDK.
 */
package com.brinofen.phone.core.voice;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Entry point of the SDK, and the stand-in's "platform": the accounts registered in this process.
 * Messages and calls to an account registered here reach its device; attachments are kept in the
 * platform store (a directory in the app's cache).
 */
public final class CCPCall {

	private static final Map<String, Device> DEVICES = new HashMap<String, Device>();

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

	static synchronized void unregister(Device device) {
		if (DEVICES.get(device.getVoipAccount()) == device) {
			DEVICES.remove(device.getVoipAccount());
		}
	}
}
